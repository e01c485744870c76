/*
 * On each broadcast, clears the stored "fullStartDt" value and sets "nIsAlarm" to "1" through
 * SettingSaveTask, then stores action TRICKLE_FULL with the received ratio and brings MainActivity
 * to the user. Above API 28 that happens through a high-priority full-screen notification; on
 * older versions the activity is started directly. Both paths pass the ratio and the action as
 * extras. If the first save throws, the catch still sets the alarm flag and shows the alert.
 */
package galtetia.smartPowermanagement.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import galtetia.smartPowermanagement.MainActivity;
import galtetia.smartPowermanagement.R;

import app.rendavel.SettingSaveTask;

public class BlueCounterDownReceiver extends BroadcastReceiver {
    private void showNotification(Context context, int ratio) {
        // Saved with commit so the values are on disk before the alert is raised.
        context.getSharedPreferences("rendaVel",  Context.MODE_PRIVATE).edit().putString("action", "TRICKLE_FULL").putInt("ratio", ratio).commit();

// 호환성 버전
        NotificationManager notificationManager;
        String CHANNEL_ID = "channel-complete";
        if (Build.VERSION.SDK_INT > 28) {
            // Milliseconds modulo 10000 gives an id from 0 to 9999, e.g. a clock ending in 123456
            // yields 3456; it serves as both the notification id and the request code, so alerts
            // at times differing by a multiple of 10 seconds share an id and the newer replaces
            // the older.
            int random = (int) (System.currentTimeMillis() % 10000);
            PendingIntent contentPendingIntent = null;
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("ratio", ratio);
            intent.putExtra("action", "TRICKLE_FULL");
            intent.putExtra("NOTIFICATION_ID", random);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top, and NEW_TASK is
            // needed to start an activity from a receiver's context.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            contentPendingIntent = PendingIntent.getActivity(context, random, intent, flags);

            String channelName = context.getResources().getString(R.string.cont_44);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists doesn't change its importance, so later
            // runs keep the first settings.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);


            // The content pending intent is used only as a full-screen intent, which can open
            // MainActivity directly while the screen is off or locked.
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(context.getResources().getString(R.string.info_contents_txt_5))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setSmallIcon(R.drawable.push_icon)
                    .setFullScreenIntent(contentPendingIntent, true)
                    .build();

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(random, notification);
        } else {

            // Before API 29 the activity is opened directly, with no notification.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("ratio", ratio);
            intent.putExtra("action", "TRICKLE_FULL");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void setAlarmFlag(Context context, SharedPreferences pref) {
        // 알람이 울렸다니까 다시 알람 얼랏 플래그를 예약으로 설정
        SettingSaveTask task = new SettingSaveTask(context, "nIsAlarm");
        // Passes "1" for "nIsAlarm"; the pref argument plays no part.
        task.execute(new String[]{"1"});
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences("rendaVel",  Context.MODE_PRIVATE);

        try {
            SettingSaveTask task = new SettingSaveTask(context, "fullStartDt");
            task.execute(new String[]{""});

            setAlarmFlag(context, pref);
            // A broadcast without a "ratio" extra is treated as 100.
            showNotification(context, intent.getIntExtra("ratio", 100));
        }
        catch (Exception e) {
            setAlarmFlag(context, pref);
            showNotification(context, intent.getIntExtra("ratio", 100));
        }
    }
}
