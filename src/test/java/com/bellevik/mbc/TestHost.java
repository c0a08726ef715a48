package com.bellevik.mbc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.AppWidget.MyMatchesAppWidgetProvider;
import com.bellevik.mbc.MarketDetails.MarketDetailsActivity;
import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.Settings.SettingsActivity;
import com.bellevik.mbc.SignIn.SignInActivity;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.stubs.GoogleSignInActivity;
import com.bellevik.stubs.MbcService;
import com.bellevik.stubs.SignInIdentity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.google.android.gms.auth.api.Auth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.TwitterCore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Plays the device's part for the tests: its network, the MBC service, and Android's part in starting activities
// and handing their results back.
public class TestHost {

    // The MBC service a test class (extending TestHost) runs against: started on a fresh device before each test
    protected MbcService service;

    @Before
    public void startHost() {
        service = start();
    }

    @After
    public void stopHost() {
        service.stop();
    }

    public static final String ACCOUNT = "104412345678901234567";

    // A photo the sign-in identities point at (a file the app can read, as it reads a provider's photo address)
    public static final String PHOTO = new File("src/main/res/drawable/notification_whistle_orange.png").toURI().toString();

    // A fresh device on wi-fi with the MBC service on loopback (statics an earlier test left are cleared) and
    // one identity for each sign-in stand-in. Stop the service after the test.
    public static MbcService start() {
        // Robolectric gives each test a new application but keeps statics, so every reset below
        // undoes what an earlier test in the same JVM left behind.
        freshProcess();
        DateFormats.setDebugEnabled(false);
        DateFormats.setVersionTapCount(0);
        SettingsActivity.setSettingsChanged(false);
        Auth.GoogleSignInApi.signOut(null);
        // Facebook's current token and its list of trackers are statics; trackers registered by an
        // earlier test's activities would otherwise still be notified.
        ReflectionHelpers.setStaticField(AccessToken.class, "current", null);
        ((List<?>) ReflectionHelpers.getStaticField(AccessTokenTracker.class, "TRACKING")).clear();
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        // New identities each time, so a test that changes one does not pass the change on to the
        // next test.
        SignInIdentity.google = new SignInIdentity("g-100234", "Jane Doe", "jane.doe@gmail.example", PHOTO);
        SignInIdentity.facebook = new SignInIdentity("fb-200345", "John Roe", "john.roe@facebook.example", PHOTO);
        SignInIdentity.twitter = new SignInIdentity("300456", "Ann Poe", "ann.poe@twitter.example", PHOTO);
        connectWifi();
        MbcService service = MbcService.start(new File("stubs/mbc-data.json"), 0);
        System.setProperty("mbc.service.url", service.baseUrl());
        return service;
    }

    // A Google customer signed in as SignInActivity.saveUser does (registerCustomer, then saveUserId), with no photo,
    // (after start(), which gives a fresh Manager and database)
    public static User signIn() {
        return signIn(ACCOUNT);
    }

    public static User signIn(String accountId) {
        User user = new User();
        user.setAccountId(accountId);
        user.setSignInId(1);
        user.setUserToken("id-token-1");
        user.setEmail("jane.doe@example.com");
        user.setFullName("Jane Doe");
        user.setPhotoUrl("http://photos.example/jane.png");
        // The device token is the one Firebase gives this process, the same one the app would
        // send.
        user.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
        user.setUsername("");
        // registerCustomer must succeed against the service before the id is saved, so a refused
        // registration fails here rather than in a later step.
        assertTrue(Manager.getInstance().registerCustomer(user));
        Manager.getInstance().saveUserId(user.getAccountId());
        return user;
    }

    // A fresh process: the app's singletons forgotten (they outlive Robolectric's per-test application)
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(Manager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
        // The database helper's account id is a separate static, so clearing the instance alone
        // would keep the last account.
        AppDatabaseHelper.setAccountId(null);
        ReflectionHelpers.setStaticField(MyMatchesAppWidgetProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(MarketDetailsActivity.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "activityRef", null);
    }

    // A connected wi-fi network, as a device reports it (Robolectric leaves the type names empty)
    public static void connectWifi() {
        setNetwork(true);
    }

    // No network: wi-fi and mobile both disconnected
    public static void disconnect() {
        setNetwork(false);
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state, type, subtype 0, available, state; the detailed state and the
        // state are kept in step.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The active network stays the wi-fi one even when disconnected, so the app reads a
        // DISCONNECTED state rather than no network.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // Every listed network, mobile included, gets a type name; when disconnecting, each is
            // also marked disconnected so no mobile network stays connected.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            if (!connected) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    // Runs the main looper until `done` holds: other threads (sign-in, AsyncTasks) post to it. At most 20 s.
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idling before the check lets a condition that one pass makes true return without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition met on the last pass
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The pause lets background threads finish and post to the main looper before the
                // next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // One pass: the app's AsyncTasks are done (the pool's and the one the serial executor is handing on) and the
    // main looper has run all it was given, delayed work included
    private static void settleOnce() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        idleUntil(() -> {
            // A running or queued pool task can still post to the main looper, so the pass is not
            // over.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return false;
            // SerialExecutor's methods lock on the executor itself, so holding that lock reads
            // mActive consistently; non-null means a task is still being handed to the pool.
            synchronized (AsyncTask.SERIAL_EXECUTOR) {
                if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null) return false;
            }
            // A zero next time means nothing is queued, delayed work included. Otherwise that work
            // runs and the check repeats, since it can start new AsyncTasks.
            if (looper.getNextScheduledTaskTime().isZero()) return true;
            looper.runToEndOfTasks();
            return false;
        });
    }

