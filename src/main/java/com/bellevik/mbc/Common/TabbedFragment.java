/*
 * Base fragment for a screen with tabs and a view pager: onCreate caches the context and host
 * MainActivity, then onCreateView calls initViews followed by setupContent and returns view.
 */
package com.bellevik.mbc.Common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellevik.mbc.MainActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Base class for fragments hosting a tabbed view pager.
 */

public abstract class TabbedFragment extends Fragment {
    protected View view;
    protected Context context;
    protected MainActivity activity;
    protected RelativeLayout layout;
    protected ExViewPager viewPager;
    protected ExTabLayout tabLayout;
    protected FragmentTabAdapter adapter;
    public SwipeRefreshFragment swipeFragment;
    protected FloatingActionsMenu fab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.initViews();
        // setupContent runs after initViews, so it can rely on the views that initViews assigned.
        this.setupContent();
        // The inflater and container are not used here, so initViews must inflate and assign view,
        // otherwise null is returned and no UI is shown.
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getContext();
        this.activity = (MainActivity) this.getActivity();
    }
    
    protected void log(String message) {

    }

    protected abstract void initViews();

    protected abstract void setupContent();
}
