package galtetia.smartPowermanagement;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

import common.TextUtil;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

/**
 * Application that applies the saved UI language when the base context is attached.
 */
public class PowerManagementApplication extends MultiDexApplication {

    private boolean localeApplied = false;

    /**
     * 앱 설정 onCreate
     *
     * @return void
     * @param none
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    /**
     * 앱 설정 onTrimMemory
     *
     * @param level int level
     * @return void
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * 앱 설정 onLowMemory
     *
     * @return void
     * @param none
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 파라미터 수신
     *
     * @param key String key
     * @return String 반환값
     */

    public String getPreference(String key) {
        try {
            android.content.SharedPreferences pref = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
            // A missing key returns ""; so does any caught error.
            return pref.getString(key, "");
        } catch(OutOfMemoryError e) {

        } catch (Exception e) {

        }
        return "";
    }

    /**
     * base Language 조회
     *
     * @param none
     * @return String 반환값
     */
    public String getBaseLanguage() {
        return getPreference("sBaseLng");
    }

    /**
     * Language 조회
     *
     * @param none
     * @return String 반환값
     */
    public String getLanguage() {
        return getPreference("sLanguage");
    }

    /**
     * language 설정
     *
     * @param base Context
     * @return void
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs first. A failure there is ignored so the locale is still
        // applied.
        try {
            MultiDex.install(this);
        } catch(Exception e) { }
        try {
            // An empty "sLanguage" keeps the system locale. If reading it throws, "sBaseLng" is
            // used instead.
            if (!TextUtil.isEmpty(getLanguage())) {
                setLocale(getLanguage());
            }
        } catch (Exception e) {
            setLocale(getBaseLanguage());
        }

    }

    /**
     * set language
     *
     * @param lang String lang
     * @return void
     */
    private void setLocale (String lang){
        try {
            // The saved code is a language tag; "pt-br" gives pt_BR and "zh-rTW" gives zh_TW.
            Locale locale = Locale.forLanguageTag(lang.replace("-r", "-"));
            Resources res = getResources();
            Configuration config = res.getConfiguration();
            DisplayMetrics displayMetrics = res.getDisplayMetrics();

            config.setLocale(locale);
            // The configuration is written into these Resources in place.
            res.updateConfiguration(config, displayMetrics);
        } catch (Exception e) { }
    }

}
