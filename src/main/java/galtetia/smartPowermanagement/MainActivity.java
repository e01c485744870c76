/*
 * Launch screen. onCreate starts the battery service, initializes ads, then handles the launch
 * intent. Intents that later reach the running instance go through onNewIntent to the same
 * handleIntent. handleIntent does three things: it rebroadcasts a stop-music action inside the
 * package, cancels the notice named by NOTIFICATION_ID, and opens an alert screen chosen by the
 * "action" extra. The fast-charge checkbox is refreshed from "bFastChargingMode" on every resume
 * and saved through SettingSaveTask.
 */
package galtetia.smartPowermanagement;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.ads.MobileAds;

import app.rendavel.SettingSaveTask;

/**
 * The launcher. Starts the battery service and routes the alerts that the service, its receivers,
 * the widget and the push notices send here to their screens.
 */
public class MainActivity extends Activity {

    /**
     * Serves both as the incoming intent action and as the action of the broadcast it triggers.
     */
    static final String STOP_MUSIC = "galtetia.smartPowermanagement.STOP_MUSIC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent service = new Intent(this, SmartBatteryManageService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a service started from the background must be started as a foreground
            // service.
            startForegroundService(service);
        } else {
            startService(service);
        }
        MobileAds.initialize(this, new AdInitCompleteListener(this));

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest alert, not the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CheckBox) findViewById(R.id.fastModeCheckBox)).setChecked(
                getSharedPreferences("rendaVel", MODE_PRIVATE).getBoolean("bFastChargingMode", false));
    }

    public void onFastModeClicked(View view) {
        // The checked state travels as the string "1" or "0".
        new SettingSaveTask(this, "bFastChargingMode").execute(new String[]{((CheckBox) view).isChecked() ? "1" : "0"});
    }

    public void onSettingsClicked(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void onHistoryClicked(View view) {
        startActivity(new Intent(this, NewHistoryChargeActivity.class));
    }

    public void onVersionClicked(View view) {
        startActivity(new Intent(this, AppVersionActivity.class));
    }

    private void handleIntent(Intent intent) {
        if (STOP_MUSIC.equals(intent.getAction())) {
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent(STOP_MUSIC).setPackage(getPackageName()));
        }

        // -1 means the intent names no notice to cancel.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", -1);
        if (notificationId != -1) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }

        String action = intent.getStringExtra("action");
        Class<?> screen = null;
        if ("fulled".equals(action) || "TRICKLE_FULL".equals(action) || "tts".equals(action)) {
            screen = SmartBatteryStatusActivity.class;
        } else if ("CautionTemperature".equals(action)) {
            screen = SmartBatteryTemperatureActivity.class;
        } else if ("dangerAlert".equals(action)) {
            screen = BatteryCautionAlertActivity.class;
        }
        if (screen != null) {
            // All extras are copied on, so the screen gets ratio, Temperature or batteryhs along
            // with action.
            startActivity(new Intent(this, screen).putExtras(intent));
        }
    }
}
