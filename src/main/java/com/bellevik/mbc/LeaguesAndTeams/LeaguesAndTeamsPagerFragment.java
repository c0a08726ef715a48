/*
 * Hosts a tabbed pager with one LeaguesAndTeamsFragment per entry in a title array, each given its
 * page number and title as arguments. The toolbar menu forwards delete, select all and unselect
 * all to the adapter of the current page fragment, and the floating button opens the add screen
 * for that page. Choosing delete raises a static flag; onStop then asks the manager to register
 * leagues and teams again and clears the flag. swipeFragment must point at the current page before
 * any toolbar or button handler runs.
 */
package com.bellevik.mbc.LeaguesAndTeams;

import africabet.zimbabwe.mbc.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bellevik.mbc.Common.ExTabLayout;
import com.bellevik.mbc.Common.ExViewPager;
import com.bellevik.mbc.Common.FragmentTabAdapter;
import com.bellevik.mbc.Common.TabbedFragment;
import com.bellevik.mbc.Manager;
import com.getbase.floatingactionbutton.AddFloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeaguesAndTeamsPagerFragment extends TabbedFragment 
{
	private AddFloatingActionButton addButton;
	private int initialPage;
	/**
	 * Static, so it is shared by every instance of this fragment. It is raised as soon as delete
	 * is chosen, whatever the dialog's outcome.
	 */
	private static boolean itemsDeleted = false;
	
	public static void setItemsDeleted(boolean flag)
	{
		LeaguesAndTeamsPagerFragment.itemsDeleted = flag;
	}
	
	/**
	 * Calls setOptionsBarVisible, which reads viewPager, tabLayout and addButton, so it may only
	 * run once those are assigned.
	 */
	private void setupToolbar()
	{
		Toolbar _toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		_toolbar.inflateMenu(R.menu.menu_leagues_and_teams_pager);
		_toolbar.setTitle(R.string.title_menu_drawer_leagues_and_teams);
		
		setOptionsBarVisible(false);
		
		_toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
           	{
            	log("optionsToolbar NavigationOnClick...");
            	// Leaving via navigation ends search mode and clears the selection on the current
            	// page only.
            	activity.setSearchMode(false);
            	((LeagueOrTeamAdapter)swipeFragment.adapter).setAllSelected(false);
            }
        });
		
		_toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
            	if (item.getItemId() == R.id.delete)
            	{
            		((LeagueOrTeamAdapter)swipeFragment.adapter).showRemoveDialog(swipeFragment.pageNumber);
            		LeaguesAndTeamsPagerFragment.setItemsDeleted(true);
            	}
            	else if (item.getItemId() == R.id.select_all)
            		((LeagueOrTeamAdapter)swipeFragment.adapter).setAllSelected(true);
            	else if (item.getItemId() == R.id.unselect_all)
            		((LeagueOrTeamAdapter)swipeFragment.adapter).setAllSelected(false);
                // Returns false for every item, so no click is reported as handled to the toolbar.
                return false;            
            }
        });
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The view field must hold this layout before setupToolbar runs, because setupToolbar
		// finds the toolbar through it.
		view = inflater.inflate(R.layout.leagues_and_teams_pager, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);
			
		/* Toolbar */
		setupToolbar();
        
	    return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Falls back to page 0 when there are no arguments; Bundle.getInt also gives 0 when the
		// key is absent.
		initialPage = getArguments() == null ? 0 : getArguments().getInt("PAGE_NUMBER_KEY");
		
		activity.setTitle(getResources().getString(R.string.title_menu_drawer_leagues_and_teams));
	}
	
	@Override
	public void initViews() 
	{		
		/* Titles */
        String[] titles = getResources().getStringArray(R.array.leagues_and_teams_tab_layout_headers);
        
        /* Adapter */
        List<Fragment> fragments = new ArrayList<Fragment>();
        
		// One page per title; with two titles, pages 0 and 1 line up with the league and team
		// branches in the adapter's remove dialog.
		final int pageCount = titles.length;
		for(int i = 0; i < pageCount; i++)
		{
			// Create constructor arguments
	        Bundle bundle = new Bundle();
	        bundle.putInt("PAGE_NUMBER_KEY", i);
	        bundle.putString("PAGE_TITLE_KEY", titles[i]);
	        
			// Fragment constructor arguments
			LeaguesAndTeamsFragment fragment = new LeaguesAndTeamsFragment();
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
        
		// Setup adapter
		adapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, new ArrayList<String>(Arrays.asList(titles)));
		
		// Find the viewpager element on the layout
		viewPager = (ExViewPager) view.findViewById(R.id.viewPager);
		// The limit equals the page count, so every page fragment stays alive while swiping.
		viewPager.setOffscreenPageLimit(pageCount);
		viewPager.setAdapter(adapter);

		// Viewpager page change listener
		ViewPager.OnPageChangeListener viewPagerListener = new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				log("onPageScrollStateChanged: " + state );
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
				log("onPageScrolled: " + position);
			}	

			@Override
			public void onPageSelected(int position) 
			{	
				log("onPageSelected: " + position);
				
				// swipeFragment tracks the visible page, and the toolbar and add button handlers
				// act on it.
				swipeFragment = (LeaguesAndTeamsFragment) adapter.getItem(position);
				( (LeaguesAndTeamsFragment)swipeFragment ).showLeaguesAndTeams(); 
			}
		};
		viewPager.addOnPageChangeListener(viewPagerListener);
		
		// Find the tablayout element on the layout
		tabLayout = (ExTabLayout) view.findViewById(R.id.tabLayout);		
		tabLayout.setupWithViewPager(viewPager);
		
		// Tablayout tab change listener
		TabLayout.OnTabSelectedListener tabLayoutListener = new TabLayout.OnTabSelectedListener() 
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab) 
			{
				log("onTabSelected > position: " + tab.getPosition());
				viewPager.setCurrentItem(tab.getPosition());
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) 
			{
				log("onTabUnselected > position: " + tab.getPosition());					
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) 
			{
				log("onTabReselected > position: " + tab.getPosition());
				viewPager.setCurrentItem(tab.getPosition());
			}
		};
		
		tabLayout.addOnTabSelectedListener(tabLayoutListener);
		
		// Called directly because setCurrentItem does not report a page that is already current,
		// such as 0 at start; this sets swipeFragment and loads the first page.
		viewPagerListener.onPageSelected(initialPage);
		viewPager.setCurrentItem(initialPage);
		
		viewPager.setPagingEnabled(true);
		tabLayout.setPagingEnabled(true);
	}
	
	public void setOptionsBarVisible(boolean showAppBar)
	{
		log("showOptionsAppBar(" + showAppBar + ")");
		
		// While the options bar shows, swiping, tabs and the add button are turned off so the page
		// cannot change during a selection, and all three come back when it hides.
		AppBarLayout appBarLayout = (AppBarLayout)  view.findViewById(R.id.optionsAppBar);
		appBarLayout.setVisibility(showAppBar ? View.VISIBLE : View.GONE);
		
		viewPager.setPagingEnabled(!showAppBar);
		tabLayout.setPagingEnabled(!showAppBar);
		addButton.setEnabled(!showAppBar);
	}
		
	@Override
    public void setupContent()
    {
		addButton = (AddFloatingActionButton) view.findViewById(R.id.fabAddItem);
		addButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				/* Add league or team */
				Intent intent = new Intent(activity, LeaguesAndTeamsAddActivity.class);
				// The current page number is sent under the same key the pages use, and 3001 is
				// the request code.
				intent.putExtra("PAGE_NUMBER_KEY", swipeFragment.pageNumber);
				activity.startActivityForResult(intent, 3001);
			}
		});
    }
	
	@Override
	public void onStop() 
	{
	    super.onStop();
	    
	    // Registers again only once per delete request, then clears the flag.
	    if (itemsDeleted)
	    {
			Manager.getInstance().registerLeaguesAndTeams();
	    	LeaguesAndTeamsPagerFragment.setItemsDeleted(false);
	    }
	}
}
