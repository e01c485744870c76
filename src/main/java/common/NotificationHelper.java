/*
 * Posts a high-priority notice whose tap brings MainActivity forward. Each public method picks a
 * channel and builds a title from string resources, then hands both to post. Temperature and
 * battery-health notices share one channel, so they share its settings. post derives one
 * clock-based number that serves as both the PendingIntent request code and the notice id. On API
 * 26 and up it creates the channel before building, and the notice removes itself when tapped.
 */
package common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import galtetia.smartPowermanagement.MainActivity;
import galtetia.smartPowermanagement.R;

/**
 * The notices that the alert screens post instead of sounding: charge complete, temperature and
 * battery health. A tap opens the app.
 */
public class NotificationHelper {

    public static void update(Context context) {
        post(context, "smt-ch-complete", context.getResources().getString(R.string.info_contents_txt_5));
    }

    public static void notifyTemperature(Context context, String temperature) {
        post(context, "smt-ch-danger-alert", context.getResources().getString(R.string.content_txt_67) + " | "
                + context.getResources().getString(R.string.cont_61) + " " + temperature);
    }

    /**
     * health holds a BatteryManager health code: overheat, over-voltage or cold.
     */
    public static void notifyBatteryHealth(Context context, int health) {
        // Any code that is neither overheat nor over-voltage, cold included, gets content_txt_66.
        int message = health == BatteryManager.BATTERY_HEALTH_OVERHEAT ? R.string.content_txt_64 : health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE ? R.string.content_txt_65 : R.string.content_txt_66;
        post(context, "smt-ch-danger-alert", context.getResources().getString(R.string.content_txt_67) + " | "
                + context.getResources().getString(message));
    }

    private static void post(Context context, String channelId, String title) {
        // The clock's last four digits, from 0 to 9999: 123456789 % 10000 = 6789. Two posts with
        // the same remainder share an id, so the later notice replaces the earlier one.
        int nowTime = (int) (System.currentTimeMillis() % 10000);
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the context need not be an Activity. CLEAR_TOP with
        // SINGLE_TOP reuses a running MainActivity, which then gets the intent through
        // onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // UPDATE_CURRENT swaps in the new intent when the request code repeats. FLAG_IMMUTABLE is
        // required for PendingIntents on recent Android versions.
        PendingIntent pi = PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager no = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist only from API 26. Creating one again with the same id is allowed, so
            // every post can make this call.
            no.createNotificationChannel(new NotificationChannel(channelId, context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH));
        }
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_REMINDER)
                .setSmallIcon(R.drawable.push_icon)
                .setContentIntent(pi)
                .build();
        // The notice id equals the request code, so notices posted at different moments usually
        // stack rather than replace one another.
        no.notify(nowTime, notification);
    }
}
