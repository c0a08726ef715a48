/*
 * Opens the news screen from MainActivity's drawer and checks the URL loaded into its WebView,
 * both the address and its query parameters. A link tapped in the page must be refused by the
 * WebView client and sent to an outside viewer as a VIEW intent in a new task.
 */
package com.bellevik.mbc.News;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends TestHost {

    // MainActivity's news item (hidden in the drawer, still handled): the page of the device's language is loaded,
    // and a link tapped in it opens outside the app
    @Test
    public void loadsTheNewsPageAndOpensLinksOutside() {
        MainActivity main = TestHost.startSignedIn();
        NewsActivity news = TestHost.openFromDrawer(main, R.id.nav_news, NewsActivity.class);
        WebView page = (WebView) news.findViewById(R.id.wvNews);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The query is removed so the base address can be compared on its own; the parameters are
        // checked one by one below.
        assertEquals("http://content.example/portal/News", loaded.buildUpon().clearQuery().toString());
        assertEquals("en", loaded.getQueryParameter("Language"));
        assertEquals("0", loaded.getQueryParameter("BetradarId"));

        String link = "http://content.example/portal/News/1";
        // Returning true means the WebView does not load the link itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        // The intent is read from the application, because it is started with
        // FLAG_ACTIVITY_NEW_TASK outside the NewsActivity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
