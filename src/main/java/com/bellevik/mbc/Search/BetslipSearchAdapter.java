/*
 * Renders betslip search results. Each row shows the betslip icon, its id with the query bolded, a
 * comma-joined list of its selections' market names with the query bolded, and the total stake.
 * Bolding uses SuggestionSearchAdapter.highlight. A row is inflated only when the list offers no
 * view to reuse.
 */
package com.bellevik.mbc.Search;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Betslip.Selection;

import java.util.ArrayList;

public class BetslipSearchAdapter extends ArrayAdapter<Betslip> {
    /**
     * This is the same list given to super, and position indexes it directly.
     */
    private final ArrayList<Betslip> items;
    private final String query;

    public BetslipSearchAdapter(Context context, int textViewResourceId, ArrayList<Betslip> items, String query) {
        super(context, textViewResourceId, items);

        this.items = items;
        this.query = query;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reused rows skip inflation, but their child views are still looked up on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.search_list_result_item, parent, false);

        }

        Betslip item = items.get(position);

        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView tvMarkets = (TextView) convertView.findViewById(R.id.tvMarkets);
        TextView tvStakeAmount = (TextView) convertView.findViewById(R.id.tvStakeAmount);

        // Separators go only between names, so "Match Winner" then "Total Goals" give "Match
        // Winner, Total Goals", and a betslip with no selections gives an empty string.
        StringBuilder markets = new StringBuilder();
        for (Selection selection : item.getSelections()) {
            if (markets.length() > 0)
                markets.append(", ");
            markets.append(selection.getMarketName());
        }

        // The icon text is parsed as a resource id, as in the details screen.
        ivIcon.setImageResource(Integer.parseInt(item.getIcon()));
        // Only the first case-insensitive match in each text is bolded.
        tvTitle.setText(SuggestionSearchAdapter.highlight(item.getInvoice().getMaltaId(), query));
        tvMarkets.setText(SuggestionSearchAdapter.highlight(markets.toString(), query));
        tvStakeAmount.setText(FormatUtils.formatCurrency(item.getInvoice().getTotalStake()));

        return convertView;
    }
}
