/*
 * Robolectric tests of the alert screens. Most tests build MainActivity with an alert intent, then
 * build the activity it started, which is how a tapped notice reaches a screen. Each test then
 * checks the screen's views. The plug-in popup is built directly and must close itself.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen that MainActivity routes the alert intent to, as the service's notice does. */
    private Activity openFromMain(Intent alert) {
        // setup() runs create, start and resume, so handleIntent has already started the routed
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, alert).setup().get();
        // Started services are tracked apart from activities, so this returns the routed screen.
        // It is null when no action matched, and loadClass then fails.
        Intent screen = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(loadClass(screen), screen).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent screen) {
        try {
            // The screen is loaded by the class name in the intent's component.
            return (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fullStatusScreenShowsTheLevelAndSoundThenStopsTheServiceSound() {
        // The stored action, level and alarm flag match the intent. The checks below expect the
        // screen to clear the stored action and send STOP_MUSIC.
        app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).edit()
                .putString("action", "fulled").putInt("ratio", 100).putBoolean("nIsAlarm", true).commit();
        Activity status = openFromMain(new Intent().putExtra("action", "fulled").putExtra("ratio", 100));

        assertEquals("100%", text(status, R.id.ratioTxt));
        assertEquals(View.VISIBLE, status.findViewById(R.id.musicLayout).getVisibility());
        assertEquals(app.getString(R.string.content_txt_50), text(status, R.id.musicTxt));
        // The default "x" tells a cleared empty value apart from a missing key.
        assertEquals("", app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).getString("action", "x"));
        // STOP_MUSIC must be the first broadcast the app sent.
        assertEquals(MainActivity.STOP_MUSIC, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void temperatureScreenShowsTheTemperature() {
        Activity screen = openFromMain(new Intent().putExtra("action", "CautionTemperature").putExtra("Temperature", "40.0℃(104.0℉)"));
        assertEquals("40.0℃(104.0℉)", text(screen, R.id.b_temp_text));
    }

    @Test
    public void cautionScreenNamesTheHealthFault() {
        // 5 is BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, which NotificationHelper also maps to
        // content_txt_65.
        Activity screen = openFromMain(new Intent().putExtra("action", "dangerAlert").putExtra("batteryhs", 5));
        assertEquals(app.getString(R.string.content_txt_65), text(screen, R.id.contextTxt));
    }

    @Test
    public void plugInPopupShowsTheLevelAndClosesItself() throws InterruptedException {
        Activity popup = Robolectric.buildActivity(SmartPluginNotiActivity.class,
                new Intent(app, SmartPluginNotiActivity.class).putExtra("action", "start").putExtra("ratio", 65)).setup().get();
        assertEquals("65%", text(popup, R.id.ratioTxt));
        // The looper clock moves one second ahead and runs the tasks then due. Then 2.5 s of real
        // time pass before the popup must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(2500);
        assertTrue(popup.isFinishing());
    }
}
