/*
 * Collects a username and password, checks them on the UI thread, and links the account in a
 * background task. attemptLogin clears old errors and validates both fields. On an error it
 * focuses the field in error; otherwise it resets and shows the progress panel and starts
 * LoginTask. The loginTask field doubles as a guard, so only one attempt runs at a time. LoginTask
 * asks the Manager to link the current user under the entered username. On success the activity
 * finishes with RESULT_OK; on failure the form comes back.
 */
package com.bellevik.mbc.Login;

import africabet.zimbabwe.mbc.R;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.User.User;

public class LoginActivity extends AppCompatActivity {

    private Manager manager;

    // UI references.
    private AutoCompleteTextView usernameField;
    private EditText passwordField;
    /**
     * showProgress toggles these two views as a pair, so exactly one of them is visible.
     */
    private View progressView;
    private View formView;
    /**
     * This is non-null while a link attempt runs, and attemptLogin returns early while it is set.
     * The task clears it when it finishes or is cancelled.
     */
    private LoginTask loginTask;

    private void log(String message) {
    }

    private void showProgress(final boolean show) {
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Puts the progress panel back in its first state (Manager changes it while importing)
    private void resetProgress() {
        // Builds a new holder over the activity's views on each call. It shows the indeterminate
        // loading view and hides the bar, count and percent views, so a retry starts showing only
        // the linking message.
        LoginProgressHolder h = new LoginProgressHolder(this);
        h.setMessage(R.string.login_progress_linking);
        h.getLoadingView().setVisibility(View.VISIBLE);
        h.getProgressBar().setIndeterminate(false);
        h.getProgressBar().setVisibility(View.GONE);
        h.getCountView().setVisibility(View.GONE);
        h.getPercentView().setVisibility(View.GONE);
    }

    /**
     * Attempts to link the account entered in the login form.
     * If there are form errors, the errors are presented and no actual
     * login attempt is made.
     */
    private void attemptLogin() {
        if (loginTask != null)
            return;

        // Reset errors.
        usernameField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        // The username check runs after the password check. When both fail, focusView is
        // overwritten and ends on the username field, which sits above the password field.
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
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
            // Show the progress panel, and kick off a background task to
            // perform the user login attempt.
            resetProgress();
            showProgress(true);
            loginTask = new LoginTask(username, password);
            loginTask.execute((Void) null);
        }
    }

    private boolean isValidUsername(String username) {
        // Accepts 4 to 19 characters: a 3-character name fails, and so does a 20-character one.
        return username.length() > 3 && username.length() < 20;
    }

    private boolean isValidPassword(String password) {
        // Uses the same 4 to 19 character range as usernames: "abcd" passes and "abc" does not.
        return password.length() > 3 && password.length() < 20;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate...");
        setContentView(R.layout.login_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.login_title);

        // Progress of the betting history import is shown through LoginProgressHolder
        manager = new Manager(this);

        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        // Set up the login form.
        usernameField = (AutoCompleteTextView) findViewById(R.id.username);

        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is what the Enter key of a hardware keyboard sends. Returning true
                // consumes the event so it is not handled again.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mSignInButton = (Button) findViewById(R.id.username_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String username;
        private final String password;

        LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread and sets the username directly on the shared current user
            // object. The Boolean returned by linkAccounts becomes the result passed to
            // onPostExecute.
            User user = manager.getCurrentUser();
            user.setUsername(username);

            return manager.linkAccounts(user, password, false);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // The guard is cleared first, so whatever the outcome, the user can start another
            // attempt.
            loginTask = null;

            // On success the holder reports the login and the caller receives RESULT_OK. On
            // failure the form shows again with the entered values still in place.
            if (result) {
                new LoginProgressHolder(LoginActivity.this).onLoggedIn();

                setResult(Activity.RESULT_OK);
                finish();
            } else {
                showProgress(false);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task calls onCancelled in place of onPostExecute, so the guard and the
            // form must also be restored here.
            loginTask = null;
            showProgress(false);
        }
    }
}
