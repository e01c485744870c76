/*
 * Keeps a home-screen battery widget current. onStartCommand registers batteryReceiver for
 * ACTION_BATTERY_CHANGED. Each broadcast is turned into a percentage, a text label and ten
 * coloured gauge bars in a fresh RemoteViews, which replaces the view of every BatteryWidget
 * instance. updateBars chooses the bar images in ten-percent bands: fillRedBars, fillYellowBars or
 * fillGreenBars colours the low bars, and the bars above the level are then set to the empty
 * image. From API 26 the service runs in the foreground, and onDestroy unregisters the receiver.
 */
package galtetia.smartPowermanagement.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import galtetia.smartPowermanagement.BatteryWidget;
import galtetia.smartPowermanagement.R;

public class ServiceForBatteryWidget extends Service {
    public ServiceForBatteryWidget() {
    }

    /**
     * Colours bars 1 to 4 red. Callers then set the bars above the level to empty, which can
     * overwrite some of these four.
     */
    private void fillRedBars(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_red_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_red_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_red_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_red_xml);
    }

    /**
     * Each branch sets all ten bars, lighting percentage / 10 + 1 bars below 90 and all ten from
     * 90 up. Example: 45 takes the < 50 branch, fills bars 1 to 7 yellow, then empties bars 6 to
     * 10, leaving 5 yellow bars. Bands: below 40 is red, 40 to 69 is yellow, and 70 and up is
     * green.
     */
    private void updateBars(RemoteViews views, int nPercentage) {
        try {
            // Below 10, only bar 1 stays red, because bars 2 to 4 are emptied right after
            // fillRedBars. Negative values land here too.
            if (nPercentage < 10) {
                fillRedBars(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_empty_xml);
            } else if (nPercentage < 20) {
                fillRedBars(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
            } else if (nPercentage < 30) {
                fillRedBars(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);

            } else if (nPercentage < 40) {
                fillRedBars(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
            } else if (nPercentage < 50) {
                // 30 ~ 40% 초과
                fillYellowBars(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);

            } else if (nPercentage < 60) {
                // 40 ~ 50% 초과
                fillYellowBars(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);

            } else if (nPercentage < 70) {
                // 50 ~ 60% 초과
                fillYellowBars(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);

            } else if (nPercentage < 80) {
                // 60 ~ 70% 초과
                fillGreenBars(views);

                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);

            } else if (nPercentage < 90) {
                // 80 to 89: every bar is green except bar 10.
                fillGreenBars(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);

            } else if ((nPercentage < 95) || (nPercentage >= 95)) {
                fillGreenBars(views);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours bars 1 to 7 yellow. Callers then empty the bars from 6, 7 or 8 upward, depending on
     * the band.
     */
    private void fillYellowBars(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_yellow_xml);
    }

    /**
     * Colours all ten bars green. For levels below 90, callers then empty bar 10, or bars 9 and
     * 10.
     */
    private void fillGreenBars(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_green_xml);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 the service is put in the foreground so the background execution limits do
        // not stop it; 1 is the notification id, posted on the battery bar's channel.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("smt_ch_bar", getResources().getString(R.string.content_txt_43), NotificationManager.IMPORTANCE_NONE));
            // The channel has IMPORTANCE_NONE, so the notification that startForeground requires
            // goes to a channel whose notifications are not shown.
            startForeground(1,
                    new Notification.Builder(this, "smt_ch_bar").setSmallIcon(R.drawable.push_icon).build());
        }
    }

    /**
     * Created together with the service, but only registered in onStartCommand and unregistered in
     * onDestroy.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so this check passes for every intent that is
            // delivered.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                // If the extras are missing, scale defaults to 100 and level to 0, which gives 0%.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                // Multiplying before dividing keeps integer precision: level 57 of scale 100 gives
                // 57, level 150 of scale 200 gives 75, and level 1 of scale 3 gives 33.
                int percentage = level * 100 / scale;

                // A fresh RemoteViews is built each time, so the text and every bar must be set
                // again below.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_widget);
                remoteViews.setTextViewText(R.id.widget_ratioTxt, String.valueOf(percentage) + "%");

                updateBars(remoteViews, percentage);

                // updateAppWidget with a ComponentName replaces the views of all widget instances
                // of BatteryWidget.
                ComponentName watchWidget = new ComponentName(context, BatteryWidget.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ServiceForBatteryWidget.this);
                appWidgetManager.updateAppWidget(watchWidget, remoteViews);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, for example if onStartCommand never ran; that exception is ignored here.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the widget updates without waiting for a change.
        registerReceiver(batteryReceiver, intentFilter);
        // After the system kills the service, START_STICKY has it recreated and onStartCommand
        // called again with a null intent. This method does not read the intent, so the receiver
        // is simply registered again.
        return START_STICKY;
    }
}
