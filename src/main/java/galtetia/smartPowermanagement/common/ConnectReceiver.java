/*
 * Starts SmartBatteryManageService on every broadcast it receives, as a foreground service from
 * Android O (API 26) and as a plain service before; any failure to start is silently ignored.
 */
package galtetia.smartPowermanagement.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galtetia.smartPowermanagement.SmartBatteryManageService;

public class ConnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SmartBatteryManageService.class));
            }
            else context.startService(new Intent(context, SmartBatteryManageService.class));
        }
        catch (Exception e) {
            // PASS
        }
    }
}
