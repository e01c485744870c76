/*
 * Covers the broadcast and widget entry points that bring the battery service up, and the
 * game-mode overlay service. Each test sends a broadcast or builds a service and idles the main
 * looper so the receivers run. It then reads what the application shadow recorded: started
 * services, scheduled alarms, started activities and stopped services. The shared "rendaVel"
 * preferences carry the game-mode flag between the test and the overlay.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import galtetia.smartPowermanagement.common.AlwaysTopServiceTouch;
import galtetia.smartPowermanagement.common.ServiceAlarmReceiver;
import galtetia.smartPowermanagement.common.ServiceForBatteryWidget;

@RunWith(RobolectricTestRunner.class)
public class ReceiversAndWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest unread started service from the application shadow, so each call consumes
     * one entry.
     */
    private String nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void bootStartsTheServiceAndSchedulesTheWatchdogThatRestartsIt() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SmartBatteryManageService.class.getName(), nextStartedService());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to the intent it will fire, which must target the
        // alarm receiver.
        Intent watchdog = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ServiceAlarmReceiver.class.getName(), watchdog.getComponent().getClassName());

        // Clears the start recorded at boot so the next assertion can only see the start made by
        // the alarm receiver.
        shadowOf(app).clearStartedServices();
        new ServiceAlarmReceiver().onReceive(app, watchdog);
        assertEquals(SmartBatteryManageService.class.getName(), nextStartedService());
    }

    @Test
    public void widgetRefreshStartsTheServiceAndItsTapOpensTheApp() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates a widget instance so that getViewFor below has a view tree built from this
        // layout.
        int id = widgets.createWidget(BatteryWidget.class, R.layout.smart_battery_widget);

        // The explicit component plus the custom refresh action reaches only the widget provider.
        app.sendBroadcast(new Intent(app, BatteryWidget.class).setAction("galtetia.smartpowermanagement.REFRESH"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SmartBatteryManageService.class.getName(), nextStartedService());

        // Clicking the widget root fires its PendingIntent, which must open the main screen.
        widgets.getViewFor(id).findViewById(R.id.battery_widget_layout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // On Android 8 and later a notification needs its channel registered with the manager, so
        // the channel of the widget service's foreground notice must exist.
        Notification notice = shadowOf(Robolectric.buildService(ServiceForBatteryWidget.class).create().get()).getLastForegroundNotification();
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notice.getChannelId()));
    }

    @Test
    public void gameModeOverlayShowsAndItsStopControlEndsGameMode() {
        // The overlay service sees this flag set to true, and its stop control is expected to
        // clear it.
        app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).edit().putBoolean("nGameMode", true).commit();
        Robolectric.buildService(AlwaysTopServiceTouch.class).create();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is the first view added to the window manager, and its window type must be
        // the application overlay type.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);

        overlay.findViewById(R.id.linearLayout4).performClick();
        assertFalse(app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).getBoolean("nGameMode", true));
        assertEquals(AlwaysTopServiceTouch.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
