/*
 * Pager adapter that serves caller-supplied fragments and tab titles matched by index.
 */
package com.bellevik.mbc.Common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * TabLayout fragment pager adapter.
 */

public class FragmentTabAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;
	private final List<String> titles;
	
	public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}
	
	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}
	
	@Override
	public int getCount() {
		// The page count comes from the fragment list alone, so titles must have at least as many
		// entries or getPageTitle throws for the extra pages.
		return this.fragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles.get(position);
	}
}
