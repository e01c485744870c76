/*
 * Home-screen widget provider that draws each widget with two tap targets and keeps
 * SmartBatteryManageService running. Every broadcast it receives marks the widget active in
 * preferences and starts the service if it is not found running. The custom REFRESH action also
 * redraws all widgets of this provider. updateWidget builds the RemoteViews: the refresh button
 * sends REFRESH back to this class, and tapping the layout opens MainActivity.
 */
package galtetia.smartPowermanagement;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

public class BatteryWidget extends AppWidgetProvider {
    /**
     * From API 33 a foreground start is tried only when notifications are enabled. From API 26 a
     * foreground start is used, and older versions use a plain start. Any failure is swallowed.
     */
    private void startServiceIfNeeded(final Context context) {
        try {
            if (!isServiceRunning(context)) {
                if (Build.VERSION.SDK_INT >= 33) {
                    final NotificationManagerCompat mNotification = NotificationManagerCompat.from(context);
                    if (mNotification.areNotificationsEnabled()) {
                        context.startForegroundService(new Intent(context, SmartBatteryManageService.class));
                    }
                } else if(Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(new Intent(context, SmartBatteryManageService.class));
                } else {
                    context.startService(new Intent(context, SmartBatteryManageService.class));
                }
            }
        } catch (Exception ex) {

        }
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.smart_battery_widget);
        Intent updateIntent = new Intent(context, BatteryWidget.class);
        updateIntent.setAction("galtetia.smartpowermanagement.REFRESH");
        PendingIntent pendingIntent;

        // Using appWidgetId as the request code gives each widget its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite another widget's. API 31 and above require an
        // explicit mutability flag.
        if(Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        views.setOnClickPendingIntent(R.id.refresh_widget, pendingIntent);

        Intent startMainIntent = new Intent(context, MainActivity.class);

        if(Build.VERSION.SDK_INT >= 31) {
            // One fixed request code serves every widget, since the target intent is the same for
            // all of them.
            pendingIntent = PendingIntent.getActivity(context, 120, startMainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); // request code
        } else {
            pendingIntent = PendingIntent.getActivity(context, 120, startMainIntent, PendingIntent.FLAG_UPDATE_CURRENT); // request code
        }

        views.setOnClickPendingIntent(R.id.battery_widget_layout, pendingIntent); // widget click area is the layout id provided above

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public boolean isServiceRunning(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches by the service's full class name; any lookup error counts as not running,
            // which leads to another start attempt.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("galtetia.smartPowermanagement.SmartBatteryManageService".equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void setWidgetActive(Context ctx, boolean isWidgetActive) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("ibw", isWidgetActive);
        editor.apply();
    }

    @Override public void onDeleted(Context context, int[] appWidgetIds) {
        setWidgetActive(context, false);
        super.onDeleted(context, appWidgetIds);
    }

    @Override public void onDisabled(Context context) {
        setWidgetActive(context, false);
    }

    @Override public void onEnabled(Context context) {}

    @Override public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, BatteryWidget.class);
        int[] id = mgr.getAppWidgetIds(cn);
        // This runs before super.onReceive, so for delete and disable broadcasts the callbacks
        // reached through it set the flag back to false afterwards.
        setWidgetActive(context, true);
        startServiceIfNeeded(context);

        if (action != null && action.equals("galtetia.smartpowermanagement.REFRESH")) {
            startServiceIfNeeded(context);
            // Redraws all widget ids of this provider, not only the one tapped.
            onUpdate(context, mgr, id);
        }

        super.onReceive(context, intent);
    }

    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
