/*
 * Hosts the app's preference screen in a fragment and records in a static flag whether something
 * relevant changed. The fragment handles three cases: the account row opens sign-in, the unlink
 * row unlinks the current user, and a change to a notification switch re-registers notification
 * preferences with the Manager. Each of these sets settingsChanged. The flag is a static field, so
 * it outlives this activity and is read or reset through the static accessors.
 */
package com.bellevik.mbc.Settings;

import africabet.zimbabwe.mbc.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bellevik.mbc.Manager;
import com.bellevik.mbc.SignIn.SignInActivity;

/**
 * Preferences of the app. Finishes with RESULT_CANCELED (back or Up), which MainActivity expects.
 */

public class SettingsActivity extends AppCompatActivity {

    /**
     * Shared across the process: the value survives this activity finishing and being recreated.
     */
    private static boolean settingsChanged = false;

    public static boolean isSettingsChanged() {
        return settingsChanged;
    }

    public static void setSettingsChanged(boolean settingsChanged) {
        SettingsActivity.settingsChanged = settingsChanged;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_settings);

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores it, so it is not built a second time.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settingsContainer, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            findPreference("account").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    intent.putExtra("isFromSettings", true);
                    startActivity(intent);
                    // The flag is set as soon as sign-in opens, whether or not the user then signs
                    // in.
                    setSettingsChanged(true);
                    return true;
                }
            });

            final Preference unlinkPreference = findPreference("unlink_account");
            // The row is enabled only when isLoggedIn() returns 1. onResume repeats this check
            // because sign-in from the account row happens in another activity.
            unlinkPreference.setEnabled(Manager.getInstance().getCurrentUser().isLoggedIn() == 1);
            unlinkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // This runs on the main thread inside the click listener. The row is disabled
                    // and the flag set only when unlinkAccounts returns true.
                    if (Manager.getInstance().unlinkAccounts(Manager.getInstance().getCurrentUser())) {
                        unlinkPreference.setEnabled(false);
                        setSettingsChanged(true);
                    }
                    return true;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            findPreference("unlink_account").setEnabled(Manager.getInstance().getCurrentUser().isLoggedIn() == 1);
            // The listener is registered only between onResume and onPause, so changes made while
            // the fragment is paused are not seen here.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        // The notification switches are sent to the service; ringtone and vibrate stay on the device
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A key such as "notifications_new_message_vibrate" starts with both prefixes and is
            // skipped. Any other "notifications_" key triggers re-registration.
            if (key.startsWith("notifications_") && !key.startsWith("notifications_new_message_")) {
                Manager.getInstance().registerNotificationPreferences();
                setSettingsChanged(true);
            }
        }
    }
}
