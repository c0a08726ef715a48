package com.bellevik.mbc.LeaguesAndTeams;

import africabet.zimbabwe.mbc.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.p;
import android.support.v4.app.h;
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
	private static boolean itemsDeleted = false;
	
	public static void setItemsDeleted(boolean flag)
	{
		LeaguesAndTeamsPagerFragment.itemsDeleted = flag;
	}
	
	private void setupToolbar()
	{
		Toolbar _toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		_toolbar.a(R.menu.menu_leagues_and_teams_pager);
		_toolbar.setTitle(R.string.title_menu_drawer_leagues_and_teams);
		
		setOptionsBarVisible(false);
		
		_toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
           	{
            	log("optionsToolbar NavigationOnClick...");
            	activity.setSearchMode(false);
            	((LeagueOrTeamAdapter)swipeFragment.adapter).setAllSelected(false);
            }
        });
		
		_toolbar.setOnMenuItemClickListener(new Toolbar.c_2()
        {
            @Override
            public boolean a(MenuItem item)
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
                return false;            
            }
        });
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.leagues_and_teams_pager, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);
			
		/* Toolbar */
		setupToolbar();
        
	    return view;
	}
	
	@Override
	public void a(Bundle savedInstanceState) 
	{
		super.a(savedInstanceState);
		initialPage = j() == null ? 0 : j().getInt("PAGE_NUMBER_KEY");
		
		activity.setTitle(n().getString(R.string.title_menu_drawer_leagues_and_teams));
	}
	
	@Override
	public void initViews() 
	{		
		/* Titles */
        String[] titles = n().getStringArray(R.array.leagues_and_teams_tab_layout_headers);
        
        /* Adapter */
        List<h> fragments = new ArrayList<h>();
        
		final int pageCount = titles.length;
		for(int i = 0; i < pageCount; i++)
		{
			// Create constructor arguments
	        Bundle bundle = new Bundle();
	        bundle.putInt("PAGE_NUMBER_KEY", i);
	        bundle.putString("PAGE_TITLE_KEY", titles[i]);
	        
			// Fragment constructor arguments
			LeaguesAndTeamsFragment fragment = new LeaguesAndTeamsFragment();
			fragment.g(bundle);
			fragments.add(fragment);
		}
        
		// Setup adapter
		adapter = new FragmentTabAdapter(p(), fragments, new ArrayList<String>(Arrays.asList(titles)));
		
		// Find the viewpager element on the layout
		viewPager = (ExViewPager) view.findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(pageCount);
		viewPager.setAdapter(adapter);

		// Viewpager page change listener
		ViewPager.f viewPagerListener = new ViewPager.f() 
		{
			@Override
			public void a(int state) 
			{
				log("onPageScrollStateChanged: " + state );
			}

			@Override
			public void a(int arg0, float arg1, int arg2) 
			{
				log("onPageScrolled: " + arg0);
			}	

			@Override
			public void b(int position) 
			{	
				log("onPageSelected: " + position);
				
				swipeFragment = (LeaguesAndTeamsFragment) adapter.a(position);
				( (LeaguesAndTeamsFragment)swipeFragment ).refresh(); 
			}
		};
		viewPager.a(viewPagerListener);
		
		// Find the tablayout element on the layout
		tabLayout = (ExTabLayout) view.findViewById(R.id.tabLayout);		
		tabLayout.setupWithViewPager(viewPager);
		
		// Tablayout tab change listener
		p.b_2 tabLayoutListener = new p.b_2() 
		{
			@Override
			public void a(p.e arg0) 
			{
				log("onTabSelected > position: " + arg0.c());
				viewPager.setCurrentItem(arg0.c());
			}
			
			@Override
			public void b(p.e arg0) 
			{
				log("onTabUnselected > position: " + arg0.c());					
			}

			@Override
			public void c(p.e arg0) 
			{
				log("onTabReselected > position: " + arg0.c());
				viewPager.setCurrentItem(arg0.c());
			}
		};
		
		tabLayout.a(tabLayoutListener);
		
		viewPagerListener.b(initialPage);
		viewPager.setCurrentItem(initialPage);
		
		viewPager.setPagingEnabled(true);
		tabLayout.setPagingEnabled(true);
	}
	
	public void setOptionsBarVisible(boolean showAppBar)
	{
		log("showOptionsAppBar(" + showAppBar + ")");
		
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
				intent.putExtra("PAGE_NUMBER_KEY", swipeFragment.pageNumber);
				startActivityForResult(intent, 3001);
			}
		});
    }
	
	@Override
	public void z() 
	{
	    super.z();
	    
	    if (itemsDeleted)
	    {
			Manager.getInstance().registerLeaguesAndTeams();
	    	LeaguesAndTeamsPagerFragment.setItemsDeleted(false);
	    }
	}
}
