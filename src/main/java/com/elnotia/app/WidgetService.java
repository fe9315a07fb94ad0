/*
 * Hands each widget list request a ListProvider built from the application context, the request
 * intent and its ewangeliaWidget text.
 */
package com.elnotia.app;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        String nowaliturgia = intent.getStringExtra("ewangeliaWidget");
        return new ListProvider(this.getApplicationContext(),
                intent, nowaliturgia);
    }
}