    // The launcher starts the app: MainActivity
    public static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    // Android runs the activity `from` started last (its intent stays there for handBack)
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // peek leaves the intent in the queue, so handBack can later take it with
        // getNextStartedActivity.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // Fails at once if the app started a different activity than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    // Once the activity `from` started last finishes, Android hands its result back to `from`
    public static void handBack(Activity from, Activity finished) {
        // finish() may come from a callback on another thread, so the looper runs until it has
        // happened.
        idleUntil(finished::isFinishing);
        Intent request = shadowOf(from).getNextStartedActivity();
        assertEquals(finished.getClass().getName(), request.getComponent().getClassName());
        // The result code and intent are the ones the finished activity set, as Android delivers
        // them to onActivityResult.
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    // The user signs in on the SignInActivity that `main` started, with the button of one provider, through its
    // stand-in; the sign-in screen finishes and its result goes back to MainActivity
    public static SignInActivity signIn(MainActivity main, int button) {
        SignInActivity signIn = open(main, SignInActivity.class);
        signIn.findViewById(button).performClick();
        // Only the Google button opens a second activity here; its result has to reach
        // SignInActivity before SignInActivity's own result is handed to main.
        if (button == R.id.google_login_button)
            handBack(signIn, open(signIn, GoogleSignInActivity.class));
        handBack(main, signIn);
        return signIn;
    }

    // Starts the app and signs in with Google: MainActivity shows its start screen
    public static MainActivity startSignedIn() {
        MainActivity main = launch();
        signIn(main, R.id.google_login_button);
        return main;
    }

    // The user taps the drawer item `item` of `main`; Android runs the activity it starts
    public static <T extends Activity> T openFromDrawer(MainActivity main, int item, Class<T> type) {
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(item, 0);
        return open(main, type);
    }

    // The user waits until the screen is ready: settleOnce() until no AsyncTask came in meanwhile (a task handed to
    // an idle pool thread is counted only once that thread takes it up, so one pass can return while it is on its way)
    public static void settle() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long tasks;
        do {
            // getTaskCount grows whenever a task is submitted, so a changed count after the pass
            // means new work came in and another pass is needed.
            tasks = pool.getTaskCount();
            settleOnce();
            try {
                // Gives a task just handed to an idle pool thread time to be taken up, so the next
                // pass counts it.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (pool.getTaskCount() != tasks);
    }

    // A returning user (initial setup done) signs in, registers the betslips `barCodes` (malta id + PIN) and opens
    // Matches from the drawer
    public static MainActivity openMatches(String... barCodes) {
        // Written before launch, so MainActivity starts past initial setup.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("IS_INITIAL", false).commit();
        MainActivity main = startSignedIn();
        // Each code is the 10-digit malta id followed by the PIN: "1712345606095" gives malta id
        // "1712345606" and PIN 95 (parseInt drops the leading zero).
        for (String b : barCodes)
            assertTrue(Manager.getInstance().registerBetslip(b.substring(0, 10), Integer.parseInt(b.substring(10))));
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_matches, 0);
        settle();
        return main;
    }

    // The text a screen shows: its shown TextViews' texts, one a line (for asserting on lists and panels)
    public static String shown(View view) {
        // A hidden view and everything under it add nothing, so an empty string means no text is
        // shown.
        if (!view.isShown()) return "";
        // A TextView, including buttons and edit texts, counts as one line, and its children are
        // not visited.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(shown(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    // The view comes to show `expected` (settle() can miss a task just handed to a pool thread), else fails showing why
    public static void assertShown(String expected, View view) {
        try {
            // After a timeout, assertEquals repeats the comparison so the failure shows the
            // expected and the actual text instead of "timed out".
            idleUntil(() -> shown(view).equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown(view));
        }
    }
}
