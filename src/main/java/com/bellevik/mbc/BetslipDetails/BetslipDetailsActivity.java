/*
 * Shows one betslip that the launching intent carries. onCreate sets up the toolbar, reads the
 * serialized betslip and the search flag, and hands the betslip to populateBetslip.
 * populateBetslip fills the header views and adds one two-line row per selection. The back key and
 * the toolbar up arrow both go through close. close either starts MainActivity, when no instance
 * of it is registered, or returns RESULT_OK with the search flag to the caller, and then finishes.
 * isFromSearch is the only state kept between onCreate and close.
 */
package com.bellevik.mbc.BetslipDetails;

import africabet.zimbabwe.mbc.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Betslip.Selection;
import com.bellevik.mbc.database.AppDatabaseHelper;

public class BetslipDetailsActivity extends AppCompatActivity {

    /**
     * Read from the IS_FROM_SEARCH extra with a default of false, and sent back unchanged in the
     * result that close sets.
     */
    private boolean isFromSearch;

    /**
     * The body is empty, so every log call in this class has no effect.
     */
    private void log(String msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate...");

        setContentView(R.layout.betslip_details_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.betslip_details_title);

        Intent intent = getIntent();
        // If the intent has no BETSLIP_KEY extra, betslip is null, and populateBetslip throws a
        // NullPointerException at its first dereference.
        Betslip betslip = (Betslip) intent.getSerializableExtra("BETSLIP_KEY");
        isFromSearch = intent.getBooleanExtra("IS_FROM_SEARCH", false);
        // ACTIVE_PAGE_NUMBER is read only for this log line, with a default of 0.
        log("ACTIVE_PAGE_NUMBER: " + intent.getIntExtra("ACTIVE_PAGE_NUMBER", 0));

        populateBetslip(betslip);
    }

    private void populateBetslip(Betslip betslip) {
        ImageView ivIcon = (ImageView) findViewById(R.id.ivIcon);
        TextView tvMaltaId = (TextView) findViewById(R.id.tvMaltaId);
        TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
        TextView tvBarCode = (TextView) findViewById(R.id.tvBarCode);
        TextView tvDatePlaced = (TextView) findViewById(R.id.tvDatePlaced);
        TextView tvStakeAmount = (TextView) findViewById(R.id.tvStakeAmount);
        TextView tvMaxPayoutAmount = (TextView) findViewById(R.id.tvMaxPayoutAmount);
        LinearLayout llSelections = (LinearLayout) findViewById(R.id.llSelections);

        AppDatabaseHelper.BetslipStatus status = AppDatabaseHelper.getInstance(this)
                .getStatusByCode(betslip.getAdditionalDetails().getBetSlipStatusId());

        // getIcon holds a drawable resource id as decimal text, and parseInt throws a
        // NumberFormatException if that text is not numeric.
        ivIcon.setImageResource(Integer.parseInt(betslip.getIcon()));
        tvMaltaId.setText(betslip.getInvoice().getMaltaId());
        tvStatus.setText(status != null ? status.getLongLabel() : "");
        tvBarCode.setText(betslip.getInvoice().getBarCode());
        tvDatePlaced.setText(FormatUtils.formatIsoForDevice(betslip.getInvoice().getEBetslipDate()));
        tvStakeAmount.setText(FormatUtils.formatCurrency(betslip.getInvoice().getTotalStake()));
        tvMaxPayoutAmount.setText(FormatUtils.formatCurrency(betslip.getInvoice().getTotalPayout()));

        LayoutInflater inflater = LayoutInflater.from(this);
        for (Selection selection : betslip.getSelections()) {
            // Passing the parent with attachToRoot false gives the row the LinearLayout's layout
            // params but leaves adding it to addView. For example, event "A v B", item "Draw" and
            // odds 3.2 give the second line "A v B: Draw @ 3.2".
            View row = inflater.inflate(android.R.layout.simple_list_item_2, llSelections, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(selection.getMarketName());
            ((TextView) row.findViewById(android.R.id.text2)).setText(
                    selection.getEventName() + ": " + selection.getEventItemName() + " @ " + selection.getOdds());
            llSelections.addView(row);
        }
    }

    private void close() {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity == null) {
            // Opened from a notification: open the app on the betslips
            Intent intent = new Intent(this, MainActivity.class);
            // This puts a boolean true under BETSLIP_KEY, the same key under which this activity
            // receives a Betslip object.
            intent.putExtra("BETSLIP_KEY", true);
            startActivity(intent);
        } else {
            Intent result = new Intent();
            // Names this activity as the source of the result, so the receiver can tell it apart
            // from other results.
            result.putExtra("INTENT_RESULT_CODE", "BetslipDetailsActivity");
            result.putExtra("IS_FROM_SEARCH", isFromSearch);
            setResult(Activity.RESULT_OK, result);
        }
        // finish runs in both branches, so the screen always closes.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through close instead of the default handling, so the result or the
        // MainActivity launch happens before finishing.
        close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Only the up arrow is consumed here; any other item falls through to super.
            case android.R.id.home: {
                close();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
