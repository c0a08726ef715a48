/*
 * Lets the user edit the betslip filter list on the shared filters screen, then hands the edited
 * list back to the caller. Tapping a STATUS or MANUAL row flips its selected flag in place.
 * Tapping a DATE_FROM or DATE_TO row opens a date picker that starts at the filter's date and
 * writes the chosen date back into it. Pressing Up returns the whole activeFilters list with
 * RESULT_OK.
 */
package com.bellevik.mbc.BetslipsFilters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;

import com.bellevik.mbc.Common.FiltersActivity;

public class BetslipFilterActivity extends FiltersActivity {

    @Override
    public void onFilterClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The cast expects each tapped entry to be a BetslipFilter. A SEPARATOR row matches
        // neither branch, so tapping it does nothing.
        final BetslipFilter oldFilter = (BetslipFilter) activeFilters.get(position);

        if (oldFilter.getType() == BetslipFilter.FilterType.STATUS || oldFilter.getType() == BetslipFilter.FilterType.MANUAL) {

            oldFilter.selected = !oldFilter.selected;

            // The list already holds this same object, so set changes nothing by itself.
            // notifyDataSetChanged is what makes the switch redraw.
            activeFilters.set(position, oldFilter);
            adapter.notifyDataSetChanged();

        } else if (oldFilter.getType() == BetslipFilter.FilterType.DATE_FROM || oldFilter.getType() == BetslipFilter.FilterType.DATE_TO) {

            // DatePickerDialog months are 0-based, the filter's are 1-based
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    oldFilter.setYear(year);
                    oldFilter.setMonth(month + 1);
                    oldFilter.setDay(day);
                    adapter.notifyDataSetChanged();
                }
            }, oldFilter.getYear(), oldFilter.getMonth() - 1, oldFilter.getDay()).show();
        }

    }

    @Override
    public String getScreenName() {
        return "BetslipFilterActivity";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            final Intent resultIntent = new Intent();

            // The caller can identify this result by the INTENT_RESULT_CODE extra. setResult must
            // run before finish, or the caller does not receive the list.
            resultIntent.putExtra("INTENT_RESULT_CODE", "BetslipFilterActivity");
            resultIntent.putParcelableArrayListExtra("ACTIVE_PAGE_FILTERS_LIST", activeFilters);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
