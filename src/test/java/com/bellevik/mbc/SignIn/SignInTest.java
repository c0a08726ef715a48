/*
 * Covers each sign-in route through MainActivity and SignInActivity. A first start signs in with a
 * provider, an account is signed out from Settings, and a later start without network picks an
 * account used before. Each successful route ends in assertSignedIn, which requires four things:
 * the customer was registered with the service, the current user has the same email, the drawer
 * header shows the name, email and photo, and the expected start screen is shown. Stored
 * preferences decide the start screen and whether the initial setup opens after sign-in.
 */
package com.bellevik.mbc.SignIn;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.InitialSetup.InitialSetupActivity;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.Settings.SettingsActivity;
import com.bellevik.mbc.TestHost;
import com.bellevik.mbc.betslips.BetslipsFragment2;
import com.bellevik.mbc.markets.MainPagerAdapter;
import com.bellevik.stubs.SignInIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// Sign-in jobs, from MainActivity through SignInActivity and the stand-ins, as the app joins them
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends TestHost {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // no photo to decode: BitmapFactory answers null as on a device
    public void firstStartSignsInWithGoogleAndOpensInitialSetup() {
        // This identity has no photo URL, so the drawer header must show no photo.
        SignInIdentity.google = new SignInIdentity("g-100234", "Jane Doe", "jane.doe@gmail.example", null);   // no photo
        MainActivity main = TestHost.startSignedIn();

        assertSignedIn(main, SignInIdentity.google, BetslipsFragment2.class);
        // The initial setup has not been marked as done, so it is started right after sign-in.
        assertEquals(InitialSetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signsInWithFacebookAndOpensTheChosenStartScreen() {
        // the user chose Matches as the start screen in Settings and has been through the initial setup
        prefs().edit().putString("GENERAL_PREF_STARTING_SCREEN", "2").putBoolean("IS_INITIAL", false).commit();
        MainActivity main = TestHost.launch();
        TestHost.signIn(main, R.id.facebook_login_button);

        assertSignedIn(main, SignInIdentity.facebook, MainPagerAdapter.class);
        // The initial setup is marked as done, so no further activity may be started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signsInWithTwitter() {
        MainActivity main = TestHost.launch();
        TestHost.signIn(main, R.id.twitter_login_button);

        // No start screen is stored, so the betslips page is shown.
        assertSignedIn(main, SignInIdentity.twitter, BetslipsFragment2.class);
    }

    @Test
    public void settingsAccountShowsSignOutAndDisconnectAndTheySignOut() {
        // Each pair is a sign-in button and the button that then ends the session; one provider is
        // tried with both sign-out and disconnect.
        int[][] signInAndOut = {{R.id.google_login_button, R.id.google_sign_out_button},
                {R.id.google_login_button, R.id.google_disconnect_button}, {R.id.twitter_login_button, R.id.twitter_logout_button}};
        for (int[] buttons : signInAndOut) {
            SignInActivity account = signOutFromSettings(buttons[0], buttons[1]);

            // Ending the session clears the stored user id and the logged-in flag.
            assertEquals("", prefs().getString("user_id", null));
            assertFalse(prefs().getBoolean("IS_LOGGED_IN", true));
            assertTrue(account.findViewById(buttons[0]).isShown());
            // the next start asks to sign in again
            assertFalse(TestHost.open(TestHost.launch(), SignInActivity.class).isFinishing());
        }
    }

    @Test
    public void laterStartWithoutNetworkOffersAccountsUsedBefore() {
        // Signing out first leaves an account that has been used before, which can be offered
        // offline.
        signOutFromSettings(R.id.google_login_button, R.id.google_sign_out_button);
        TestHost.disconnect();
        MainActivity main = TestHost.launch();
        SignInActivity signIn = TestHost.open(main, SignInActivity.class);

        View proceed = signIn.findViewById(R.id.proceed_without_login_button);
        // With no network, a button to go on without signing in is shown.
        assertTrue(proceed.isShown());
        proceed.performClick();
        TestHost.settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker preselects the email of the account used before; confirming it signs that
        // account in.
        assertEquals(SignInIdentity.google.email, ((Spinner) picker.findViewById(R.id.spAccount)).getSelectedItem());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.handBack(main, signIn);

        assertSignedIn(main, SignInIdentity.google, BetslipsFragment2.class);
    }

    // Signed in with the sign-in button `signIn`, the user opens Settings > Account from the drawer and taps `button`
    private SignInActivity signOutFromSettings(int signIn, int button) {
        // Signs in on a fresh launch, then reaches SignInActivity as the Account row of Settings.
        MainActivity main = TestHost.launch();
        TestHost.signIn(main, signIn);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingsActivity settings = TestHost.open(main, SettingsActivity.class);
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++)
            if ("account".equals(((Preference) list.getItemAtPosition(i)).getKey()))
                list.performItemClick(list, i, i);
        SignInActivity account = TestHost.open(settings, SignInActivity.class);
        final View signOut = account.findViewById(button);
        // The sign-out buttons appear only after the signed-in state is shown, so the looper runs
        // until this one is visible.
        TestHost.idleUntil(signOut::isShown);
        signOut.performClick();
        TestHost.settle();
        return account;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // Registered with the service, stored as the current user, shown in the drawer header, on the start screen
    private void assertSignedIn(MainActivity main, SignInIdentity who, Class<?> startScreen) {
        assertEquals(who.email, service.customer(who.id).get("Email").getAsString());
        assertEquals(who.email, Manager.getInstance().getCurrentUser().getEmail());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(who.name, ((TextView) header.findViewById(R.id.tvFullName)).getText().toString());
        assertEquals(who.email, ((TextView) header.findViewById(R.id.tvEmail)).getText().toString());
        // The header has a drawable only when the identity has a photo URL.
        assertEquals(who.photoUrl != null, ((ImageView) header.findViewById(R.id.ivAccountPhoto)).getDrawable() != null);
        assertEquals(startScreen, main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout).getClass());
    }
}
