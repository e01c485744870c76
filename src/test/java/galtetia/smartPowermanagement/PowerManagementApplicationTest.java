/*
 * Checks that the language saved in the shared preferences is applied when a new application
 * object attaches its base context. It also covers a tag that carries a region as well as a
 * language.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class PowerManagementApplicationTest {

    @Test
    public void appLanguageSavedByAScreenIsAppliedAtStart() {
        // create() alone is enough for BaseActivity to save "ko" into the preferences that the
        // application reads.
        Robolectric.buildActivity(BaseActivity.class).create().get().setAppLanguage("ko");

        PowerManagementApplication app = new PowerManagementApplication();
        // Calling attachBaseContext directly runs the same hook the platform calls when the
        // process starts.
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());

        assertEquals("ko", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ko", app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).getString("sLanguage", ""));

        // The hyphenated tag must become language pt with region BR, not a single language named
        // "pt-br".
        app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).edit().putString("sLanguage", "pt-br").commit();
        PowerManagementApplication restarted = new PowerManagementApplication();
        restarted.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        assertEquals(new Locale("pt", "BR"), restarted.getResources().getConfiguration().getLocales().get(0));
    }
}
