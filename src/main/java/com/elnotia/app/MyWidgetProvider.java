/*
 * Fills every home-screen widget of this provider with the liturgy day's title and a list backed
 * by WidgetService. The date comes from MySingleton, so the singleton and its database must be
 * initialised before an update arrives. Rows are read for that date; the last row's title is
 * shown, and the first row's gospel text is passed to the list factory through the intent.
 */
package com.elnotia.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.elnotia.przewodnikduchowy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MyWidgetProvider extends AppWidgetProvider {
    private static final String ACTION_CLICK = "ACTION_CLICK";
    private String[] pierwsze;
    private String[] psalm;
    private String[] drugie;
    private String[] ewangelia;
    private String[] rozwazanie;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)  {
        String title = "";
        try {
            ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);
            // Updates all widgets of this provider, not only the ids passed in.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            // pobierz dzien koscielny i ewangelie
            long timeToDo = MySingleton.getInstance().pobierzDataLiturgi();
            // Formats the chosen or current liturgy date as yyyy/MM/dd to select that day's rows.
            SimpleDateFormat dateFormatInit2 = new SimpleDateFormat("yyyy/MM/dd");
            String currLiturgiaDate = dateFormatInit2.format(new Date(timeToDo));
            ArrayList<HashMap<String, String>> liturgia = MySingleton.getInstance().getBaza().pobierzLiturgieWidget(currLiturgiaDate);

            if (liturgia != null && liturgia.size() > 0) {
                pierwsze = new String[liturgia.size()];
                psalm = new String[liturgia.size()];
                drugie = new String[liturgia.size()];
                ewangelia = new String[liturgia.size()];
                rozwazanie = new String[liturgia.size()];

                int i = 0;
                // title ends up as the data_koscielna of the last row; only the gospel array is
                // filled here.
                for (HashMap<String, String> l : liturgia) {
                    ewangelia[i] = l.get("ewangelia");
                    title = l.get("data_koscielna");
                    i++;
                }
            }
            // Perform this loop procedure for each App Widget that belongs to this provider
            for (int appWidgetId : allWidgetIds) {
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

                Intent intent = new Intent(context, WidgetService.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Only the first row's gospel is sent to the factory.
                intent.putExtra("ewangeliaWidget", ewangelia[0]);
                // Extras are ignored when intents are compared. Putting the whole intent into its
                // data URI makes each widget id's intent distinct, which keeps the system from
                // sharing one list factory between widgets.
                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

                rv.setRemoteAdapter(appWidgetId, R.id.widgetListView, intent);
                rv.setEmptyView(R.id.widgetListView, R.id.emptyView);
                rv.setTextViewText(R.id.group_title_widget, title);

                // Creates PendingIntent from which the RemoteViewsFactory
                // will fill in the shared elements.
                Intent clickIntent = new Intent(context, MyWidgetProvider.class);
                // A click on a list item broadcasts an update back to this provider with the ids,
                // which runs onUpdate again.
                clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent whose extras
                // are replaced on each update.
                PendingIntent intentTemplate = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setPendingIntentTemplate(R.id.widgetListView, intentTemplate);

                appWidgetManager.updateAppWidget(appWidgetId, rv);
            }
        } catch (Exception e) {
            // Any failure is only recorded as the singleton's message. Widgets the loop has not
            // reached yet keep their previous content.
            MySingleton.getInstance().setMess(e.getMessage());
        }
    }

}
