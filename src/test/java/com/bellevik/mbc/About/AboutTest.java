/*
 * Checks the About screen opened from the main drawer: its description text, and that every tenth
 * tap on the version title toggles debug mode. The loop runs two rounds of ten taps, the first
 * turning debug on and the second turning it off. After each round it checks the "(D)" suffix on
 * the version label, the internal version panel, the drawer's logs entry and the stored
 * "user_debug_enabled" preference.
 */
package com.bellevik.mbc.About;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends TestHost {

    // Opened from the drawer: version and description; each tenth tap on the version title switches debug mode
    @Test
    public void showsVersionAndTenTapsSwitchDebugModeOnAndOff() {
        MainActivity main = TestHost.startSignedIn();
        AboutActivity about = TestHost.openFromDrawer(main, R.id.nav_about, AboutActivity.class);
        TextView version = (TextView) about.findViewById(R.id.tv_version);
        View code = about.findViewById(R.id.int_version_panel);
        MenuItem logs = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logs);
        assertEquals("Your mobile betting companion app by Northwind Sports",
                ((TextView) about.findViewById(R.id.tv_description)).getText().toString());

        for (boolean debug : new boolean[]{true, false}) {
            for (int tap = 1; tap <= 10; tap++) {
                // Before each tap the label still shows the previous state, so the first nine taps
                // of a round change nothing visible.
                assertEquals(debug ? "1.8" : "1.8(D)", version.getText().toString());
                about.findViewById(R.id.tv_version_title).performClick();
                TestHost.settle();
            }
            assertEquals(debug ? "1.8(D)" : "1.8", version.getText().toString());
            assertEquals(debug, code.isShown());
            assertEquals(debug, logs.isVisible());
            // The default passed is the opposite of the expected value, so the check passes only
            // if the preference was actually written.
            assertEquals(debug, main.getSharedPreferences("dev", Context.MODE_PRIVATE).getBoolean("user_debug_enabled", !debug));
        }
    }
}
