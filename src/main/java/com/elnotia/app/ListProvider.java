package com.elnotia.app;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elnotia.przewodnikduchowy.R;

/**
 * The widget's list: one row with the gospel text that MyWidgetProvider handed over, as plain
 * text.
 */
public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
    /**
     * The widget shows at most one row, holding this text.
     */
    private Context context;
    private String ewangelia;

    public ListProvider(Context context, Intent intent, String ewangelia) {
        this.context = context;
        this.ewangelia = ewangelia;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // With no text the list has no rows, so getViewAt is not asked for a row and the null
        // never reaches Html.fromHtml.
        return ewangelia == null ? 0 : 1;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row);
        // The stored text is HTML, and the row shows it with the markup stripped.
        row.setTextViewText(R.id.tv_widget_ewangelia, Html.fromHtml(ewangelia).toString());
        // Fills the provider's pending intent template, so a tap on the row redraws the widget.
        row.setOnClickFillInIntent(R.id.tv_widget_ewangelia, new Intent());
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its own default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // With a single row, its position serves as a stable id.
        return true;
    }
}
