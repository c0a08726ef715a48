/*
 * Shows one tab of a market's detail screen, and the tab type in the fragment arguments picks the
 * content: a list of live match events, a web page for one of five remote views, or the betslips
 * stored for this market. onCreate reads the arguments and the host activity. onCreateView finds
 * the views and then posts loadMarket to the main thread. loadMarket switches on pageType to
 * showLiveData, loadWebPage or showBetslips, and each of these sets which container is visible.
 * Pulling to refresh on the live list fetches updates and redraws from the database, pulling on
 * the web container reloads the page, and touches on the content drive the activity's shared
 * header.
 */
package com.bellevik.mbc.MarketDetails;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellevik.mbc.BetslipDetails.BetslipDetailsActivity;
import com.bellevik.mbc.DateFormats;
import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Market.Card;
import com.bellevik.mbc.ObjectModels.Market.Goal;
import com.bellevik.mbc.ObjectModels.Market.Market;
import com.bellevik.mbc.ObjectModels.Market.Substitution;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment arguments must be set before it is added, because onCreate reads them without a null
 * check.
 */
public class MarketDetailsFragment extends Fragment {
    /**
     * Shared singleton, used here to build query strings and to request market updates.
     */
    private final Manager manager = Manager.getInstance();
    private AppDatabaseHelper dataRepository;
    private View rootView;
    private Context context;
    private SwipeRefreshLayout liveDataRefresh;
    private ListView liveDataList;
    private SwipeRefreshLayout webRefresh;
    private WebView webView;
    private LinearLayout infoBox;
    /**
     * Decides which scrollable view gets the header touch listener: the live list on pages 0 and
     * 7, the web view on every other page.
     */
    private int pageNumber;
    private MarketDetailsActivity activity;
    /**
     * Market passed in the arguments; refresh uses its id to read a newer copy from the database.
     */
    private Market market;
    /**
     * Chooses the content in loadMarket, and decides whether the live list is redrawn on refresh.
     */
    private MarketDetailsActivity.MarketDetailsTab pageType;
    private ListView betslipsList;
    private TextView noBetslipsText;

    private void logMessage(String message) {
        // Logging is disabled.
    }

