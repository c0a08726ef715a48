/*
 * Runs a sign-in screen where the user authenticates with Google, Facebook or Twitter or, when
 * offline with accounts already stored locally, picks one of those accounts through a dialog.
 * onCreate binds the views and then wires up either the three providers or the offline path.
 * onStart either finishes at once, when the "IS_LOGGED_IN" preference is true and the screen was
 * not opened from settings, or tries a silent Google sign-in. A provider success builds a User; a
 * worker thread downloads its photo, adds the device token and stored username, and registers it
 * with the Manager singleton. On success the account id is saved and the activity finishes with
 * RESULT_OK unless opened from settings; on failure that provider is signed out. The screen layout
 * is rebuilt by resetSignInUi plus one show*Result method per provider, mostly reached through
 * updateSignInState, which posts them to the main thread and stores the signed-in flag.
 */
package com.bellevik.mbc.SignIn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the Google and Twitter buttons, and as the connection-failure
 * listener that enableAutoManage in setupGoogleSignIn requires.
 */
public class SignInActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed by startGoogleSignIn and matched in onActivityResult, so the Google
     * result can be told apart from the Facebook and Twitter results that arrive through the same
     * callback.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Lets anonymous listeners pass the activity itself, since "this" inside them means the
     * listener.
     */
    private final SignInActivity activity = this;
    /**
     * Shared singleton that registers customers and stores the current user id; every sign-out
     * path here clears that id by saving an empty string.
     */
    private final Manager mManager = Manager.getInstance();

    private LinearLayout mGooglePanel;
    private LinearLayout mFacebookPanel;
    private LinearLayout mTwitterPanel;
    private LinearLayout mLocalPanel;
    private LinearLayout mButtonsPanel;
    private TextView mLocalTitleText;
    private TextView mGoogleStatusText;
    private TextView mFacebookStatusText;
    private TextView mTwitterStatusText;
    private SignInButton mGoogleLoginButton;
    private LoginButton mFacebookLoginButton;
    /**
     * The SDK button that actually runs the Twitter login; it is driven by mTwitterLoginButton
     * through performClick and receives forwarded activity results.
     */
    private TwitterLoginButton mTwitterLoginButtonInternal;
    /**
     * Plain button shown to the user; its click is handled in onClick, which forwards it to
     * mTwitterLoginButtonInternal.
     */
    private Button mTwitterLoginButton;
    private Button mTwitterLogoutButton;

    private Button mGoogleSignOutButton;
    private Button mGoogleDisconnectButton;
    private Button mProceedWithoutLoginButton;

    /**
     * Built only in setupGoogleSignIn, which runs only on the online path of onCreate;
     * checkGoogleSignIn returns early under the same condition that skips that setup.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created lazily by showProgress and reused; hideProgress only hides it, and onPause dismisses
     * it.
     */
    private ProgressDialog progressDialog;
    private AppDatabaseHelper mUserStore;

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    /**
     * True when the launching intent carries the "isFromSettings" extra; a successful sign-in then
     * keeps the screen open with account controls instead of finishing. Each sign-out path sets it
     * back to false, so a later sign-in finishes the activity.
     */
    private boolean mIsFromSettings = false;
    /**
     * Created in initFacebookSignIn only when no Facebook token exists; onActivityResult forwards
     * every result to it.
     */
    private CallbackManager mFacebookCallbackManager;
    /**
     * Snapshot taken once in onCreate; together with hasStoredAccounts it picks between the
     * offline stored-account path and normal provider setup.
     */
    private boolean isNetworkAvailable;
    private boolean hasStoredAccounts;

    /**
     * Every diagnostic message in this class passes through here and is discarded, so the
     * logMessage calls have no effect; the Log.d in prepareUser is the only direct log.
     */
    private void logMessage(String message) {
        // Logging is disabled
    }

    /**
     * Offline path: only the proceed button is shown. Tapping it hides that button and opens
     * SignInDialogFragment; the chosen account comes back through the public setDialogValue.
     */
    private void initNoNetworkSignIn() {
        logMessage("initNoNetworkSignIn....");
        showNoLoginUi();
        mProceedWithoutLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logMessage("mProceedWithoutLoginButton > onClick....");
                hideProceedButtonUi();
                SignInDialogFragment signInDialogFragment = new SignInDialogFragment();
                signInDialogFragment.show(getSupportFragmentManager(), "signIndialog");
            }
        });
    }

    /**
     * Looks up the toolbar views itself because it runs before the rest of onCreate binds them.
     * Only when the screen comes from settings is the toolbar installed as the action bar, with an
     * up arrow.
     */
    private void initToolbar() {

        mAppBarLayout = (AppBarLayout) findViewById(R.id.sign_in_app_toolbar);
        mToolbar = (Toolbar) findViewById(R.id.sign_in_toolbar);

        // A missing extra counts as false, which is the normal first-launch sign-in flow.
        mIsFromSettings = getIntent().getBooleanExtra("isFromSettings", false);
        logMessage("mIsFromSettings: " + (mIsFromSettings ? "true" : "false"));

        if (mIsFromSettings) {

            //  Upgrade the toolbar to an actual toolbar
            setSupportActionBar(mToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // The up arrow finishes without calling setResult, unlike finishActivity, so the
            // caller receives no RESULT_OK from this exit.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //  The arrow is tapped, so finish this activity
                    finish();
                }
            });
        }
    }

    /**
     * Left empty so the back key cannot leave the screen; the only exits are finishActivity and,
     * in settings mode, the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        // Ignore the back button
    }

    private void finishActivity() {

        logMessage("finishActivity...");

        //  Finish the sign in activity with a result code
        //  This will cause onActivityResult() in the calling activity to be called
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Baseline layout: local panel titled "select a sign in method", all three login buttons
     * visible, provider panels, sign-out controls, proceed button and app bar hidden. Every other
     * show* method calls this first and then adjusts, so a change here affects every state. It
     * also re-installs the Facebook button listener on each call.
     */
    private void resetSignInUi() {

        logMessage("uiInitLocal...");

        mAppBarLayout.setVisibility(View.GONE);

        mLocalPanel.setVisibility(View.VISIBLE);
        mLocalTitleText.setText(R.string.select_a_sign_in_method);

        mGooglePanel.setVisibility(View.GONE);
        mFacebookPanel.setVisibility(View.GONE);
        mTwitterPanel.setVisibility(View.GONE);

        mButtonsPanel.setVisibility(View.VISIBLE);
        int color = android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.local_background_color);
        mButtonsPanel.setBackgroundColor(color);

        mGoogleLoginButton.setVisibility(View.VISIBLE);
        mFacebookLoginButton.setVisibility(View.VISIBLE);
        mTwitterLoginButton.setVisibility(View.VISIBLE);

        mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a snackbar is shown and the method returns before the layout
                // switches to the in-progress state.
                if (!MainActivity.getInstance().isNetworkAvailable()) {
                    MainActivity.getInstance().showNetworkErrorSnackbar(activity);
                    return;
                }
                showSigningInUi();
            }
        });

        mGoogleSignOutButton.setVisibility(View.GONE);
        mGoogleDisconnectButton.setVisibility(View.GONE);

        mTwitterLogoutButton.setVisibility(View.GONE);

        mProceedWithoutLoginButton.setVisibility(View.GONE);

    }


    /**
     * Starts from the baseline, then sets the title to "in progress" and hides the three login
     * buttons, so no second sign-in can be started while one runs.
     */
    private void showSigningInUi()
    {
        logMessage("uiCommonSignInClick...");

        resetSignInUi();

        mLocalTitleText.setText(R.string.in_progress);

        mButtonsPanel.setVisibility(View.VISIBLE);
        mGoogleLoginButton.setVisibility(View.GONE);
        mFacebookLoginButton.setVisibility(View.GONE);
        mTwitterLoginButton.setVisibility(View.GONE);
    }


    /**
     * Only returns to the baseline; the Google panel is updated later, when the sign-out callback
     * calls updateSignInState.
     */
    private void showGoogleSignOutUi() {

        logMessage("uiGoogleSignOutOrDisconnect...");

        resetSignInUi();
    }

    /**
     * Baseline with the login buttons replaced by the proceed button; used on the offline path and
     * when the dialog returns null.
     */
    private void showNoLoginUi() {

        logMessage("uiNoLoginInit...");

        resetSignInUi();

        mGoogleLoginButton.setVisibility(View.GONE);
        mFacebookLoginButton.setVisibility(View.GONE);
        mTwitterLoginButton.setVisibility(View.GONE);

        mProceedWithoutLoginButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showNoLoginUi but also hides the proceed button, leaving only the title while the
     * account dialog is open.
     */
    private void hideProceedButtonUi() {

        logMessage("uiNoLoginClick...");

        resetSignInUi();

        mGoogleLoginButton.setVisibility(View.GONE);
        mFacebookLoginButton.setVisibility(View.GONE);
        mTwitterLoginButton.setVisibility(View.GONE);

        mProceedWithoutLoginButton.setVisibility(View.GONE);
    }


    /**
     * Removes all WebView cookies, using the asynchronous API from API level 22 and the older
     * CookieSyncManager sequence below it. twitterSignOut calls it only when a Twitter session
     * exists.
     */
    @SuppressWarnings("deprecation")
    private void clearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The null callback means the removal result is ignored; flush then writes the cookie
            // store to disk.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // Older devices need the sync manager started around the removal and a final sync so
            // the change is written out.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Used for Twitter users. The photo download opens a network stream, which Android does not
     * allow on the main thread, so download, prepareUser and registration run on a new thread. On
     * success the account id is saved, the status text is posted to the main thread and the
     * activity finishes unless opened from settings. On failure the Twitter session is ended and
     * the baseline layout restored.
     */
    private void saveUser(final User user) {

        Thread threadObj = new Thread(new Runnable(){
            public void run() {

                downloadUserPhoto(user);
                prepareUser(user);

                if (mManager.registerCustomer(user)) {
                    mManager.saveUserId(user.getAccountId());
                    // Views may only be changed on the main thread, so the status text update is
                    // posted to its looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mTwitterStatusText.setText(getString(R.string.signed_in_fmt, user.getFullName()));
                        }
                    });
                    if (!mIsFromSettings) {
                        finishActivity();
                    }
                } else {
                    // twitterSignOut already posts the Twitter signed-out layout through
                    // updateSignInState; the posted reset then leaves the baseline in place.
                    twitterSignOut();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            resetSignInUi();
                        }
                    });

                }
            }
        });

        //start thread
        threadObj.start();
    }



    /**
     * A Facebook token or Twitter session takes priority: if either exists, that provider's
     * signed-in layout is shown and the Google result is ignored. For example, with an active
     * Twitter session and a failed silent Google sign-in, the Twitter panel appears and
     * IS_LOGGED_IN becomes true. Otherwise a successful Google result is registered on a worker
     * thread, and a failed one shows the Google signed-out state. Called from checkGoogleSignIn
     * and onActivityResult.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        logMessage("handleSignInResult:" + result.isSuccess());

        if (isFacebookLoggedIn()) {
            updateSignInState(true, SignInProvider.FACEBOOK);

        } else if (isTwitterLoggedIn()) {
            updateSignInState(true, SignInProvider.TWITTER);

        } else if (result.isSuccess()) {

            //  Get the user info
            final GoogleSignInAccount account = result.getSignInAccount();
            if (account != null) {
                // The status text is set before registration finishes; with a null account the
                // previous text stays.
                mGoogleStatusText.setText(getString(R.string.signed_in_fmt, account.getDisplayName()));
            }

            final User user = new User();
            // Provider id 1 marks the user as signed in through Google.
            user.setSignInId(SignInProvider.GOOGLE.getId());
            if (account != null) {
                user.setAccountId(account.getId());
                // The ID token exists because setupGoogleSignIn asks for one with requestIdToken.
                user.setUserToken(account.getIdToken());
                user.setEmail(account.getEmail());
                user.setFullName(account.getDisplayName());
                if (account.getPhotoUrl() != null) {
                    user.setPhotoUrl(account.getPhotoUrl().toString());
                }
            }

            // Same pattern as saveUser; updateSignInState can be called from this thread because
            // it posts its work to the main looper.
            Thread threadObj = new Thread(new Runnable() {
                public void run() {

                    downloadUserPhoto(user);
                    prepareUser(user);

                    if (mManager.registerCustomer(user)) {
                        if (account != null) {
                            mManager.saveUserId(account.getId());
                        }
                        updateSignInState(true, SignInProvider.GOOGLE);

                        if (!mIsFromSettings) {
                            finishActivity();
                        }
                    } else {
                        // On registration failure the Google sign-out callback clears the stored
                        // id and the settings flag and shows the signed-out layout.
                        googleSignOut();
                    }
                }
            });

            //start threads
            threadObj.start();

        } else {
            // Signed out, show unauthenticated UI.
            if (!isNetworkAvailable) {
                // The toast appears only when the onCreate snapshot says the device is offline;
                // the Google signed-out layout is shown in either case.
                FormatUtils.showToast(this, getString(R.string.no_network_access), 2.0);
            }
            updateSignInState(false, SignInProvider.GOOGLE);
        }
    }

    /**
     * Posts to the main looper so worker threads and SDK callbacks can call it. When signed out,
     * the provider's status text is reset to "in progress" before the result layout is drawn. It
     * then stores IS_LOGGED_IN, which onStart reads to skip the sign-in screen. The flag is shared
     * by all providers, so the last call wins: a Google signed-out update after a Facebook sign-in
     * stores false.
     */
    private void updateSignInState(final boolean isSignedIn, final SignInProvider provider) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (provider) {

                    case GOOGLE:
                        if (!isSignedIn) {
                            mGoogleStatusText.setText(R.string.in_progress);
                        }
                        showGoogleSignInResult(isSignedIn);
                        break;

                    case FACEBOOK:
                        if (!isSignedIn) {
                            mFacebookStatusText.setText(R.string.in_progress);
                        }
                        showFacebookSignInResult(isSignedIn);
                        break;

                    case TWITTER:
                        if (!isSignedIn) {
                            mTwitterStatusText.setText(R.string.in_progress);
                        }
                        showTwitterSignInResult(isSignedIn);
                        break;
                }

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("IS_LOGGED_IN", isSignedIn);
                // apply writes in the background; onStart reads the flag back from the same
                // default preferences.
                editor.apply();
            }
        });

    }

    /**
     * Opens the photo URL, decodes it into a bitmap, re-encodes it as PNG and stores the bytes on
     * the user. It must run off the main thread because it opens a network stream. An IO failure
     * is written to the database error log, and when no bitmap can be decoded the user keeps no
     * image.
     */
    private void downloadUserPhoto(User user) {

        InputStream input = null;
        try {
            input = new URL(user.getPhotoUrl()).openStream();

        } catch (IOException e) {
            // The "[setUserBitmap]" prefix marks where in this class the error came from in the
            // stored log.
            mUserStore.insertLog(MyLog.CreateErrorLog("[setUserBitmap] " + e.getMessage()));
            e.printStackTrace();
        }
        // Decode Bitmap
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        try {
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            // No photo could be loaded, leave the user without an image
            return;
        }

        // create byte array output stream
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // compress bitmap
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // get byte array from byte array output stream
        byte[] byteArray = stream.toByteArray();
        // set image bitmap to user object
        user.setImageByteArray(byteArray);
    }

    /**
     * Signed out leaves the baseline. Signed in hides the local panel and buttons and shows the
     * Google panel; in settings mode it also shows the app bar and a Google-coloured buttons panel
     * holding only the sign-out and disconnect buttons.
     */
    private void showGoogleSignInResult(final boolean isSignedIn) {

        logMessage("uiGoogleSignInResult(isSignedIn:" + (isSignedIn ? "true" : "false") + ")");

        resetSignInUi();

        if (isSignedIn) {

            mLocalPanel.setVisibility(View.GONE);

            mGooglePanel.setVisibility(View.VISIBLE);
            mButtonsPanel.setVisibility(View.GONE);

            if (mIsFromSettings) {

                logMessage("uiGoogleSignInResult (mIsFromSettings = true)");

                mAppBarLayout.setVisibility(View.VISIBLE);

                mButtonsPanel.setVisibility(View.VISIBLE);
                int color = android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.google_700);
                mButtonsPanel.setBackgroundColor(color);

                mGoogleLoginButton.setVisibility(View.GONE);
                mFacebookLoginButton.setVisibility(View.GONE);
                mTwitterLoginButton.setVisibility(View.GONE);

                mTwitterLogoutButton.setVisibility(View.GONE);

                mGoogleSignOutButton.setVisibility(View.VISIBLE);
                mGoogleDisconnectButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Attaches the Firebase instance token, which Firebase Cloud Messaging uses to reach this
     * device, and copies the logged-in flag and username from the local database row with the same
     * account id, so registration keeps what was stored before.
     */
    private void prepareUser(User user) {
        // Getting the instance token
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        user.setDeviceToken(deviceToken);

        User dbUser = mUserStore.getUserByAccountId(user.getAccountId());
        user.setLoggedIn(dbUser.isLoggedIn());

        // A stored null username is sent as an empty string.
        if (dbUser.getUsername() == null) {
            user.setUsername("");
        } else {
            user.setUsername(dbUser.getUsername());
        }

        Log.d("SignInActivity", "deviceToken for MyFirebaseMessagingService: " + deviceToken);
    }


    /**
     * Signed in shows the Facebook panel. In settings mode the buttons panel turns
     * Facebook-coloured and all controls are hidden, then the Facebook button is shown again with
     * a listener that only logs, replacing the one installed by resetSignInUi.
     */
    private void showFacebookSignInResult(final boolean isSignedIn) {

        logMessage("uiFacebookSignInResult(isSignedIn:" + (isSignedIn ? "true" : "false") + ")");

        resetSignInUi();

        if (isSignedIn) {

            mLocalPanel.setVisibility(View.GONE);

            mFacebookPanel.setVisibility(View.VISIBLE);
            mButtonsPanel.setVisibility(View.GONE);

            if (mIsFromSettings) {

                logMessage("uiFacebookSignInResult (mIsFromSettings = true)");

                mAppBarLayout.setVisibility(View.VISIBLE);

                mButtonsPanel.setVisibility(View.VISIBLE);
                int color = android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.facebook_500);
                mButtonsPanel.setBackgroundColor(color);

                mGoogleLoginButton.setVisibility(View.GONE);
                mFacebookLoginButton.setVisibility(View.GONE);
                mTwitterLoginButton.setVisibility(View.GONE);

                mTwitterLogoutButton.setVisibility(View.GONE);

                mGoogleSignOutButton.setVisibility(View.GONE);
                mGoogleDisconnectButton.setVisibility(View.GONE);

                mFacebookLoginButton.setVisibility(View.VISIBLE);
                mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logMessage("mFacebookLoginButton > Click in settings...");
                    }
                });

            }
        }
    }

    /**
     * Same layout as the other providers; in settings mode the Twitter-coloured buttons panel
     * holds only the Twitter logout button.
     */
    private void showTwitterSignInResult(final boolean isSignedIn) {

        logMessage("uiTwitterSignInResult(isSignedIn:" + (isSignedIn ? "true" : "false") + ")");

        resetSignInUi();

        if (isSignedIn) {

            mLocalPanel.setVisibility(View.GONE);

            mTwitterPanel.setVisibility(View.VISIBLE);
            mButtonsPanel.setVisibility(View.GONE);

            if (mIsFromSettings) {

                logMessage("uiTwitterSignInResult (mIsFromSettings = true)");

                mAppBarLayout.setVisibility(View.VISIBLE);

                mButtonsPanel.setVisibility(View.VISIBLE);
                int color = android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.twitter_500);
                mButtonsPanel.setBackgroundColor(color);

                mGoogleLoginButton.setVisibility(View.GONE);
                mFacebookLoginButton.setVisibility(View.GONE);
                mTwitterLoginButton.setVisibility(View.GONE);

                mGoogleSignOutButton.setVisibility(View.GONE);
                mGoogleDisconnectButton.setVisibility(View.GONE);

                mTwitterLogoutButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Routes the three Google buttons to onClick and builds the client with email, profile, ID
     * token and server auth code requests for the given client id. enableAutoManage ties the
     * client's connection to this activity's lifecycle and sends unresolvable failures to
     * onConnectionFailed. Must run before checkGoogleSignIn or startGoogleSignIn use
     * mGoogleApiClient.
     */
    private void setupGoogleSignIn() {
        mGoogleLoginButton.setOnClickListener(this);
        mGoogleSignOutButton.setOnClickListener(this);
        mGoogleDisconnectButton.setOnClickListener(this);

        // Build GoogleApiClient with access to basic profile
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mGoogleLoginButton.setSize(SignInButton.SIZE_WIDE);
    }

    /**
     * Asks Google for a silent sign-in on every onStart that does not finish early. A cached
     * result is handled at once; otherwise the progress dialog and in-progress layout stay up
     * until the callback delivers the result.
     */
    private void checkGoogleSignIn() {

        // Only check if we have network or no stored accounts
        if (!isNetworkAvailable && hasStoredAccounts) {
            return;
        }

        OptionalPendingResult<GoogleSignInResult> googleResult = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (googleResult.isDone()) {
            //  If the user has already signed in the GoogleSignInResult will be available instantly
            logMessage("Got cached sign-in");
            handleSignInResult(googleResult.get());
        } else {
            //  Otherwise this asynchronous branch attempts to sign in the user silently
            showProgress();
            showSigningInUi();
            googleResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    hideProgress();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    /**
     * Creates the dialog once and shows the same instance on later calls.
     */
    private void showProgress() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    /**
     * Hides rather than dismisses, so showProgress can show the same dialog again.
     */
    private void hideProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * Opens Google's account picker; the result comes back to onActivityResult under RC_SIGN_IN.
     */
    @SuppressWarnings("deprecation")
    private void startGoogleSignIn() {

        //  Opens the Google sign in activity
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }


    /**
     * Signs out of the Google client; the callback runs the same steps whatever the returned
     * status: clears the stored user id, leaves settings mode, and shows the Google signed-out
     * layout with IS_LOGGED_IN false.
     */
    private void googleSignOut() {

        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mManager.saveUserId("");
                mIsFromSettings = false;
                updateSignInState(false, SignInProvider.GOOGLE);
            }
        });
    }

    /**
     * Like googleSignOut, but revokeAccess also withdraws the access the user granted, so the next
     * Google sign-in asks for consent again.
     */
    private void googleDisconnect() {

        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mManager.saveUserId("");
                mIsFromSettings = false;
                updateSignInState(false, SignInProvider.GOOGLE);
            }
        });
    }

    /**
     * The AccessTokenTracker watches the Facebook token; when the token becomes null it stops
     * itself, signs out and runs this method again, which creates a fresh tracker. With a token
     * already present the user is fetched at once; otherwise the login button gets public_profile
     * and email permissions and a callback registered on a new callback manager.
     */
    private void initFacebookSignIn()
    {
        logMessage("initFacebookSignIn...");

        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                logMessage("onCurrentAccessTokenChanged...");

                if (currentAccessToken == null) {
                    // Stopping first keeps this tracker from reacting again once the repeated call
                    // creates its replacement.
                    stopTracking();
                    facebookSignOut();
                    initFacebookSignIn();
                }
            }
        };

        if (isFacebookLoggedIn()) {
            fetchFacebookUser();
        } else {
            mFacebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
            mFacebookCallbackManager = CallbackManager.Factory.create();
            mFacebookLoginButton.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    logMessage("FacebookCallback onSuccess...");
                    // fetchFacebookUser also posts the signed-in layout; the direct call shows it
                    // right away.
                    fetchFacebookUser();
                    showFacebookSignInResult(true);
                }

                @Override
                public void onCancel() {
                    logMessage("FacebookCallback onCancel...");
                    showFacebookSignInResult(false);
                }

                @Override
                public void onError(FacebookException exception) {

                    logMessage("FacebookCallback onError...");

                    // Any login error is shown to the user as a no-network toast.
                    showFacebookSignInResult(false);
                    FormatUtils.showToast(getApplicationContext(), getString(R.string.no_network_access), 2.0);
                }
            });
        }
    }

    /**
     * Marks Facebook as signed in first, posting the layout and IS_LOGGED_IN true, then builds the
     * User from the current token with provider id 2. The Graph "me" request fills name, email and
     * photo, and registration then runs on a worker thread as in saveUser. A registration failure
     * signs out and restarts Facebook setup. Needs a current token: callers check
     * isFacebookLoggedIn or run in the login success callback.
     */
    private void fetchFacebookUser()
    {
        updateSignInState(true, SignInProvider.FACEBOOK);

        final User user = new User();
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        user.setAccountId(accessToken.getUserId());
        user.setUserToken(accessToken.getToken());
        user.setSignInId(SignInProvider.FACEBOOK.getId());

        GraphRequest graphRequest = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        try {

                            // The photo URL is nested as picture → data → url; a response without
                            // an "email" key leaves the email unset.
                            if (object.has("picture")) {
                                JSONObject pictureJson = object.getJSONObject("picture");
                                JSONObject pictureData = pictureJson.getJSONObject("data");
                                String imageUrl = pictureData.getString("url");
                                user.setPhotoUrl(imageUrl);
                            }

                            if (object.has("name")) {
                                user.setFullName(object.getString("name"));
                            }

                            if (object.has("email")) {
                                user.setEmail(object.getString("email"));
                            }

                            Thread threadObj = new Thread(new Runnable(){
                                public void run() {

                                    downloadUserPhoto(user);
                                    prepareUser(user);

                                    if (mManager.registerCustomer(user)) {
                                        mManager.saveUserId(user.getAccountId());
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mFacebookStatusText.setText(getString(R.string.signed_in_fmt, user.getFullName()));
                                            }
                                        });
                                        if (!mIsFromSettings) {
                                            finishActivity();
                                        }
                                    } else {
                                        facebookSignOut();
                                        initFacebookSignIn();
                                    }
                                }
                            });
                            //start thread
                            threadObj.start();

                        } catch (JSONException e) {
                            // A malformed response is written to the database error log and no
                            // registration happens.
                            mUserStore.insertLog(MyLog.CreateErrorLog("[constructFacebookUserAndRegister] " + e.getMessage()));
                            e.printStackTrace();
                        }
                    }

                });

        Bundle parameters = new Bundle();
        // Limits the response to these four fields; the email field depends on the email
        // permission requested at login.
        parameters.putString("fields", "name,id,email,picture");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * Any non-null current token counts as signed in.
     */
    private boolean isFacebookLoggedIn()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Posts the Facebook signed-out layout, clears the stored id and settings flag, then drops the
     * SDK's current token.
     */
    private void facebookSignOut()
    {
        updateSignInState(false, SignInProvider.FACEBOOK);
        mManager.saveUserId("");
        mIsFromSettings = false;

        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The plain Twitter buttons go to onClick. An existing session is fetched at once; otherwise
     * the SDK button's callback fetches the user on success or signs out and restores the baseline
     * on failure.
     */
    private void setupTwitterSignIn()
    {
        mTwitterLoginButton.setOnClickListener(this);
        mTwitterLogoutButton.setOnClickListener(this);

        if (isTwitterLoggedIn()) {
            fetchTwitterUser();
        }

        mTwitterLoginButtonInternal.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSession) {

                logMessage("Twitter success...");

                fetchTwitterUser();
            }

            @Override
            public void failure(TwitterException e) {

                twitterSignOut();
                resetSignInUi();

                logMessage("Twitter failure...");
            }
        });
    }

    /**
     * Requires an active Twitter session: the token comes from it and the provider id is 3. The
     * verified account supplies id, photo URL, name and email before saveUser registers it.
     */
    private void fetchTwitterUser()
    {
        final User user = new User();
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        user.setUserToken(twitterSession.getAuthToken().token);
        user.setSignInId(SignInProvider.TWITTER.getId());

        TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(true, false, true).enqueue(new Callback<com.twitter.sdk.android.core.models.User>() {
            @Override
            public void success(Result<com.twitter.sdk.android.core.models.User> userResult) {

                logMessage("verifyCredentials success");

                final com.twitter.sdk.android.core.models.User twitterUser = userResult.data;
                logMessage("twitterUser: " + twitterUser);

                user.setAccountId(String.valueOf(twitterUser.id));
                user.setPhotoUrl(twitterUser.profileImageUrl);
                user.setFullName(twitterUser.name);
                // A missing email falls back to the display name; for example a user named "Ann"
                // without an email is stored with email "Ann".
                user.setEmail((twitterUser.email == null) ? twitterUser.name : twitterUser.email);

                saveUser(user);

                logMessage("*** twitterUser ***");
                logMessage("String.valueOf(twitterUser.id): " + String.valueOf(twitterUser.id));
                logMessage("twitterUser.profileImageUrl: " + twitterUser.profileImageUrl);
                logMessage("twitterUser.name: " + twitterUser.name);
                logMessage("twitterUser.location: " + twitterUser.location);
                logMessage("twitterUser.lang: " + twitterUser.lang);
                logMessage("twitterUser.email: " + twitterUser.email);
            }

            @Override
            public void failure(TwitterException exception) {
                logMessage("verifyCredentials failure...");
                exception.printStackTrace();
                // A failed credential check ends the session and returns to the baseline, so the
                // user can try again.
                twitterSignOut();
                resetSignInUi();
            }
        });
    }

    private boolean isTwitterLoggedIn()
    {
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return (twitterSession != null);
    }

    /**
     * Cookies and the session are cleared only when a session exists, but the stored id, settings
     * flag and Twitter signed-out layout are reset every time.
     */
    private void twitterSignOut()
    {
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (twitterSession != null) {
            clearCookies(getApplicationContext());
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
        mManager.saveUserId("");
        mIsFromSettings = false;
        updateSignInState(false, SignInProvider.TWITTER);
    }

    /**
     * Only logs, and logging is discarded, so a connection failure leaves the layout unchanged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        logMessage("onConnectionFailed:" + connectionResult);
    }

    /**
     * The value is an email of a locally stored account: its account id is saved and the activity
     * finishes with RESULT_OK without contacting any provider. A null value brings back the
     * proceed button.
     */
    public void setDialogValue(String value) {

        logMessage("setDialogValue...");

        if (value != null)
        {
            logMessage("setDialogValue > value : " + value);
            User user = mUserStore.getUserByEmail(value);
            mManager.saveUserId(user.getAccountId());
            finishActivity();
        }
        else
        {
            showNoLoginUi();
        }
    }

    /**
     * Only RC_SIGN_IN is read as a Google result, but every result is also passed to the Facebook
     * callback manager and the Twitter button, and each SDK picks out its own request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handling Google sign in result
        if (requestCode == RC_SIGN_IN) {

            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(googleSignInResult);
        }
        // Pass the result on to Facebook and Twitter
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        mTwitterLoginButtonInternal.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Handles only the Google and Twitter buttons; the Facebook button has its own listener.
        // Sign-in cases check the network before switching the layout.
        switch (v.getId()) {

            case R.id.google_login_button:
                if (!MainActivity.getInstance().isNetworkAvailable()) {
                    MainActivity.getInstance().showNetworkErrorSnackbar(this);
                    return;
                }
                showSigningInUi();
                startGoogleSignIn();
                break;

            case R.id.google_sign_out_button:
                // The layout is reset first; the asynchronous sign-out callback then updates the
                // Google state again.
                showGoogleSignOutUi();
                googleSignOut();
                break;

            case R.id.google_disconnect_button:
                showGoogleSignOutUi();
                googleDisconnect();
                break;

            case R.id.twitter_login_button:
                if (!MainActivity.getInstance().isNetworkAvailable()) {
                    MainActivity.getInstance().showNetworkErrorSnackbar(activity);
                    return;
                }
                showSigningInUi();
                // Clicking the hidden SDK button starts the Twitter login; its result reaches the
                // callback set in setupTwitterSignIn through onActivityResult.
                mTwitterLoginButtonInternal.performClick();
                break;

            case R.id.twitter_logout_button:
                resetSignInUi();
                twitterSignOut();
                break;
        }
    }


    /**
     * setContentView must come before any view lookup, the views must be bound before
     * resetSignInUi, and mUserStore must exist before hasStoredAccounts is read. initToolbar needs
     * the intent extra early, so it runs first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logMessage("onCreate...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity);

        initToolbar();

        //  Database helper associated with the context - the activity
        mUserStore = AppDatabaseHelper.getInstance(this);

        //  Set up the layout fields
        mAppBarLayout = (AppBarLayout) findViewById(R.id.sign_in_app_toolbar);
        mToolbar = (Toolbar) findViewById(R.id.sign_in_toolbar);

        mLocalPanel = (LinearLayout) findViewById(R.id.local_panel);
        mLocalTitleText = (TextView) findViewById(R.id.local_title_text);

        mGooglePanel = (LinearLayout) findViewById(R.id.google_panel);
        mGoogleStatusText = (TextView) findViewById(R.id.google_status);

        mFacebookPanel = (LinearLayout) findViewById(R.id.facebook_panel);
        mFacebookStatusText = (TextView) findViewById(R.id.facebook_status);

        mTwitterPanel = (LinearLayout) findViewById(R.id.twitter_panel);
        mTwitterStatusText = (TextView) findViewById(R.id.twitter_status);

        mButtonsPanel = (LinearLayout) findViewById(R.id.buttons_panel);

        mGoogleLoginButton = (SignInButton) findViewById(R.id.google_login_button);
        mFacebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        mTwitterLoginButtonInternal = (TwitterLoginButton) findViewById(R.id.twitter_login_button_internal);
        mTwitterLoginButton = (Button) findViewById(R.id.twitter_login_button);
        mTwitterLogoutButton = (Button) findViewById(R.id.twitter_logout_button);

        mGoogleSignOutButton = (Button) findViewById(R.id.google_sign_out_button);
        mGoogleDisconnectButton = (Button) findViewById(R.id.google_disconnect_button);

        mProceedWithoutLoginButton = (Button) findViewById(R.id.proceed_without_login_button);

        resetSignInUi();

        // Network state is read once here; the button handlers ask MainActivity again when
        // clicked.
        isNetworkAvailable = MainActivity.getInstance().isNetworkAvailable();
        hasStoredAccounts = !mUserStore.getUserEmails().isEmpty();
        if (!isNetworkAvailable) {
            MainActivity.getInstance().showNetworkErrorSnackbar(this);
        }

        // Offline with stored accounts, no provider is set up and only the stored-account dialog
        // is offered. Offline with no stored accounts still sets up the providers, so the silent
        // Google check runs and fails into the no-network toast.
        if (!isNetworkAvailable && hasStoredAccounts) {
            initNoNetworkSignIn();
        } else {
            initFacebookSignIn();
            setupGoogleSignIn();
            setupTwitterSignIn();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        logMessage("onPause...");
        // Dismiss the progress dialog
        if (progressDialog != null) {
            // Dismissing removes the dialog window while the activity is paused; showProgress
            // reuses the same object later.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        logMessage("onResume...");

        if (mIsFromSettings) {
            // The settings title is set only in settings mode, where initToolbar made the toolbar
            // the action bar.
            mToolbar.setTitle(getResources().getString(R.string.title_activity_settings));
        }
    }

    /**
     * When IS_LOGGED_IN is true and the screen is not opened from settings, the current user is
     * registered again and the activity finishes without any provider check. Otherwise the silent
     * Google check runs, and through handleSignInResult it also reports an existing Facebook or
     * Twitter sign-in.
     */
    @Override
    public void onStart() {
        super.onStart();

        logMessage("onStart...");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isSignedIn = sharedPreferences.getBoolean("IS_LOGGED_IN", false);
        if (isSignedIn && !mIsFromSettings) {
            //Stored credentials - ensure in state
            mManager.registerCustomer(mManager.getCurrentUser());
            finishActivity();
        } else {
            // Check if the user has already signed in (locally or remotely)
            checkGoogleSignIn();
        }
    }

    /**
     * Each provider's id is stored on the User as its sign-in id: Google 1, Facebook 2, Twitter 3.
     */
    private enum SignInProvider
    {
        NONE(0),
        GOOGLE(1),
        FACEBOOK(2),
        TWITTER(3);

        private final int id;

        SignInProvider(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }
    }

}
