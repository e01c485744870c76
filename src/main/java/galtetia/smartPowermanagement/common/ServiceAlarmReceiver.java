/*
 * On each broadcast, checks whether SmartBatteryManageService is among the running services and
 * starts it only if it is missing, using startForegroundService from Android O onward. The check
 * compares the full class name as a fixed string, so moving or renaming that service would make it
 * always look stopped. Errors while checking count as not running; errors while starting are
 * printed and dropped.
 */
package galtetia.smartPowermanagement.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import galtetia.smartPowermanagement.SmartBatteryManageService;

public class ServiceAlarmReceiver extends BroadcastReceiver {
    public ServiceAlarmReceiver() {
    }

    /**
     * Returns false on any exception, so a failed query makes onReceive try to start the service.
     */
    public boolean isServiceRunning(Context cont) {
        ActivityManager manager = null;
        try {
            manager = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("galtetia.smartPowermanagement.SmartBatteryManageService".equals(service.service.getClassName()))
                    return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isService = false;
        Log.d("ddolcat", "############## AlarmReceiver 호출");
        try {
            isService = isServiceRunning(context);
            if(!isService) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, SmartBatteryManageService.class));
                }
                else context.startService(new Intent(context, SmartBatteryManageService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
