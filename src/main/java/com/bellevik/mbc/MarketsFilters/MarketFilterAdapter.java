/*
 * Builds the rows of the market filter list from one reused layout that holds a separator panel
 * and an item panel. Separator entries show only their title, and the four other types show a
 * title and a switch that mirrors selected. Because rows are recycled, each branch sets both
 * panels' visibility and the clickable state again.
 */
package com.bellevik.mbc.MarketsFilters;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bellevik.mbc.Common.BaseFilterAdapter;
import com.bellevik.mbc.Common.Filter;

import java.util.ArrayList;

public class MarketFilterAdapter extends BaseFilterAdapter {

    public MarketFilterAdapter(Context context, int resource, ArrayList<Filter> filters) {
        super(context, resource, filters);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list hands over no recycled row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.markets_filters_item, parent, false);
        }

        MarketFilter filter = (MarketFilter) filters.get(position);
        LinearLayout separatorPanel = (LinearLayout)convertView.findViewById(R.id.separatorPanel);
        LinearLayout itemPanel = (LinearLayout)convertView.findViewById(R.id.itemPanel);

        if(filter.getFilterType() ==  MarketFilter.FilterType.SEPERATOR){

            separatorPanel.setVisibility(View.VISIBLE);
            itemPanel.setVisibility(View.GONE);
            TextView tvSeperator = (TextView)convertView.findViewById(R.id.tvSeparatorTitle);
            tvSeperator.setText(filter.name);
            LinearLayout parentPanel = (LinearLayout)convertView.findViewById(R.id.parentPanel);
            // A clickable panel takes the touch itself, so tapping a header does not reach the
            // list's item click.
            parentPanel.setClickable(true);

        }else if (filter.getFilterType() ==  MarketFilter.FilterType.GROUP_BY_CATEGORY || filter.getFilterType() ==  MarketFilter.FilterType.GROUP_BY_DATE || filter.getFilterType() ==  MarketFilter.FilterType.GROUP_BY_BETSLIP || filter.getFilterType() ==  MarketFilter.FilterType.LIVE_FILTER){

            separatorPanel.setVisibility(View.GONE);
            itemPanel.setVisibility(View.VISIBLE);
            TextView tvItem = (TextView)convertView.findViewById(R.id.tvItemTitle);
            tvItem.setText(filter.name);
            LinearLayout parentPanel = (LinearLayout)convertView.findViewById(R.id.parentPanel);
            // Left unclickable so taps fall through to the list and reach the activity's
            // onFilterClick.
            parentPanel.setClickable(false);
            Switch theSwitch = (Switch) convertView.findViewById(R.id.switchButton);

            // The switch only displays state: with focus and clicks off it cannot change selected,
            // which changes in onFilterClick and shows here after notifyDataSetChanged.
            theSwitch.setFocusable(false);

            theSwitch.setClickable(false);
            theSwitch.setChecked(filter.selected);

        }

        return convertView;

    }
}
