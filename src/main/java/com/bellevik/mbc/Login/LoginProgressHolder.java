/*
 * Looks up the five views of the progress panel once, from whichever of the two accepted
 * activities hosts it. It exposes setters for the bar's maximum and progress, the count and
 * percent texts, and the message. showError and onLoggedIn both end a run: they hide the loading
 * view, the bar, the count and the percent, and leave only the message. Call setMax before
 * setProgress, because ProgressBar clamps progress to the current maximum. With the default
 * maximum of 100, setProgress(250) before setMax(500) shows 100, not 250.
 */
package com.bellevik.mbc.Login;

import africabet.zimbabwe.mbc.R;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevik.mbc.InitialSetup.InitialSetupActivity;

/**
 * Wraps the views of layout/login_progress_panel (betting history import progress).
 * All calls come on the main thread.
 */

public class LoginProgressHolder {
    private final TextView messageView;
    private final View loadingView;
    private final ProgressBar progressBar;
    private final TextView countView;
    private final TextView percentView;

    public LoginProgressHolder(LoginActivity activity) {
        // The cast is needed to pick the private Activity overload; without it, this(activity)
        // would resolve to this same constructor. Only these two activity types can host the
        // panel.
        this((Activity) activity);
    }

    public LoginProgressHolder(InitialSetupActivity activity) {
        this((Activity) activity);
    }

    /**
     * The activity must already have set a content view that contains the panel, or findViewById
     * returns null and later calls fail.
     */
    private LoginProgressHolder(Activity activity) {
        messageView = (TextView) activity.findViewById(R.id.progress_message);
        loadingView = activity.findViewById(R.id.progress_loading_view);
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
        countView = (TextView) activity.findViewById(R.id.progress_count);
        percentView = (TextView) activity.findViewById(R.id.progress_percent);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setMessage(int stringResId) {
        messageView.setText(stringResId);
    }

    public View getLoadingView() {
        return loadingView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public View getCountView() {
        return countView;
    }

    public View getPercentView() {
        return percentView;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setPercentText(String text) {
        percentView.setText(text);
    }

    public void setCountText(String text) {
        countView.setText(text);
    }

    // The betting history could not be read
    public void showError() {
        hideProgress();
        messageView.setText(R.string.server_error);
    }

    public void onLoggedIn() {
        hideProgress();
        messageView.setText(R.string.accounts_linked);
    }

    private void hideProgress() {
        // GONE, not INVISIBLE, so the hidden views take no space and the message stays in the
        // panel.
        loadingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        percentView.setVisibility(View.GONE);
    }
}