    /**
     * Runs after onCreate, so pageNumber, market and pageType are already set when the listeners
     * below check them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.market_details_page, container, false);

        infoBox = (LinearLayout) rootView.findViewById(R.id.llInfoBox);
        // Touching the info box toggles the header and consumes the touch by returning true.
        infoBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                activity.toggleHeader();
                return true;
            }
        });

        liveDataRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshMarketDetails);
        liveDataList = (ListView) rootView.findViewById(R.id.lvLiveData);
        // On pages 0 and 7 the live list is the scroll surface, so only there does it drive the
        // header.
        if ((pageNumber == 0) || (pageNumber == 7)) {
            liveDataList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Calls animateHeader(false) in every case except when the header is collapsed
                    // and not animating. Returning false lets the list still scroll with the same
                    // touch.
                    if (!(activity.isHeaderCollapsed() && !activity.isAnimating())) {
                        activity.animateHeader(false);
                    }
                    return false;
                }
            });
        }

        webRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshWebview);
        webView = (WebView) rootView.findViewById(R.id.wvMarket);
        // Same header rule as the live list, for pages other than 0 and 7. Returning false leaves
        // scrolling and taps to the web view.
        if ((pageNumber != 0) && (pageNumber != 7)) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (!(activity.isHeaderCollapsed() && !activity.isAnimating())) {
                        activity.animateHeader(false);
                    }
                    return false;
                }
            });
        }

        noBetslipsText = (TextView) rootView.findViewById(R.id.tvNoBetslipsForThisMatch);
        betslipsList = (ListView) rootView.findViewById(R.id.lvBetslips);

        // Posting defers the first load to a later main-thread pass, after this method has
        // returned the inflated view. Every view field that loadMarket uses is assigned above
        // before then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                loadMarket(market, false);
            }
        });
        // Listeners go on both refresh layouts whatever the tab is; loadMarket later decides which
        // layout is visible.
        setupRefresh();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        dataRepository = AppDatabaseHelper.getInstance(context);
        // This cast ties the fragment to MarketDetailsActivity; any other host throws
        // ClassCastException here.
        activity = (MarketDetailsActivity) getActivity();
        Bundle args = getArguments();
        pageNumber = args.getInt("PAGE_NUMBER_KEY");
        String pageTitle = args.getString("PAGE_TITLE_KEY");
        // Market and type must both be present, since loadMarket uses them without null checks.
        market = (Market) args.getSerializable("MARKET_KEY");
        pageType = (MarketDetailsActivity.MarketDetailsTab) args.getSerializable("type");
        logMessage("onCreate > " + pageTitle + "(" + pageNumber + ")...");
    }

    /**
     * Configures the web view and starts loading only when reload is false; with reload true it
     * does nothing, and refreshing goes through webView.reload in setupRefresh. On a first load it
     * also hides every container except the web one.
     */
    private void loadWebPage(String url, boolean reload) {
        if (!reload) {
            infoBox.setVisibility(View.GONE);
            liveDataRefresh.setVisibility(View.GONE);
            webRefresh.setVisibility(View.VISIBLE);
            betslipsList.setVisibility(View.GONE);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);

            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(true);

            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            // Loads each followed link in this same web view and returns true, so the system does
            // not hand the link to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pbMarketDetails);
            final TextView loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
            webView.setWebChromeClient(new WebChromeClient() {
                // Shows the bar and label when progress is below 100 and they are hidden, then
                // updates the bar, then hides both at 100. For example, a callback at 30 shows
                // them at 30%, and a later callback at 100 hides them.
                public void onProgressChanged(WebView view, int progress) {
                    if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                        progressBar.setVisibility(ProgressBar.VISIBLE);
                        loadingText.setVisibility(ProgressBar.VISIBLE);
                    }

                    progressBar.setProgress(progress);
                    if (progress == 100) {
                        loadingText.setVisibility(ProgressBar.GONE);
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }
            });
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.loadUrl(url);
        }
    }

    /**
     * Builds the query from the device language and the market's id, then lets pageType pick one
     * of seven contents; the five web tabs differ only in the page path. reload matters only to
     * loadWebPage, because live data and betslips are redrawn on every call. A type outside these
     * cases leaves the page as inflated.
     */
    public void loadMarket(Market market, boolean reload) {
        // Only the language part of the locale, e.g. "en" on an English device, with no country.
        String locale = Locale.getDefault().getLanguage();

        Map<String, String> params = new HashMap<>();
        params.put("Language", locale);
        params.put("BetradarId", String.valueOf(market.getBetradar_Id()));

        String queryString = manager.buildQueryString(params);

        switch (pageType) {
            case LIVE_DATA:
                showLiveData(market);
                break;
            case LMT:
                loadWebPage("http://markets.example/LMT?" + queryString, reload);
                break;
            case H2H:
                loadWebPage("http://markets.example/Head2Head?" + queryString, reload);
                break;
            case COMMENTARY:
                loadWebPage("http://markets.example/MatchCommentary?" + queryString, reload);
                break;
            case STATS:
                loadWebPage("http://markets.example/MatchStatistics?" + queryString, reload);
                break;
            case TABLE:
                loadWebPage("http://markets.example/Table?" + queryString, reload);
                break;
            case BETSLIPS:
                // Betslips come from the local database helper, looked up by the market id as a
                // string.
                ArrayList<Betslip> betslips = dataRepository.getBetslipsByMarketId(String.valueOf(market.getMarket_Id()));
                showBetslips(betslips);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the other containers and shows either the list or, when there are no betslips, the
     * empty-state text. The list gets an adapter even when it is empty.
     */
    private void showBetslips(final ArrayList<Betslip> betslips) {
        infoBox.setVisibility(View.GONE);
        liveDataRefresh.setVisibility(View.GONE);
        webRefresh.setVisibility(View.GONE);
        betslipsList.setVisibility(betslips.isEmpty() ? View.GONE : View.VISIBLE);
        noBetslipsText.setVisibility(betslips.isEmpty() ? View.VISIBLE : View.GONE);
        BetslipAdapter betslipAdapter = new BetslipAdapter(context, R.layout.betslips_page_item, betslips);

        // The clicked item is looked up by position in the same list that backs the adapter, so
        // positions line up.
        betslipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Betslip betslip = betslips.get(position);
                betslipClicked(betslip);
            }
        });
        betslipsList.setAdapter(betslipAdapter);
    }

    /**
     * Opens the detail screen with a Betslip rebuilt from the JSON stored on the list item, not
     * with the list item itself. The teams are filled in first. The status code comes from the
     * list item's additional details and is mapped through the database helper to a status, and
     * that status's icon value is stored on the copy as text.
     */
    private void betslipClicked(Betslip betslip) {
        Intent i = new Intent(getActivity(), BetslipDetailsActivity.class);
        Gson gson = new Gson();
        Betslip betslipFromFile = gson.fromJson(betslip.getJsonFile(), Betslip.class);
        betslipFromFile.setTeams();
        AppDatabaseHelper.BetslipStatus statusValue = dataRepository.getStatusByCode(betslip.getAdditionalDetails().getBetSlipStatusId());
        betslipFromFile.setIcon(String.valueOf(dataRepository.getStatusIcon(statusValue.toString())));
        i.putExtra("BETSLIP_KEY", betslipFromFile);
        i.putExtra("ACTIVE_PAGE_NUMBER", 999);
        // Started from the host activity, so the result for request 3001 reaches the activity's
        // onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(i, 3001);
    }

    /**
     * Turns the market's goals, cards and paired substitutions into one list of MarketEvent rows.
     * It adds period separators based on the latest minute seen, sorts the rows latest first, puts
     * a status row on top, and fills the header. The Goal objects are changed in place to carry
     * the running score.
     */
    private void showLiveData(Market m) {
        infoBox.setVisibility(View.VISIBLE);
        liveDataRefresh.setVisibility(View.VISIBLE);
        webRefresh.setVisibility(View.GONE);
        betslipsList.setVisibility(View.GONE);
        noBetslipsText.setVisibility(View.GONE);

        List<MarketEvent> events = new ArrayList<>();
        int maxMinute = 0;
        // Running score, counted in the order getGoals returns the goals: for sides HOME, AWAY,
        // HOME the goals get 1:0, 1:1 and 2:1. A goal whose side is neither HOME nor AWAY leaves
        // both counts unchanged.
        int scoreAfterGoal_Home = 0, scoreAfterGoal_Away = 0;
        for (Goal g : m.getGoals()) {
            MarketEvent event = new MarketEvent();
            if (g.getSide().equals(Market.MatchSide.HOME)) {
                scoreAfterGoal_Home += 1;
            }
            if (g.getSide().equals(Market.MatchSide.AWAY)) {
                scoreAfterGoal_Away += 1;
            }
            g.setScoreHome(scoreAfterGoal_Home);
            g.setScoreAway(scoreAfterGoal_Away);

            event.setGoal(g);
            event.setMinute(g.getMinute());
            event.setMarket(m);
            event.setType(MarketEvent.EventType.GOAL);
            events.add(event);
            maxMinute = (g.getMinute() > maxMinute) ? g.getMinute() : maxMinute;
        }

        for (Card c : m.getCards()) {
            MarketEvent event = new MarketEvent();
            event.setCard(c);
            event.setMinute(c.getMinute());
            event.setMarket(m);
            event.setType(MarketEvent.EventType.CARD);
            events.add(event);
            maxMinute = (c.getMinute() > maxMinute) ? c.getMinute() : maxMinute;
        }

        // Only IN entries make rows. Each IN entry is paired with every OUT entry on the same side
        // that has the same id, and each pair adds one row with the IN entry's minute and both
        // names. OUT entries add no row of their own, but their minute still counts toward
        // maxMinute.
        for (Substitution s : m.getSubstitutions()) {
            maxMinute = (s.getMinute() > maxMinute) ? s.getMinute() : maxMinute;
            if (s.getType().equals(Substitution.SubstitutionType.IN)) {
                String playerIn = s.getPlayer();
                String idIn = s.getBetradarId();
                for (Substitution so : m.getSubstitutions()) {
                    if (so.getType() == Substitution.SubstitutionType.OUT) {
                        if (so.getSide() == s.getSide()) {
                            String idOut = so.getBetradarId();
                            String playerOut = so.getPlayer();
                            if (idIn.equals(idOut)) {
                                MarketEvent event = new MarketEvent();
                                s.setPlayerIn(playerIn);
                                s.setPlayerOut(playerOut);
                                event.setSubstitution(s);
                                event.setMinute(s.getMinute());
                                event.setMarket(m);
                                event.setType(MarketEvent.EventType.SUBSTITUTION);
                                events.add(event);
                            }
                        }
                    }
                }
            }
        }

        // A separator marks the start of each period that some event has passed. With a latest
        // event at minute 67, only "1st Half" (0) and "2nd Half" (45) are added; a latest minute
        // of 100 adds "1st Extra" (90) as well. With no events, or all events at minute 0, no
        // separator is added.
        if (maxMinute > 0) {
            MarketEvent seperatorFirst = new MarketEvent();
            seperatorFirst.setType(MarketEvent.EventType.SEPERATOR);
            seperatorFirst.setText("1st Half");
            seperatorFirst.setMinute(0);
            events.add(seperatorFirst);
        }
        if (maxMinute > 45) {
            MarketEvent seperatorSecond = new MarketEvent();
            seperatorSecond.setType(MarketEvent.EventType.SEPERATOR);
            seperatorSecond.setText("2nd Half");
            seperatorSecond.setMinute(45);
            events.add(seperatorSecond);
        }
        if (maxMinute > 90) {
            MarketEvent seperatorThird = new MarketEvent();
            seperatorThird.setType(MarketEvent.EventType.SEPERATOR);
            seperatorThird.setText("1st Extra");
            seperatorThird.setMinute(90);
            events.add(seperatorThird);
        }
        if (maxMinute > 105) {
            MarketEvent seperatorFinal = new MarketEvent();
            seperatorFinal.setType(MarketEvent.EventType.SEPERATOR);
            seperatorFinal.setText("2nd Extra");
            seperatorFinal.setMinute(105);
            events.add(seperatorFinal);
        }

        // Sorts by minute, highest first, so the latest event is at the top. At equal minutes, two
        // goals are ordered by total score, higher first, which keeps the later goal above the
        // earlier one. Any other pair is ordered by text length, longer first, so a separator
        // (non-empty text) sits above a goal, card or substitution (empty text) at its own minute;
        // e.g. the "2nd Half" row goes above a card at 45.
        Collections.sort(events, new Comparator<MarketEvent>() {
            @Override
            public int compare(MarketEvent o1, MarketEvent o2) {
                int result1 = o2.getMinute() - o1.getMinute();
                if (result1 == 0) {
                    if ((o2.getGoal() != null) && (o1.getGoal() != null)) {
                        result1 = (o2.getGoal().getScoreHome() + o2.getGoal().getScoreAway()) - (o1.getGoal().getScoreHome() + o1.getGoal().getScoreAway());
                    } else {
                        result1 = o2.getText().length() - o1.getText().length();
                    }
                } else {
                   result1 = o2.getMinute() - o1.getMinute();
                }
                return result1;
            }
        });

        // The status row goes to index 0, above everything, unless a separator with exactly the
        // same text already exists, e.g. a status title of "2nd Half" when that separator was
        // added. A null status title is shown as "NOT STARTED".
        MarketEvent seperatorStatus = new MarketEvent();
        seperatorStatus.setType(MarketEvent.EventType.SEPERATOR);
        String statusText = "NOT STARTED";
        if (m.getStatusTitle() != null) {
            statusText = m.getStatusTitle();
        }
        seperatorStatus.setText(statusText);
        boolean statusFound = false;
        for (MarketEvent me : events) {
            if (me.getType() == MarketEvent.EventType.SEPERATOR) {
                if (me.getText().equals(seperatorStatus.getText())) {
                    statusFound = true;
                    break;
                }
            }
        }
        if (!statusFound) {
            events.add(0, seperatorStatus);
        }

        // A new adapter over this list replaces the previous one on every redraw.
        MarketLiveAdapter liveDataAdapter = new MarketLiveAdapter(context, R.layout.market_live_item, events);
        liveDataList.setFastScrollEnabled(true);
        liveDataList.setAdapter(liveDataAdapter);
        populateHeader(m);
    }

    /**
     * Live refresh asks the manager for market updates and reads this market back from the
     * database by id. It redraws the live list only on the live-data tab, passes the market to the
     * activity for its own display, and stops the spinner. Web refresh reloads the current page
     * and stops its spinner straight away, not when the page has finished loading.
     */
    private void setupRefresh() {
        final SwipeRefreshLayout liveDataRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshMarketDetails);
        liveDataRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The posted work runs on the main thread, so it can update the views directly.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        manager.getMarketUpdates(true);
                        Market updateMarket = dataRepository.getMarketById(String.valueOf(market.getMarket_Id()));
                        if (pageType == MarketDetailsActivity.MarketDetailsTab.LIVE_DATA) {
                            showLiveData(updateMarket);
                        }
                        activity.populateMarket(updateMarket);
                        liveDataRefresh.setRefreshing(false);
                    }
                });
            }
        });

        final SwipeRefreshLayout webSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshWebview);
        webSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        webView.reload();
                        webSwipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Returns null until onCreateView has run.
     */
    public LinearLayout getInfoBox() {
        return infoBox;
    }

    /**
     * Looks up the header views in this page's layout on each call. The flag shows a placeholder
     * while Picasso loads the image.
     */
    private void populateHeader(Market market) {
        ImageView ivCategoryFlag = (ImageView) rootView.findViewById(R.id.ivCategoryFlag);
        TextView tvTournament = (TextView) rootView.findViewById(R.id.tvTournament);
        TextView tvMatchDate = (TextView) rootView.findViewById(R.id.tvMatchDate);
        TextView tvCode = (TextView) rootView.findViewById(R.id.tvCode);

        Picasso.with(context).load(market.getCategoryImageUrl()).fit().placeholder(R.drawable.flag_international).into(ivCategoryFlag);
        tvTournament.setText(market.getTournamentName());
        tvMatchDate.setText(FormatUtils.formatDateTimeForDevice(market.getStart_Date()));
        // With debug enabled the code view shows the full market id; otherwise it shows the short
        // id.
        tvCode.setText((DateFormats.isDebugEnabled() ? String.valueOf(market.getMarket_Id()) : String.valueOf(market.getShort_Id())));
    }

}
