package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the app's screens: saves settings to the "rendaVel" preferences that the battery
 * service reads, and keeps the app language ("sLanguage", read by the Application at start) and
 * the recorded system language ("sBaseLng").
 */
public class BaseActivity extends Activity {

    private SharedPreferences getPrefs() {
        return getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
    }

    public void savePreference(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public void savePreference(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public String getSystemLanguage() {
        return getPrefs().getString("sBaseLng", "");
    }

    public void setSystemLanguage(String lang) {
        getPrefs().edit().putString("sBaseLng", lang).apply();
    }

    public void setAppLanguage(String lang) {
        getPrefs().edit().putString("sLanguage", lang).apply();
    }

    /**
     * Whether a low-battery alert is on: one of the four nTTSMode* flags, or a custom level
     * (lowsel > 0).
     */
    public static boolean isEnabled(SharedPreferences prefs) {
        return prefs.getBoolean("nTTSModeLowBattery", false)
                || prefs.getBoolean("nTTSModeVeryLowBattery", false)
                || prefs.getBoolean("nTTSModeVeryVeryLowBattery", false)
                || prefs.getBoolean("nTTSModeFirstBattery", false)
                || prefs.getInt("lowsel", 0) > 0;
    }
}
