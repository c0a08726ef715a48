/*
 * Hands the widget host a new MyMatchesRemoteViewsFactory for each binding, passing the
 * application context and the intent that carries the widget id.
 */
package com.bellevik.mbc.AppWidget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyMatchesRemoteViewsService extends RemoteViewsService {

    @SuppressLint("LongLogTag")
    private void log(String message) {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        log("onGetViewFactory...");
        return new MyMatchesRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
