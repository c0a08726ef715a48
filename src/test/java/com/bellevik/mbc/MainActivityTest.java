/*
 * Walks the navigation drawer of a signed-in MainActivity. Each page item must swap the fragment
 * shown in mainFrameLayout, and each account or app item must start its activity. The debug mode
 * is switched on from the About screen, which makes the hidden Logs item appear, and that item
 * must open LogActivity.
 */
package com.bellevik.mbc;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.About.AboutActivity;
import com.bellevik.mbc.InitialSetup.InitialSetupActivity;
import com.bellevik.mbc.LeaguesAndTeams.LeaguesAndTeamsPagerFragment;
import com.bellevik.mbc.Login.LoginActivity;
import com.bellevik.mbc.Logs.LogActivity;
import com.bellevik.mbc.Settings.SettingsActivity;
import com.bellevik.mbc.betslips.BetslipsFragment2;
import com.bellevik.mbc.markets.MainPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestHost {

    @Test
    public void drawerOpensEachScreenAndLogsOnlyInDebugMode() {
        MainActivity main = TestHost.startSignedIn();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // At the start, both the news item and the logs item are hidden.
        assertFalse(drawer.findItem(R.id.nav_news).isVisible());
        assertFalse(drawer.findItem(R.id.nav_logs).isVisible());

        // pages and fragments are parallel arrays: the item at index i must put the fragment class
        // at the same index into mainFrameLayout.
        int[] pages = {R.id.nav_matches, R.id.nav_leagues_and_teams, R.id.nav_betslips};
        Class<?>[] fragments = {MainPagerAdapter.class, LeaguesAndTeamsPagerFragment.class, BetslipsFragment2.class};
        for (int i = 0; i < pages.length; i++) {
            drawer.performIdentifierAction(pages[i], 0);
            // Pending fragment work has to run before mainFrameLayout is read, or the check would
            // see the previous page.
            TestHost.settle();
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout).getClass());
        }
        int[] items = {R.id.nav_link_account, R.id.nav_initial_setup, R.id.nav_settings, R.id.nav_about};
        List<Class<? extends Activity>> activities = Arrays.asList(
                LoginActivity.class, InitialSetupActivity.class, SettingsActivity.class, AboutActivity.class);
        // After the loop, opened holds the activity of the last item, AboutActivity, whose version
        // title the debug-mode taps need.
        Activity opened = null;
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            opened = TestHost.open(main, activities.get(i));
        }

        // ten taps on About's version title turn the debug mode on: the drawer lists Logs
        for (int i = 0; i < 10; i++)
            opened.findViewById(R.id.tv_version_title).performClick();
        // The drawer is updated only after the main looper runs, so settling comes before the
        // visibility check.
        TestHost.settle();
        assertTrue(drawer.findItem(R.id.nav_logs).isVisible());
        drawer.performIdentifierAction(R.id.nav_logs, 0);
        TestHost.open(main, LogActivity.class);
    }
}
