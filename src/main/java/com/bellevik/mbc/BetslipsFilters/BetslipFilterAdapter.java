/*
 * Draws each betslip filter row from one layout that has two panels. SEPARATOR entries show only
 * the separator panel, with their name as a heading. Other entries show the item panel with the
 * name and either a date or a switch that mirrors the selected flag. The switch neither takes
 * focus nor handles clicks, so a tap lands on the list row and reaches the activity's
 * onFilterClick.
 */
package com.bellevik.mbc.BetslipsFilters;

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

public class BetslipFilterAdapter extends BaseFilterAdapter {

    public BetslipFilterAdapter(Context context, int resource, ArrayList<Filter> filters) {
        super(context, resource, filters);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps whatever state it last showed. That is why both branches below set
        // every panel's visibility and clickability again.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.betslips_filters_item, parent, false);
        }

        BetslipFilter filter = (BetslipFilter) filters.get(position);
        LinearLayout separatorPanel = (LinearLayout)convertView.findViewById(R.id.separatorPanel);
        LinearLayout itemPanel = (LinearLayout)convertView.findViewById(R.id.itemPanel);
        LinearLayout parentPanel = (LinearLayout)convertView.findViewById(R.id.parentPanel);
        TextView tvItem = (TextView)convertView.findViewById(R.id.tvItemTitle);
        TextView tvDate = (TextView)convertView.findViewById(R.id.tvItemDate);
        Switch theSwitch = (Switch) convertView.findViewById(R.id.switchButton);

        if(filter.getType() ==  BetslipFilter.FilterType.SEPARATOR){

            separatorPanel.setVisibility(View.VISIBLE);
            itemPanel.setVisibility(View.GONE);
            TextView tvSeperator = (TextView)convertView.findViewById(R.id.tvSeparatorTitle);
            tvSeperator.setText(filter.name);
            // A clickable panel handles the touch itself, so a separator row does not produce an
            // item click. Item rows set this back to false because the view may be recycled.
            parentPanel.setClickable(true);

        }else{

            // STATUS and MANUAL rows show a switch, DATE_FROM and DATE_TO rows their date
            boolean isDate = filter.getType() ==  BetslipFilter.FilterType.DATE_FROM || filter.getType() ==  BetslipFilter.FilterType.DATE_TO;
            separatorPanel.setVisibility(View.GONE);
            itemPanel.setVisibility(View.VISIBLE);
            parentPanel.setClickable(false);
            tvItem.setText(filter.name);
            tvDate.setVisibility(isDate ? View.VISIBLE : View.GONE);
            // The date is written even when it is hidden. Day 5 and month 3 give "5/3/" followed
            // by the year, with no zero padding.
            tvDate.setText(filter.getDay() + "/" + filter.getMonth() + "/" + filter.getYear());
            theSwitch.setVisibility(isDate ? View.GONE : View.VISIBLE);

            theSwitch.setFocusable(false);

            theSwitch.setClickable(false);
            theSwitch.setChecked(filter.selected);

        }

        return convertView;

    }
}
