/*
 * Checks that launching the main screen with an alert intent starts the battery service and
 * forwards the alert to the caution screen with its integer extra intact.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheServiceAndRoutesAlerts() {
        // The action extra picks the alert route, and batteryhs must reach the alert screen
        // unchanged (3 in, 3 out).
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("action", "dangerAlert").putExtra("batteryhs", 3)).setup().get();

        assertEquals(SmartBatteryManageService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryCautionAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(3, alert.getIntExtra("batteryhs", 0));
    }
}
