/*
 * Hosts the matches tabs: one MainPageFragment per title in the matches_tab_layout_headers array,
 * each given its index and title as arguments, plus a floating menu that opens the screen for
 * adding a league or team. initViews builds the pages and overwrites titles 3 to 5 with dates. It
 * also wires the tab layout and pager so that selecting a page calls that page's showMatches,
 * opens on page 1 and starts a background market update. setupContent wires the menu buttons,
 * their labels and an overlay that collapses the menu when tapped.
 */
package com.bellevik.mbc.markets;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.Common.ExTabLayout;
import com.bellevik.mbc.Common.ExViewPager;
import com.bellevik.mbc.Common.FragmentTabAdapter;
import com.bellevik.mbc.Common.TabbedFragment;
import com.bellevik.mbc.DateFormats;
import com.bellevik.mbc.LeaguesAndTeams.LeaguesAndTeamsAddActivity;
import com.bellevik.mbc.Manager;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MainPagerAdapter extends TabbedFragment {

    /**
     * Dimming layer shown while the floating menu is expanded; tapping it collapses the menu.
     */
    private View overlayView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited view field before delegating; initViews and setupContent look up
        // their widgets in it.
        view = inflater.inflate(R.layout.markets_pager, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setTitle(getResources().getString(R.string.title_menu_drawer_matches));
    }

    @Override
    public void initViews() {
        // The array must hold at least six entries, since indices 3 to 5 are replaced below.
        String[] pageTitles = getResources().getStringArray(R.array.matches_tab_layout_headers);

        Calendar calendar = Calendar.getInstance();
        DateFormat dF = DateFormats.dayMonth;

        // The calendar advances cumulatively: +2 days for title 3, then +1 each for titles 4 and
        // 5. This gives today+2, +3 and +4, the same dates MainPageFragment computes for pages 3
        // to 5.
        calendar.add(Calendar.DATE, 2);
        pageTitles[3] = dF.format(calendar.getTime());

        calendar.add(Calendar.DATE, 1);
        pageTitles[4] = dF.format(calendar.getTime());

        calendar.add(Calendar.DATE, 1);
        pageTitles[5] = dF.format(calendar.getTime());

        List<Fragment> pages = new ArrayList<>();
        int pageCount = pageTitles.length;
        for (int i = 0; i < pageCount; i++) {
            Bundle bundle = new Bundle();
            // Each page gets its tab index and title as arguments under these keys.
            bundle.putInt("PAGE_NUMBER_KEY", i);
            bundle.putString("PAGE_TITLE_KEY", pageTitles[i]);

            MainPageFragment page = new MainPageFragment();
            page.setArguments(bundle);

            pages.add(page);
        }

        adapter = new FragmentTabAdapter(getChildFragmentManager(), pages, new ArrayList<String>(Arrays.asList(pageTitles)));
        viewPager = (ExViewPager) view.findViewById(R.id.viewPager);
        // A limit equal to the page count keeps every page fragment alive while swiping between
        // tabs.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.setAdapter(adapter);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                log("onPageScrollStateChanged: " + state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                log("onPageScrolled: " + position);
            }

            @Override
            public void onPageSelected(int position) {
                log("onPageSelected: " + position);
                // The page at this position becomes the inherited swipeFragment and is asked to
                // redraw its matches.
                swipeFragment = (MainPageFragment) adapter.getItem(position);
                ((MainPageFragment) swipeFragment).showMatches();
            }
        };
        viewPager.addOnPageChangeListener(pageListener);

        ExTabLayout tabLayout = (ExTabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                log("onTabSelected > position: " + tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                log("onTabUnselected > position: " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                log("onTabReselected > position: " + tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        // Opens on tab 1, which is today in MainPageFragment's date mapping.
        TabLayout.Tab currentTab = tabLayout.getTabAt(1);
        if (currentTab != null) {
            currentTab.select();
        }
        // Calls the listener directly so page 1 loads its matches at setup without depending on a
        // page-change event.
        pageListener.onPageSelected(1);
        viewPager.setPagingEnabled(true);
        tabLayout.setPagingEnabled(true);
        // Fetches market updates off the main thread; the result is discarded and nothing here
        // redraws the pages when the fetch ends.
        new FetchMarketUpdatesTask().execute();
    }

    @Override
    public void setupContent() {
        fab = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenuMarket);
        layout = (RelativeLayout) view.findViewById(R.id.labelsLayout);

        TextView addLeague = (TextView) view.findViewById(R.id.addLeague);
        TextView addTeam = (TextView) view.findViewById(R.id.addTeam);
        FloatingActionButton fabAL = (FloatingActionButton) view.findViewById(R.id.fabLeague);
        FloatingActionButton fabAT = (FloatingActionButton) view.findViewById(R.id.fabTeam);

        fab = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenuMarket);
        overlayView = view.findViewById(R.id.overlay);

        // Index 0 opens the add screen for leagues and 1 opens it for teams; both labels and both
        // buttons map the same way.
        addLeague.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openAddActivity(0);
            }
        });

        addTeam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openAddActivity(1);
            }
        });

        // Listeners are attached only when the layout contains these buttons.
        if (fabAL != null) {
            fabAL.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openAddActivity(0);
                }
            });
        }

        if (fabAT != null) {
            fabAT.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openAddActivity(1);
                }
            });
        }

        if (fab != null) {
            fab.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

                @Override
                public void onMenuExpanded() {
                    // Expanding shows the overlay and labels and tells the activity; a tap on the
                    // overlay collapses the menu, which then runs onMenuCollapsed.
                    overlayView.setVisibility(View.VISIBLE);
                    activity.setFabMenuExpanded(true);
                    layout.setVisibility(View.VISIBLE);
                    overlayView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fab.collapse();
                        }
                    });
                }

                @Override
                public void onMenuCollapsed() {
                    // The overlay goes INVISIBLE but the labels go GONE, so only the labels stop
                    // taking layout space.
                    overlayView.setVisibility(View.INVISIBLE);
                    activity.setFabMenuExpanded(false);
                    layout.setVisibility(View.GONE);

                }
            });
        }
    }

    /**
     * Starts LeaguesAndTeamsAddActivity with request code 3001, passing the league or team index
     * as PAGE_NUMBER_KEY and fromMarkets as true. The menu and overlay are collapsed 300 ms later
     * on the main thread, after the activity has been started.
     */
    private void openAddActivity(final int pageNumber) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayView.setVisibility(View.INVISIBLE);
                activity.setFabMenuExpanded(false);
                fab.collapse();
            }
        }, 300);

        Intent intent = new Intent(activity, LeaguesAndTeamsAddActivity.class);
        intent.putExtra("PAGE_NUMBER_KEY", pageNumber);
        intent.putExtra("fromMarkets", true);

        startActivityForResult(intent, 3001);
    }

    /**
     * Static, so the running task holds no reference to the fragment; it calls the Manager
     * singleton directly.
     */
    private static class FetchMarketUpdatesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            Manager.getInstance().getMarketUpdates(false);

            return null;
        }
    }

}
