/*
 * Last wizard step: the user can link an account with a username and password, or tap Finish to
 * save the selections directly. attemptLogin validates the input locally; if it is valid, a
 * LoginTask calls linkAccounts on a Manager built from the activity, while the form fades to a
 * spinner and touches are blocked. On success the logged-in view replaces the form and the
 * activity's close button is disabled. loginTask also guards against overlap: it is non-null from
 * the start of an attempt until its result or cancellation.
 */
package com.bellevik.mbc.InitialSetup;

import africabet.zimbabwe.mbc.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevik.mbc.Login.LoginProgressHolder;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.User.User;

public class LinkAccountFragment extends BaseSetupFragment {

    /**
     * A separate Manager built from the activity in onCreateView, distinct from the inherited
     * shared manager; it supplies the current user and performs the link.
     */
    private Manager linkingManager;

    // UI references.
    private AutoCompleteTextView usernameField;
    private EditText passwordField;
    private View progressView;
    private View formView ;
    private RelativeLayout loggedInView;
    /**
     * Non-null while a login runs; attemptLogin returns early in that case.
     */
    private LoginTask loginTask;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Fade between the login form and the progress spinner.
        int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set both before and at the end of each fade, so the final state holds once
        // the animation completes.
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        formView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Attempts to sign in with the account entered in the login form.
     * If there are form errors, the errors are presented and no actual
     * login attempt is made.
     */
    private void attemptLogin() {
        // Prevents a second login while one is in flight.
        if (loginTask != null)
            return;

        // Reset errors.
        usernameField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        // Errors are gathered before acting. The username is checked after the password, so its
        // field gets focus when both fail; e.g. password "ab" with an empty username sets both
        // errors and focuses the username.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            // An empty password skips this check and is passed on to the task.
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            usernameField.setError(getString(R.string.error_field_required));
            focusView = usernameField;
            cancel = true;
        } else if (!isValidUsername(username)) {
            usernameField.setError(getString(R.string.error_invalid_username));
            focusView = usernameField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // Stored before execute so the guard above sees the running task.
            loginTask = new LoginTask(username, password);
            loginTask.execute((Void) null);
        }
    }

    private boolean isValidUsername(String username) {
        // Accepts lengths 4 through 19; "abc" (3) and any 20-character value fail.
        return username.length() > 3 && username.length() < 20;
    }

    private boolean isValidPassword(String password) {
        // Same bounds as the username: 4 through 19 characters.
        return password.length() > 3 && password.length() < 20;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created before the view is inflated because the login-state check below and LoginTask
        // both use it.
        linkingManager = new Manager(activity);
        View v = inflater.inflate(R.layout.initial_setup_link_account, container, false);

        formView = v.findViewById(R.id.login_form);
        progressView = v.findViewById(R.id.login_progress);
        loggedInView = (RelativeLayout)v.findViewById(R.id.loggedInView);

        Button backBtn = (Button)v.findViewById(R.id.buttonBack);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.switchStep(InitialSetupActivity.SetupStep.LINK_ACCOUNT, InitialSetupActivity.SetupStep.TEAM);
            }
        });

        Button finishBtn = (Button)v.findViewById(R.id.buttonFinish);
        finishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logMessage("buttonFinish click...");
                saveSelections();
            }
        });

        // Set up the login form.
        usernameField = (AutoCompleteTextView)v.findViewById(R.id.username);

        passwordField = (EditText) v.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Starts a login on the form's login action or on a hardware Enter key, which
                // arrives as IME_NULL.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mSignInButton = (Button) v.findViewById(R.id.username_sign_in_button);
        // The sign-in button is optional in the layout, hence the null check.
        if (mSignInButton != null) {
            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptLogin();
                }
            });
        }

        // A value of 1 hides the form and shows the logged-in view; any other value shows the
        // form.
        if (linkingManager.getCurrentUser().isLoggedIn() == 1) {
            formView.setVisibility(View.GONE);
            loggedInView.setVisibility(View.VISIBLE);
        } else {
            formView.setVisibility(View.VISIBLE);
            loggedInView.setVisibility(View.GONE);
        }

        return v;
    }

    private class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String username;
        private final String password;

        LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // Touches stay blocked until onLoginResult sets the flag back to true.
            activity.touchEnabled = false;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Sets the entered username on the current user object itself before linking; the
            // password is passed separately.
            User user = linkingManager.getCurrentUser();
            user.setUsername(username);

            return linkingManager.linkAccounts(user, password, false);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            onLoginResult(result);
        }

        protected void onLoginResult(final Boolean result) {
            // Cleared first so another attempt is allowed whatever the result.
            loginTask = null;
            showProgress(false);

            if (result) {
                // On a false result nothing in this block runs, and the form reappears once the
                // spinner hides.
                new LoginProgressHolder(activity).onLoggedIn();

                loggedInView.setVisibility(View.VISIBLE);
                formView.setVisibility(View.GONE);
                activity.disableCloseButton();
            }

            activity.touchEnabled = true;
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Toggle the soft keyboard if the input method is active.
            if (imm != null && imm.isActive())
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }

        @Override
        protected void onCancelled() {
            // Clears the guard and hides the spinner so the form can be used again.
            loginTask = null;
            showProgress(false);
        }
    }
}
