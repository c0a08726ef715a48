/*
 * Configures a newly placed widget. It takes the widget id from the launching intent and lets the
 * user pick a theme with one of two buttons. The chosen theme is stored under the widget id, with
 * a "<id>_selected" flag beside it. The screen then returns OK with the id and broadcasts an
 * update to MyMatchesAppWidgetProvider so the widget is first drawn with that choice.
 */
package com.bellevik.mbc.AppWidget;

import africabet.zimbabwe.mbc.R;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class AppWidgetConfigureActivity extends AppCompatActivity {

    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a cancelled result set first, backing out or the early finish below makes the host
        // drop the widget instead of adding it.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.app_widget_configure_activity);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The theme comes from the clicked button's view tag; the provider and factory
                    // treat any value other than "TRANSPARENT" as the normal layout.
                    String theme = (String) view.getTag();
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(String.valueOf(widgetId), theme);
                    // Without this flag, the provider's onUpdate skips the widget and never draws
                    // it.
                    editor.putBoolean(String.valueOf(widgetId) + "_selected", true);
                    editor.apply();

                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    setResult(RESULT_OK, resultValue);

                    // The host does not call onUpdate for a widget added through a configure
                    // activity, so the first draw is triggered by this explicit broadcast.
                    Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), MyMatchesAppWidgetProvider.class);
                    update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                    sendBroadcast(update);

                    finish();
                }
            };

            findViewById(R.id.btnTransparent).setOnClickListener(clickListener);
            findViewById(R.id.btnNormal).setOnClickListener(clickListener);
        }
    }
}
