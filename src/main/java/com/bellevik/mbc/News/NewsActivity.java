/*
 * Shows a news page in a WebView under a toolbar. The page URL carries the device language in a
 * query string built by Manager. Links tapped in the page open outside the app, a progress bar
 * tracks loading, and pulling down reloads the page.
 */
package com.bellevik.mbc.News;

import africabet.zimbabwe.mbc.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevik.mbc.Manager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NewsActivity extends AppCompatActivity {

    /**
     * Kept as a field so the refresh task can reload it.
     */
    WebView webView;
    String queryString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        webView = (WebView) findViewById(R.id.wvNews);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the page, while the three file-access
        // settings stay off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Returning true for every URL means in-page navigation never stays in the WebView. The
        // first loadUrl does not pass through this method, so only the news page itself is shown
        // here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // started from the application context, so it needs its own task
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(i);

                return true;
            }

        });


        final  ProgressBar progressBar = (ProgressBar)findViewById(R.id.pbNews);
        final  TextView tvLoading = (TextView)findViewById(R.id.tvLoading);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again when a new load begins after an earlier one hid it, such as
                // after a refresh.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {

                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    tvLoading.setVisibility(TextView.VISIBLE);
                }

                progressBar.setProgress(progress);
                if (progress == 100) {
                    tvLoading.setVisibility(TextView.GONE);

                    progressBar.setVisibility(ProgressBar.GONE);

                }
            }
        });

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // getLanguage gives the language code, e.g. "en", which is sent as the Language parameter.
        String language = Locale.getDefault().getLanguage();


        Map<String, String> params = new HashMap<String, String>();
        params.put("Language", language);
        params.put("BetradarId", String.valueOf(0));
        queryString = Manager.getInstance().buildQueryString(params);

        webView.loadUrl("http://content.example/portal/News?" + queryString);

        final SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshWebview);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload and the clearing of the spinner run as a task posted to the main
                // looper. setRefreshing(false) stops the spinner at once rather than waiting for
                // the page, and the progress bar shows the load instead.
                android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        webView.reload();
                        layout.setRefreshing(false);
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
