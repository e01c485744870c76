/*
 * After boot, starts SmartBatteryManageService and arms a one-time alarm that later fires
 * ServiceAlarmReceiver. Exact alarms are used where the platform allows them. On API 31 and above
 * without exact-alarm permission, an inexact window is used instead. Errors inside the try blocks
 * are logged or ignored.
 */
package galtetia.smartPowermanagement;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import galtetia.smartPowermanagement.common.ServiceAlarmReceiver;

public class BootStart extends BroadcastReceiver {
    private void scheduleServiceAlarm(Context context) {
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, ServiceAlarmReceiver.class);
            // A fixed request code with FLAG_UPDATE_CURRENT means each call replaces the same
            // pending alarm rather than adding another.
            final int SERVICE_ALARM_CODE = 2014;
            PendingIntent sender;

            if(Build.VERSION.SDK_INT >= 31) {
                sender = PendingIntent.getBroadcast(context, SERVICE_ALARM_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                sender = PendingIntent.getBroadcast(context, SERVICE_ALARM_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            final long firstTime = System.currentTimeMillis();
            // After 30 minutes
            final long serviceCheckInterval = 1000 * 60 * 30;

            if(Build.VERSION.SDK_INT >= 31) {
                if (alarm.canScheduleExactAlarms()) {
                    alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime + serviceCheckInterval, sender);
                } else {
                    // 밀리초 단위
                    final long moreInterval = 1000 * 60 * 60;
                    // Without exact-alarm permission, the alarm may fire anywhere from now to one
                    // hour (3,600,000 ms) later.
                    alarm.setWindow(AlarmManager.RTC_WAKEUP, firstTime, moreInterval, sender);
                }
            } else if (alarm != null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime + serviceCheckInterval, sender);
                } else {
                    alarm.setExact(AlarmManager.RTC_WAKEUP, firstTime + serviceCheckInterval, sender);
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            try {
                if(Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(new Intent(context, SmartBatteryManageService.class));
                } else {
                    context.startService(new Intent(context, SmartBatteryManageService.class));
                }

                // Runs only after the service start returns; if that start throws, no alarm is
                // scheduled.
                scheduleServiceAlarm(context);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
