/*
 * Hosts a tabbed pager of betslip lists, with one BetslipsFragment page for each entry in the
 * betslips tab header array. It wires the toolbar, the floating action menu and a filter summary
 * header around whichever page is current. initViews builds the pages and their listeners.
 * Selecting a page swaps the toolbar menu, stores that page in swipeFragment, reloads its betslips
 * and refreshes the header. Toolbar actions, the manual add dialog and the header all act on
 * swipeFragment, which initViews first sets for page 0 by calling onPageSelected(0) directly. The
 * scan and type controls open the scanner activity or the manual entry dialog unless the activity
 * reports it is busy.
 */
package com.bellevik.mbc.betslips;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;
import com.bellevik.mbc.BetslipsFilters.BetslipFilter;
import com.bellevik.mbc.Common.ExTabLayout;
import com.bellevik.mbc.Common.ExViewPager;
import com.bellevik.mbc.Common.Filter;
import com.bellevik.mbc.Common.FragmentTabAdapter;
import com.bellevik.mbc.Common.TabbedFragment;
import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.Scan.ScannerActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BetslipsFragment2 extends TabbedFragment {

    /**
     * Hides the options app bar at start, which also re-enables paging. It then routes the
     * toolbar's navigation and menu clicks to the current page's BetslipsAdapter. The handlers
     * read swipeFragment at click time, so they act on whichever page is current when the click
     * happens.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setOptionsAppBarVisible(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation leaves search mode and clears the adapter's selection.
                activity.setSearchMode(false);
                ((BetslipsAdapter) swipeFragment.adapter).clearSelection();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item id is tested in turn. Returning false reports the click as unconsumed,
                // even after the matching adapter action has run.
                if (item.getItemId() == R.id.delete) { ((BetslipsAdapter) swipeFragment.adapter).showRemoveDialog(); }
                if (item.getItemId() == R.id.favorite) { ((BetslipsAdapter) swipeFragment.adapter).toggleFavorites(); }
                if (item.getItemId() == R.id.restore) { ((BetslipsAdapter) swipeFragment.adapter).restoreSelected(); }
                if (item.getItemId() == R.id.delete_forever) { ((BetslipsAdapter) swipeFragment.adapter).confirmDelete(); }
                return false;
            }
        });
    }

    /**
     * The positive button gets a null listener in the builder and its real listener only after
     * show(). A builder listener would dismiss the dialog on every press, whereas a listener on
     * the button itself lets invalid input keep the dialog open.
     */
    private void showAddBetslipDialog() {
        final View dialogView = View.inflate(context, R.layout.typing_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setTitle(getString(R.string.add_a_betslip_manually))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
                }).show();

        FormatUtils.tintDialogButtons(context, dialog);

        // getButton can be used here because the dialog has already been shown.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText barcodeInput = (EditText) dialogView.findViewById(R.id.barcodeInput);
                EditText pinInput = (EditText) dialogView.findViewById(R.id.pinInput);

                boolean validInput = true;
                String barcode = barcodeInput.getText().toString();
                String pinCode = pinInput.getText().toString();
                EditText editText = null;
                int code = 0;

                // Only the first empty field is flagged: an empty barcode takes precedence over an
                // empty PIN. editText records which field should get focus afterwards.
                if (TextUtils.isEmpty(barcode)) {
                    editText = barcodeInput;
                    editText.setError(getString(R.string.error_field_required));
                    validInput = false;
                } else if (TextUtils.isEmpty(pinCode)) {
                    editText = pinInput;
                    editText.setError(getString(R.string.error_field_required));
                    validInput = false;
                } else {
                    // The PIN text is converted to an int only when both fields are non-empty, so
                    // "0042" is passed on as 42.
                    code = Integer.parseInt(pinInput.getText().toString());
                }

                if (validInput) {
                    // On a successful registration the current page reloads and the header
                    // refreshes. The dialog closes whether or not registration succeeded.
                    if (Manager.getInstance().registerBetslip(barcode, code)) {
                        ((BetslipsFragment) swipeFragment).showBetslips();
                        updateFilterHeader();
                    }
                    dialog.dismiss();
                } else {
                    // editText is non-null here, because validInput is false only on the two
                    // branches that assign it.
                    editText.requestFocus();
                }
            }
        });
    }

    /**
     * Clears the menu before inflating, so items never accumulate across page changes. True
     * inflates menu_betslips and false inflates menu_betslips_deleted.
     */
    private void updateToolbarMenu(boolean isActiveBetslipsFragment) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(isActiveBetslipsFragment ? R.menu.menu_betslips : R.menu.menu_betslips_deleted);
    }

    /**
     * The layout goes into the inherited view field before super.onCreateView and setupToolbar
     * run, since setupToolbar looks up its views in it. That same field is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.betslips_pager, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setupToolbar();
        return view;
    }

    /**
     * Looks up the floating actions menu again on each call and stores it in fab, then shifts it
     * vertically by translation pixels.
     */
    public void setFabTranslation(float translation) {
        fab = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu);
        fab.setTranslationY(translation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setTitle(getResources().getString(R.string.title_menu_drawer_betslips));
    }

    /**
     * Showing the options bar disables paging on both the pager and the tabs, and hiding it
     * enables paging again, so pages cannot be switched while the bar is up. viewPager and
     * tabLayout are dereferenced here, so they must already be assigned, as initViews does.
     */
    public void setOptionsAppBarVisible(boolean visible) {
        log("showOptionsAppBar(" + visible + ")");
        ((AppBarLayout) view.findViewById(R.id.optionsAppBar)).setVisibility(visible ? View.VISIBLE : View.GONE);
        viewPager.setPagingEnabled(!visible);
        tabLayout.setPagingEnabled(!visible);
    }

    /**
     * Builds one BetslipsFragment per tab header, passing its index and title under
     * PAGE_NUMBER_KEY and PAGE_TITLE_KEY. A three-entry array yields pages 0, 1 and 2 titled with
     * those entries.
     */
    @Override
    public void initViews() {
        String[] headers = getResources().getStringArray(R.array.betslips_tab_layout_headers);
        List<Fragment> fragmentsList = new ArrayList<>();
        int fragmentsCount = headers.length;

        for (int i = 0; i < fragmentsCount; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("PAGE_NUMBER_KEY", i);
            bundle.putString("PAGE_TITLE_KEY", headers[i]);
            BetslipsFragment betslipsFragment = new BetslipsFragment();
            betslipsFragment.setArguments(bundle);
            fragmentsList.add(betslipsFragment);
        }

        adapter = new FragmentTabAdapter(getChildFragmentManager(), fragmentsList, new ArrayList<>(Arrays.asList(headers)));
        viewPager = (ExViewPager) view.findViewById(R.id.viewPager);
        // The offscreen limit equals the page count, so every page is kept alive while off screen
        // instead of being destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(fragmentsCount);
        viewPager.setAdapter(adapter);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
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
                // Only the page for the last header gets the deleted menu. With three headers,
                // position 2 gets it and positions 0 and 1 get the normal menu. The header array
                // is re-read on every selection.
                updateToolbarMenu(position != getResources().getStringArray(R.array.betslips_tab_layout_headers).length - 1);
                // The page at this position becomes swipeFragment, the target of toolbar actions,
                // the add dialog and the filter header.
                BetslipsFragment2.this.swipeFragment = (BetslipsFragment) adapter.getItem(position);
                ((BetslipsFragment) swipeFragment).showBetslips();
                updateFilterHeader();
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout = (ExTabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Both selecting and reselecting a tab move the pager to that tab's position. Unselecting
        // only logs.
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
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
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Treat the first page as selected so the menu and header are set up initially
        pageChangeListener.onPageSelected(0);

        // Both controls start with paging enabled, the same state that
        // setOptionsAppBarVisible(false) leaves.
        viewPager.setPagingEnabled(true);
        tabLayout.setPagingEnabled(true);
    }

    /**
     * The menu is disabled while search is on and enabled otherwise. Unlike setFabTranslation,
     * this uses a local lookup and leaves the fab field untouched.
     */
    public void setFabEnabled(boolean searchEnabled) {
        FloatingActionsMenu fab = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu);
        fab.setEnabled(!searchEnabled);
    }

    /**
     * The text labels and the small buttons share two actions: open ScannerActivity, or show the
     * manual add dialog. Each action is skipped while the activity is busy.
     */
    @Override
    public void setupContent() {
        FloatingActionButton fabScan = (FloatingActionButton) view.findViewById(R.id.fabScan);
        FloatingActionButton fabType = (FloatingActionButton) view.findViewById(R.id.fabType);

        fab = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu);
        layout = (RelativeLayout) view.findViewById(R.id.labelsLayout);
        TextView scanLabel = (TextView) view.findViewById(R.id.scanLabel);
        TextView addLabel = (TextView) view.findViewById(R.id.addLabel);

        scanLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isBusy()) {
                    startActivity(new Intent(context, ScannerActivity.class));
                }
            }
        });

        addLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isBusy()) {
                    showAddBetslipDialog();
                }
            }
        });

        // fabScan and fabType are wired only if the layout contains them.
        if (fabScan != null) {
            fabScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!activity.isBusy()) {
                        startActivity(new Intent(context, ScannerActivity.class));
                    }
                }
            });
        }

        if (fabType != null) {
            fabType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!activity.isBusy()) {
                        showAddBetslipDialog();
                    }
                }
            });
        }

        // Expanding the menu shows the overlay and the labels layout and tells the activity.
        // Tapping the overlay collapses the menu, and the collapse callback hides both again.
        if (fab != null) {
            fab.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

                // The overlay is looked up once, when this listener is created, and both callbacks
                // reuse it.
                final View overlay = view.findViewById(R.id.overlay);

                @Override
                public void onMenuExpanded() {
                    overlay.setVisibility(View.VISIBLE);
                    activity.setFabMenuExpanded(true);
                    layout.setVisibility(View.VISIBLE);
                    // The overlay click listener is set on every expansion, replacing the previous
                    // one.
                    overlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fab.collapse();
                        }
                    });
                }

                @Override
                public void onMenuCollapsed() {
                    // The overlay becomes INVISIBLE and keeps its layout space, while the labels
                    // layout becomes GONE.
                    overlay.setVisibility(View.INVISIBLE);
                    activity.setFabMenuExpanded(false);
                    layout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Rebuilds the filter summary on the main thread through a posted Runnable, so callers on any
     * thread can use it and it runs after the current main-thread work. It first clears the date
     * and hides all six icons, then re-shows them from the current page's filters. swipeFragment
     * is read when the Runnable runs, not when it is posted.
     */
    public void updateFilterHeader() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                TextView tvDate = (TextView) view.findViewById(R.id.tvFiltersDateHeader);
                tvDate.setText("");
                ImageView ivPlaced = (ImageView) view.findViewById(R.id.ivPlaced);
                ImageView ivCancelled = (ImageView) view.findViewById(R.id.ivCancelled);
                ImageView ivWon = (ImageView) view.findViewById(R.id.ivWon);
                ImageView ivLost = (ImageView) view.findViewById(R.id.ivLost);
                ImageView ivPaid = (ImageView) view.findViewById(R.id.ivPaid);
                ImageView ivManually = (ImageView) view.findViewById(R.id.ivManually);

                ivPlaced.setVisibility(View.GONE);
                ivCancelled.setVisibility(View.GONE);
                ivWon.setVisibility(View.GONE);
                ivLost.setVisibility(View.GONE);
                ivPaid.setVisibility(View.GONE);
                ivManually.setVisibility(View.GONE);

                if (swipeFragment.filters != null) {
                    // Exactly five filters make the placed icon visible before the loop. A later
                    // PLACED status filter still resets it from its own selected flag.
                    if (swipeFragment.filters.size() == 5) {
                        ivPlaced.setVisibility(View.VISIBLE);
                    }

                    String dateFrom = "";
                    String dateTo = "";
                    for (Filter filter : swipeFragment.filters) {
                        BetslipFilter betslipFilter = (BetslipFilter) filter;

                        // Each DATE_FROM or DATE_TO filter is rendered as day/month/year; for
                        // example, day 5, month 3 and year y give "5/3/y". If several filters
                        // share a type the last one wins, and a type with no filter stays empty.
                        dateFrom = betslipFilter.getType() == BetslipFilter.FilterType.DATE_FROM
                                ? betslipFilter.getDay() + "/" + betslipFilter.getMonth() + "/" + betslipFilter.getYear()
                                : dateFrom;

                        dateTo = betslipFilter.getType() == BetslipFilter.FilterType.DATE_TO
                                ? betslipFilter.getDay() + "/" + betslipFilter.getMonth() + "/" + betslipFilter.getYear()
                                : dateTo;

                        // Each status filter sets only its own icon from its selected flag. A
                        // status other than these five leaves every icon as it is.
                        if (betslipFilter.getType() == BetslipFilter.FilterType.STATUS) {
                            switch (betslipFilter.getStatus()) {
                                case PLACED: ivPlaced.setVisibility(filter.selected ? View.VISIBLE : View.GONE); break;
                                case CANCELLED: ivCancelled.setVisibility(filter.selected ? View.VISIBLE : View.GONE); break;
                                case WON: ivWon.setVisibility(filter.selected ? View.VISIBLE : View.GONE); break;
                                case LOST: ivLost.setVisibility(filter.selected ? View.VISIBLE : View.GONE); break;
                                case PAID: ivPaid.setVisibility(filter.selected ? View.VISIBLE : View.GONE); break;
                            }
                        }

                        // A MANUAL filter shows the manual icon only while it is selected.
                        if (betslipFilter.getType() == BetslipFilter.FilterType.MANUAL) {
                            ivManually.setVisibility(filter.selected ? View.VISIBLE : View.GONE);
                        }
                    }

                    // Both dates pass through FormatUtils.formatDateWithSeparator with "/" and are
                    // joined by " - ", even when one or both are empty.
                    tvDate.setText(FormatUtils.formatDateWithSeparator(dateFrom, "/") + " - " + FormatUtils.formatDateWithSeparator(dateTo, "/"));
                } else {
                    // With no filter list, the date stays empty, all icons stay hidden, and only a
                    // log line is written.
                    log("activePage.filtersList is NULL!");
                }
            }
        });
    }

    /**
     * Collapses the floating actions menu each time the fragment stops, after the superclass's
     * onStop has run.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu)).collapse();
    }

}
