/*
 * Starts SmartBatteryManageService on every broadcast, through startForegroundService from Android
 * O (API 26) and startService before. Unlike the alarm receiver it doesn't check first whether the
 * service runs; exceptions are printed.
 */
package galtetia.smartPowermanagement.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galtetia.smartPowermanagement.SmartBatteryManageService;

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SmartBatteryManageService.class));
            }
            else context.startService(new Intent(context, SmartBatteryManageService.class));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
