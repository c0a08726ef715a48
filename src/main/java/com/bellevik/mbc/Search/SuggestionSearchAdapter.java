/*
 * Shows search suggestion strings, one per row, with the first case-insensitive match of the query
 * in bold. highlight is package-visible so that BetslipSearchAdapter can share it.
 */
package com.bellevik.mbc.Search;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SuggestionSearchAdapter extends ArrayAdapter<String> {
    private final ArrayList<String> items;
    private final String query;

    public SuggestionSearchAdapter(Context context, int textViewResourceId, ArrayList<String> items, String query) {
        super(context, textViewResourceId, items);

        this.items = items;
        this.query = query;
    }

    // Shows the searched text in bold
    static CharSequence highlight(String text, String query) {
        SpannableString spannable = new SpannableString(text);
        // Both strings are lowercased before searching, so text "Malta Cup" with query "cup" gives
        // start 6, and characters 6 to 9 ("Cup") become bold. A null query throws a
        // NullPointerException here.
        int start = text.toLowerCase().indexOf(query.toLowerCase());
        if (start > -1) {
            // EXCLUSIVE_EXCLUSIVE means text inserted at either edge later does not pick up the
            // bold style.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.search_list_suggestion_item, parent, false);

        }

        TextView tvSuggestion = (TextView) convertView.findViewById(R.id.tvSuggestion);
        // The query given to the constructor applies to every row.
        tvSuggestion.setText(highlight(items.get(position), query));

        return convertView;
    }
}
