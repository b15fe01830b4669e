/*
 * Home-screen widget receiver that, on each update, gives every placed widget the same layout
 * whose tap opens the settings screen; the other lifecycle callbacks only log.
 */
package com.evralio.app.optimizer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.evralio.app.optimizer.activity.SettingsActivity;
import com.evralio.app.optimizer.os8.lockscreen.R;

public class ScreenAppWidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d("LockerAppWidgetProvider", "onUpdate");
        // Each id gets its own RemoteViews built identically, so all instances look and behave the
        // same.
        for (int appWidgetId : appWidgetIds) {
            Log.d("LockerAppWidgetProvider", "updateAppWidget appWidgetId=" + appWidgetId);
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            // Request code 0 and an identical intent mean every widget resolves to one shared
            // PendingIntent, which launches SettingsActivity.
            views.setOnClickPendingIntent(R.id.widget_id, PendingIntent.getActivity(context, 0, new Intent(context, SettingsActivity.class), 0));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Nothing per-widget is stored here, so removal needs no cleanup.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("LockerAppWidgetProvider", "onDeleted");
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("LockerAppWidgetProvider", "onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        Log.d("LockerAppWidgetProvider", "onDisabled");
    }
}
