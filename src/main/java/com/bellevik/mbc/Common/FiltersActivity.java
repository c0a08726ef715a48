/*
 * Screen that lists the filters received through the launching intent and hands the list back as
 * its result when back is pressed. getScreenName picks the adapter and row layout and also becomes
 * the result's INTENT_RESULT_CODE extra, while subclasses react to row taps in onFilterClick. The
 * activity and its adapter share the same activeFilters list, so changes made to those filter
 * objects in onFilterClick are what onBackPressed returns.
 */
package com.bellevik.mbc.Common;

import africabet.zimbabwe.mbc.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellevik.mbc.BetslipsFilters.BetslipFilterAdapter;
import com.bellevik.mbc.MarketsFilters.MarketFilterAdapter;

import java.util.ArrayList;

/**
 * Used as a base class by other filter types activities.
 */

public abstract class FiltersActivity extends AppCompatActivity {
	protected ArrayList<Filter> activeFilters;
	protected BaseFilterAdapter adapter;
	
	private void log(String message) {
	}
	
	protected abstract String getScreenName();
	
	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		result.putExtra("INTENT_RESULT_CODE", this.getScreenName());
		result.putParcelableArrayListExtra("ACTIVE_PAGE_FILTERS_LIST", this.activeFilters); //Pass active page filters to previous activity
		this.setResult(Activity.RESULT_OK, result);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate...");
		this.setContentView(R.layout.filters_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		
		if (this.getIntent().hasExtra("ACTIVE_PAGE_NUMBER")) {
			log("mActivePageNumber: " + this.getIntent().getIntExtra("ACTIVE_PAGE_NUMBER", 0));
		}
		
		if (this.getIntent().hasExtra("ACTIVE_PAGE_FILTERS_LIST")) {
			// Without this extra activeFilters stays null, and that null is passed to the adapter
			// and returned on back press.
			this.activeFilters = this.getIntent().getExtras().getParcelableArrayList("ACTIVE_PAGE_FILTERS_LIST");
		}
		
		ListView listView = (ListView) this.findViewById(R.id.filtersListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FiltersActivity.this.onFilterClick(parent, view, position, id);
			}
		});
		
		// Only these two screen names get an adapter; any other name leaves adapter null and the
		// list empty.
		if (this.getScreenName().equals("BetslipFilterActivity")) {
			this.adapter = new BetslipFilterAdapter(this, R.layout.betslips_filters_item, this.activeFilters);
		} else if (this.getScreenName().equals("MarketFilterActivity")) {
			this.adapter = new MarketFilterAdapter(this, R.layout.markets_filters_item, this.activeFilters);
		}
		listView.setAdapter(this.adapter);
	}
	
	protected abstract void onFilterClick(AdapterView<?> parent, View view, int position, long id);
}
