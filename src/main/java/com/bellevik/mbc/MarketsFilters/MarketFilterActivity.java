/*
 * Reacts to taps in the market filter list, where the group-by entries act as a single choice and
 * the live entry toggles on and off. Each change is saved to the default SharedPreferences.
 * Pressing home returns the whole list to the caller as a parcelled result.
 */
package com.bellevik.mbc.MarketsFilters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.bellevik.mbc.Common.Filter;
import com.bellevik.mbc.Common.FiltersActivity;

public class MarketFilterActivity extends FiltersActivity {

    @Override
    public void onFilterClick(AdapterView<?> adapterView, View view, int position, long id) {

        MarketFilter clicedFilter = (MarketFilter) adapterView.getItemAtPosition(position);

        // The entry at this position in activeFilters is the one that changes; the adapter's item
        // serves only as the reference to skip below.
        MarketFilter oldFilter = (MarketFilter) activeFilters.get(position);

        // Tapping an already selected group entry does nothing, so one grouping always stays
        // chosen, while the live entry turns both off and on.
        if (!oldFilter.selected || oldFilter.getFilterType() == MarketFilter.FilterType.LIVE_FILTER) {

            oldFilter.selected = !oldFilter.selected;

            activeFilters.set(position, oldFilter);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editPref =  prefs.edit();

            if(oldFilter.getFilterType() !=  MarketFilter.FilterType.LIVE_FILTER ) {
                for (Filter filter : activeFilters) {
                    if (((MarketFilter) filter).getFilterType() != MarketFilter.FilterType.LIVE_FILTER && filter != clicedFilter) {
                        // oldFilter has just become true, so every other group entry gets false.
                        // The != check compares references, so keeping the tapped entry on relies
                        // on the adapter holding the same objects as activeFilters.
                        filter.selected = !oldFilter.selected;
                    }
                }
                for (Filter filter : activeFilters) {
                    if (((MarketFilter) filter).getFilterType() != MarketFilter.FilterType.LIVE_FILTER)
                        if (filter.selected) {
                            // Saves the selected type's value string, e.g. "1" for GROUP_BY_DATE;
                            // apply writes in the background.
                            editPref.putString("market_group", ((MarketFilter)filter).getFilterType().getValue());
                            editPref.apply();
                        }
                }
            }
            else
            {
                // The live entry is kept under its own boolean key, apart from the grouping
                // choice.
                editPref.putBoolean("market_live_filter", oldFilter.selected);
                editPref.apply();
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public String getScreenName() {
        return "MarketFilterActivity";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // The result carries this screen's name as a code plus the filter list, parcelled
            // through MarketFilter.writeToParcel.
            final Intent resultIntent = new Intent();

            resultIntent.putExtra("INTENT_RESULT_CODE", "MarketFilterActivity");
            resultIntent.putParcelableArrayListExtra("ACTIVE_PAGE_FILTERS_LIST", activeFilters);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
