/*
 * Shows the about screen with the version label, a description and an internal build number, plus
 * a hidden switch for a debug flag held by DateFormats. Ten taps on the version title flip that
 * flag and save it to the "dev" preferences under "user_debug_enabled". The screen then refreshes
 * itself and asks MainActivity to rebuild its navigation menu. While the flag is on, the version
 * reads "1.8(D)" and the internal version panel is visible.
 */
package com.bellevik.mbc.About;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.mbc.DateFormats;
import com.bellevik.mbc.MainActivity;

public class AboutActivity extends AppCompatActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText("1.8");
        // This second call decides the shown text, so the label matches the current debug flag
        // when the screen opens.
        tvVersion.setText(DateFormats.isDebugEnabled() ? "1.8(D)" : "1.8");

        final TextView tvDescription = (TextView) findViewById(R.id.tv_description);
        tvDescription.setText("Your mobile betting companion app by Northwind Sports");


        TextView tvIntVersion = (TextView) findViewById(R.id.tv_int_version);
        tvIntVersion.setText("20180208");

        /* turn on version code */
        final LinearLayout intVersionPanel = (LinearLayout) findViewById(R.id.int_version_panel);
        // The build number panel is only shown while the debug flag is on.
        intVersionPanel.setVisibility(DateFormats.isDebugEnabled() ? View.VISIBLE : View.GONE);
        final TextView tvVersionTitle = (TextView) findViewById(R.id.tv_version_title);
        // every tenth tap on the version title toggles the debug mode
        tvVersionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ABOUT", "tvVersionTitle click...");
                // The count is read and written through DateFormats rather than held in this
                // listener. Once it reaches 10 it is reset at once, so this guard only stops
                // counting past 10.
                if (DateFormats.getVersionTapCount() < 10) {
                    DateFormats.setVersionTapCount(DateFormats.getVersionTapCount() + 1);
                    // On the tenth tap, e.g. a count of 9 becoming 10, the flag flips and the
                    // count goes back to 0, so ten more taps flip it back.
                    if (DateFormats.getVersionTapCount() == 10) {
                        DateFormats.setDebugEnabled(!DateFormats.isDebugEnabled());
                        DateFormats.setVersionTapCount(0);

                        SharedPreferences preferences = AboutActivity.this.getSharedPreferences("dev", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("user_debug_enabled", DateFormats.isDebugEnabled());
                        // apply() writes in the background, so the saved value may land after the
                        // UI update below.
                        editor.apply();

                        // The click already runs on the main thread, so posting defers the refresh
                        // until after this handler returns.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tvVersion.setText(DateFormats.isDebugEnabled() ? "1.8(D)" : "1.8");
                                intVersionPanel.setVisibility(DateFormats.isDebugEnabled() ? View.VISIBLE : View.GONE);
                                // This relies on MainActivity.getInstance() returning a live
                                // activity whenever the debug flag is toggled here.
                                MainActivity.getInstance().updateNavMenu();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen; the item is still passed on to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


}
