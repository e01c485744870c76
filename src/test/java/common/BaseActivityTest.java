/*
 * Robolectric checks of BaseActivity. Int and boolean settings must land in the "rendaVel"
 * preferences, and isEnabled must turn on with either a custom level or a single flag. Each test
 * builds a fresh activity through Robolectric.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void savedSettingsLandInTheServicePreferences() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        activity.savePreference("nTrickleTimes", 40);
        activity.savePreference("enableNoti", true);

        SharedPreferences prefs = activity.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        assertEquals(40, prefs.getInt("nTrickleTimes", 0));
        assertTrue(prefs.getBoolean("enableNoti", false));
    }

    @Test
    public void lowBatteryAlertIsOnWithAnyFlagOrACustomLevel() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        SharedPreferences prefs = activity.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        // With nothing stored, every flag reads false and lowsel reads 0.
        assertFalse(BaseActivity.isEnabled(prefs));

        prefs.edit().putInt("lowsel", 1).commit();
        assertTrue(BaseActivity.isEnabled(prefs));

        // lowsel goes back to 0, so only the first-battery flag can turn the alert on.
        prefs.edit().putInt("lowsel", 0).putBoolean("nTTSModeFirstBattery", true).commit();
        assertTrue(BaseActivity.isEnabled(prefs));
    }
}
