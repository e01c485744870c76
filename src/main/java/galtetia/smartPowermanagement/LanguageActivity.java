/*
 * Shows a radio list of languages and applies the one the user checks to the app's resources. On
 * creation the layout is inflated, the saved list position is checked and an optional theme
 * recolouring is applied, and only after that is the change listener attached. Checking a button
 * maps its child position to a language, stores the position, passes a code to setAppLanguage,
 * updates the resource configuration, and then finishes this screen and starts a fresh copy that
 * reads the stored position again. The back key and the back button both leave for SettingActivity
 * and close this screen.
 */
package galtetia.smartPowermanagement;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import common.BaseActivity;
import common.TextUtil;
import galtetia.smartPowermanagement.common.DebugLog;

import java.util.Locale;

/**
 * Lets the user pick the app language from a list of radio buttons. The chosen position is stored
 * under "sLangRdo" in the "rendaVel" preferences, and the screen is rebuilt so its strings come
 * from the new locale.
 */
public class LanguageActivity extends BaseActivity {

    /**
     * Set in onCreate from R.id.radioGroup1 before restoreSavedState runs. The positions of its
     * children are the numbers saved under sLangRdo, so reordering the buttons in the layout
     * changes which button each saved number selects.
     */
    RadioGroup languageGroup;

    /**
     * Builds a locale from a language tag such as "vi" or "pt-br", whose region part becomes the
     * country. Every entry from position 10 on uses this overload. Any exception, including one
     * from a null code, is printed and the restart is skipped, so the current screen stays as it was.
     */
    private void changeLanguage(String sLang) {
        try{
            // For a plain code such as "th" the locale has a language and no country. Most
            // constants at positions 2 to 9 also carry a country; Locale.GERMAN is the one that
            // does not.
            Locale locale = Locale.forLanguageTag(sLang);
            Resources resources = getResources();
            // The configuration is the live object held by these resources. It is changed in
            // place, then handed back through updateConfiguration along with the current display
            // metrics, so sizes stay as they were.
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // setLocale exists from API 17 on. Older releases only have the public locale field,
            // so the else branch assigns that field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            }

            // This changes what later resource lookups return, but views already inflated keep
            // their old text, which is why the screen is restarted right after.
            resources.updateConfiguration(configuration, displayMetrics);

            restartActivity();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the String overload, but it takes a ready Locale, so nothing is parsed;
     * positions 2 to 9 use it with Locale constants. As in the String overload, any exception is
     * printed and the restart is skipped. The screen then stays in its old language even though
     * the listener has already saved the new position.
     */
    private void changeLanguage(Locale slocale) {

        try{
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(slocale);
            } else {
                configuration.locale = slocale;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            }

            resources.updateConfiguration(configuration, displayMetrics);

            restartActivity();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Finishes this instance and starts a new LanguageActivity. The new onCreate inflates the
     * layout again with the updated resources and re-checks the stored position. The listener is
     * attached only after that re-check, so the restart does not set off another language change.
     */
    private void restartActivity() {
        finish();
        // The application context serves as the Intent's context; only the target class decides
        // which screen opens.
        Intent intent = new Intent(getApplicationContext(), LanguageActivity.class);
        startActivity(intent);
    }

    /**
     * Starts SettingActivity and then finishes this screen, so this screen is not left on the back
     * stack beneath the settings screen.
     */
    private void openSettings() {
        Intent intent =  new Intent(getApplicationContext(), SettingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Recolours the screen for a non-default theme. The bar and the root layout get theme
     * backgrounds, and the buttons radioBtn0 through radioBtn77 all get the same text colour.
     * restoreSavedState calls this only when sTheme is above 0. A button added to the layout needs
     * its own line here, or it keeps the layout's colour.
     */
    private void applyThemeColors() {
        // The bar takes color_white_thema_2 and the main layout takes color_white_thema_1; the
        // buttons below reuse color_white_thema_2 for their text.
        LinearLayout topBar = findViewById(R.id.linearLayout13);    topBar.setBackgroundColor(getResources().getColor(R.color.color_white_thema_2));
        RelativeLayout rlMain = findViewById(R.id.langMainLayout);  rlMain.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));

        // One variable is reassigned for each button. If an id is not in the inflated layout,
        // findViewById returns null and setTextColor throws a NullPointerException, which this
        // method does not catch.
        RadioButton rb0    = findViewById(R.id.radioBtn0);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn1);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn2);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn3);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn4);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn5);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn6);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn7);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn8);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn9);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn10);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn11);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn12);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn13);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn14);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn15);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn16);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn17);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn18);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn19);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn20);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn21);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn22);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn23);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn24);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn25);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn26);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn27);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn28);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn29);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn30);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn31);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn32);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn33);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn34);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn35);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn36);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn37);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn38);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn39);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn40);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn41);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn42);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn43);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn44);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn45);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn46);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn47);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn48);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn49);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn50);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn51);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn52);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn53);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn54);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn55);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn56);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn57);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn58);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn59);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn60);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn61);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn62);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn63);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn64);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn65);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn66);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn67);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn68);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn69);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn70);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn71);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn72);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn73);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn74);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn75);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn76);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
                    rb0    = findViewById(R.id.radioBtn77);      rb0.setTextColor(getResources().getColor(R.color.color_white_thema_2));
    }

    /**
     * Re-checks the saved position and applies the theme colours when a theme is set. It must run
     * after languageGroup is assigned and before the change listener is attached; otherwise the
     * setChecked call would reach the listener and restart the screen again.
     */
    public void restoreSavedState() {
        // Uses the same file and mode as saveLanguageSelection, so both work on one store. sTheme
        // is read from that store as well but is never written in this class.
        SharedPreferences pref = getSharedPreferences("rendaVel", Activity.MODE_PRIVATE);

        RadioButton radioButton;
        try{
            // With nothing saved, the default 0 checks the first child, which is the entry that
            // reapplies the recorded system language.
            int permission_code = pref.getInt("sLangRdo", 0);
            // The stored number is a child position, the same value indexOfChild gives in the
            // listener. A negative position, or one past the last child, makes getChildAt return
            // null; a child that is not a RadioButton fails the cast. The catch prints either
            // error and leaves nothing checked.
            radioButton = (RadioButton)languageGroup.getChildAt(permission_code);
            radioButton.setChecked(true);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Read outside the try above, so the theme is still applied when restoring the radio
        // button fails. A value of 0, which is also the default, keeps the layout's own colours.
        int dialogId        = pref.getInt("sTheme", 0);

        if(dialogId >0){
            applyThemeColors();}

    }

    /**
     * The value stored is the radio child position, and restoreSavedState hands it back to
     * getChildAt. Each caller therefore passes the same number it matched in the listener.
     */
    public void saveLanguageSelection(int languageCode) {
        SharedPreferences pref = getSharedPreferences("rendaVel", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("sLangRdo", languageCode);

        // commit writes synchronously and its boolean result is ignored. It completes before
        // changeLanguage runs, so the new screen started there finds the new position already
        // stored.
        editor.commit();
    }

    /**
     * Replaces the default back behaviour: instead of returning to whatever screen lies below, it
     * opens SettingActivity and finishes this one.
     */
    @Override
    public void onBackPressed() { openSettings();    }

    /**
     * Takes the same route as the back key; the View argument is not used.
     */
    public void onBtnBackClicked(View v) {openSettings();        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_set_language);

        languageGroup = findViewById(R.id.radioGroup1);
        // Runs before setOnCheckedChangeListener so that checking the saved button is not treated
        // as a user choice. With the two calls swapped, each start could change the language and
        // restart again, over and over.
        restoreSavedState();
        Locale slocale = getResources().getConfiguration().locale;
        String strDisplayCountry = slocale.getDisplayCountry();
        String strCountry = slocale.getCountry();
        String strLanguage = slocale.getLanguage();

        // These three values are only logged under a fixed tag; nothing below depends on these
        // calls.
        DebugLog.log("jinsu", "strDisplayCountry: " + strDisplayCountry);
        DebugLog.log("jinsu", "strCountry =: " + strCountry);
        DebugLog.log("jinsu", "strLanguage: " + strLanguage);

        // The language of slocale is recorded only when getSystemLanguage returns empty, and
        // position 0 later passes the recorded value to changeLanguage. Example: with a Korean
        // configuration and nothing recorded, "ko" is stored, and picking position 0 calls
        // changeLanguage("ko"), which builds the locale ko with no country.
        if(TextUtil.isEmpty(getSystemLanguage())){
            setSystemLanguage(slocale.getLanguage());
        }

        // The index of the checked button selects the language; index 1 does nothing.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is a view id, not a position, so the button is looked up and its
                // position in the group is taken. If the group is cleared, checkedId is -1,
                // findViewById returns null and indexOfChild gives -1, which matches no branch.
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                int responseGroupIndex = group.indexOfChild(checkedRadioButton);

                // Each branch keeps three things in step: the number saved, the code given to
                // setAppLanguage and the locale applied. The saved number must equal the branch's
                // own index, or the next restart would check a different button from the one
                // chosen.
                if (responseGroupIndex == 0) {
                    // Position 0 passes an empty code to setAppLanguage and reapplies the system
                    // language recorded in onCreate, using the String overload.
                    setAppLanguage("");
                    saveLanguageSelection(0);
                    changeLanguage(getSystemLanguage());
                } else if (responseGroupIndex == 2) {
                    // Positions 2 to 9 use Locale constants. Position 2 applies en with country
                    // US, not plain en.
                    setAppLanguage("en");
                    saveLanguageSelection(2);
                    changeLanguage(Locale.US);
                } else if (responseGroupIndex == 3) {
                    setAppLanguage("ko");
                    saveLanguageSelection(3);
                    changeLanguage(Locale.KOREA);
                } else if (responseGroupIndex == 4) {
                    // From here on the position is saved before setAppLanguage is called, the
                    // reverse of positions 0 to 3. Both calls still come before changeLanguage, so
                    // the screen it starts finds the position already stored.
                    saveLanguageSelection(4);
                    setAppLanguage("ja");
                    changeLanguage(Locale.JAPAN);
                } else if (responseGroupIndex == 5) {
                    saveLanguageSelection(5);
                    setAppLanguage("it");
                    changeLanguage(Locale.ITALY);
                } else if (responseGroupIndex == 6) {
                    saveLanguageSelection(6);
                    setAppLanguage("de");
                    // Locale.GERMAN carries only the language de, while the other constants in
                    // positions 2 to 9 also set a country, such as FR or JP.
                    changeLanguage(Locale.GERMAN);
                } else if (responseGroupIndex == 7) {
                    saveLanguageSelection(7);
                    setAppLanguage("fr");
                    changeLanguage(Locale.FRANCE);
                } else if (responseGroupIndex == 8) {
                    saveLanguageSelection(8);
                    setAppLanguage("zh");
                    changeLanguage(Locale.SIMPLIFIED_CHINESE);
                } else if (responseGroupIndex == 9) {
                    saveLanguageSelection(9);
                    // setAppLanguage receives "zh-rTW", while the resources get
                    // Locale.TRADITIONAL_CHINESE, language zh with country TW. Position 8 applies
                    // zh with country CN.
                    setAppLanguage("zh-rTW");
                    changeLanguage(Locale.TRADITIONAL_CHINESE);
                } else if (responseGroupIndex == 10) {
                    // From here on the String overload is used. It builds the locale from the
                    // language tag.
                    saveLanguageSelection(10);
                    setAppLanguage("vi");
                    changeLanguage("vi");
                } else if (responseGroupIndex == 11) {
                    saveLanguageSelection(11);
                    setAppLanguage("th");
                    changeLanguage("th");
                } else if (responseGroupIndex == 12) {
                    saveLanguageSelection(12);
                    setAppLanguage("id");
                    changeLanguage("id");
                } else if (responseGroupIndex == 13) {
                    saveLanguageSelection(13);
                    setAppLanguage("es");
                    changeLanguage("es");
                } else if (responseGroupIndex == 14) {
                    saveLanguageSelection(14);
                    // Positions 14 and 15 differ only by region: "pt-br" gives the language pt
                    // with country BR, and "pt" gives pt with no country.
                    setAppLanguage("pt-br");
                    changeLanguage("pt-br");
                } else if (responseGroupIndex == 15) {
                    saveLanguageSelection(15);
                    setAppLanguage("pt");
                    changeLanguage("pt");
                } else if (responseGroupIndex == 16) {
                    saveLanguageSelection(16);
                    setAppLanguage("lo");
                    changeLanguage("lo");
                } else if (responseGroupIndex == 17) {
                    saveLanguageSelection(17);
                    setAppLanguage("km");
                    changeLanguage("km");
                } else if (responseGroupIndex == 18) {
                    saveLanguageSelection(18);
                    setAppLanguage("so");
                    changeLanguage("so");
                } else if (responseGroupIndex == 19) {
                    saveLanguageSelection(19);
                    setAppLanguage("af");
                    changeLanguage("af");
                } else if (responseGroupIndex == 20) {
                    saveLanguageSelection(20);
                    setAppLanguage("az");
                    changeLanguage("az");
                } else if (responseGroupIndex == 21) {
                    saveLanguageSelection(21);
                    setAppLanguage("ms");
                    changeLanguage("ms");
                } else if (responseGroupIndex == 22) {
                    saveLanguageSelection(22);
                    setAppLanguage("jv");
                    changeLanguage("jv");
                } else if (responseGroupIndex == 23) {
                    saveLanguageSelection(23);
                    setAppLanguage("bs");
                    changeLanguage("bs");
                } else if (responseGroupIndex == 24) {
                    saveLanguageSelection(24);
                    setAppLanguage("ca");
                    changeLanguage("ca");
                } else if (responseGroupIndex == 25) {
                    saveLanguageSelection(25);
                    setAppLanguage("cs");
                    changeLanguage("cs");
                } else if (responseGroupIndex == 26) {
                    saveLanguageSelection(26);
                    setAppLanguage("da");
                    changeLanguage("da");
                } else if (responseGroupIndex == 27) {
                    saveLanguageSelection(27);
                    setAppLanguage("et");
                    changeLanguage("et");
                } else if (responseGroupIndex == 28) {
                    saveLanguageSelection(28);
                    setAppLanguage("eu");
                    changeLanguage("eu");
                } else if (responseGroupIndex == 29) {
                    saveLanguageSelection(29);
                    setAppLanguage("fy");
                    changeLanguage("fy");
                } else if (responseGroupIndex == 30) {
                    saveLanguageSelection(30);
                    setAppLanguage("ga");
                    changeLanguage("ga");
                } else if (responseGroupIndex == 31) {
                    saveLanguageSelection(31);
                    setAppLanguage("gl");
                    changeLanguage("gl");
                } else if (responseGroupIndex == 32) {
                    saveLanguageSelection(32);
                    setAppLanguage("ha");
                    changeLanguage("ha");
                } else if (responseGroupIndex == 33) {
                    saveLanguageSelection(33);
                    setAppLanguage("hr");
                    changeLanguage("hr");
                } else if (responseGroupIndex == 34) {
                    saveLanguageSelection(34);
                    setAppLanguage("is");
                    changeLanguage("is");
                } else if (responseGroupIndex == 35) {
                    saveLanguageSelection(35);
                    setAppLanguage("sw");
                    changeLanguage("sw");
                } else if (responseGroupIndex == 36) {
                    saveLanguageSelection(36);
                    setAppLanguage("ht");
                    changeLanguage("ht");
                } else if (responseGroupIndex == 37) {
                    saveLanguageSelection(37);
                    setAppLanguage("lv");
                    changeLanguage("lv");
                } else if (responseGroupIndex == 38) {
                    saveLanguageSelection(38);
                    setAppLanguage("lt");
                    changeLanguage("lt");
                } else if (responseGroupIndex == 39) {
                    saveLanguageSelection(39);
                    setAppLanguage("hu");
                    changeLanguage("hu");
                } else if (responseGroupIndex == 40) {
                    saveLanguageSelection(40);
                    setAppLanguage("mg");
                    changeLanguage("mg");
                } else if (responseGroupIndex == 41) {
                    saveLanguageSelection(41);
                    setAppLanguage("mt");
                    changeLanguage("mt");
                } else if (responseGroupIndex == 42) {
                    saveLanguageSelection(42);
                    setAppLanguage("nl");
                    changeLanguage("nl");
                } else if (responseGroupIndex == 43) {
                    saveLanguageSelection(43);
                    setAppLanguage("nb");
                    changeLanguage("nb");
                } else if (responseGroupIndex == 44) {
                    saveLanguageSelection(44);
                    setAppLanguage("uz");
                    changeLanguage("uz");
                } else if (responseGroupIndex == 45) {
                    saveLanguageSelection(45);
                    setAppLanguage("pl");
                    changeLanguage("pl");
                } else if (responseGroupIndex == 46) {
                    saveLanguageSelection(46);
                    setAppLanguage("ro");
                    changeLanguage("ro");
                } else if (responseGroupIndex == 47) {
                    saveLanguageSelection(47);
                    setAppLanguage("sq");
                    changeLanguage("sq");
                } else if (responseGroupIndex == 48) {
                    saveLanguageSelection(48);
                    setAppLanguage("sk");
                    changeLanguage("sk");
                } else if (responseGroupIndex == 49) {
                    saveLanguageSelection(49);
                    setAppLanguage("sl");
                    changeLanguage("sl");
                } else if (responseGroupIndex == 50) {
                    saveLanguageSelection(50);
                    setAppLanguage("fi");
                    changeLanguage("fi");
                } else if (responseGroupIndex == 51) {
                    saveLanguageSelection(51);
                    setAppLanguage("sv");
                    changeLanguage("sv");
                } else if (responseGroupIndex == 52) {
                    saveLanguageSelection(52);
                    setAppLanguage("tr");
                    changeLanguage("tr");
                } else if (responseGroupIndex == 53) {
                    saveLanguageSelection(53);
                    setAppLanguage("el");
                    changeLanguage("el");
                } else if (responseGroupIndex == 54) {
                    saveLanguageSelection(54);
                    setAppLanguage("be");
                    changeLanguage("be");
                } else if (responseGroupIndex == 55) {
                    saveLanguageSelection(55);
                    setAppLanguage("bg");
                    changeLanguage("bg");
                } else if (responseGroupIndex == 56) {
                    saveLanguageSelection(56);
                    setAppLanguage("ky");
                    changeLanguage("ky");
                } else if (responseGroupIndex == 57) {
                    saveLanguageSelection(57);
                    setAppLanguage("kk");
                    changeLanguage("kk");
                } else if (responseGroupIndex == 58) {
                    saveLanguageSelection(58);
                    setAppLanguage("mk");
                    changeLanguage("mk");
                } else if (responseGroupIndex == 59) {
                    saveLanguageSelection(59);
                    setAppLanguage("mn");
                    changeLanguage("mn");
                } else if (responseGroupIndex == 60) {
                    saveLanguageSelection(60);
                    setAppLanguage("ru");
                    changeLanguage("ru");
                } else if (responseGroupIndex == 61) {
                    saveLanguageSelection(61);
                    setAppLanguage("sr");
                    changeLanguage("sr");
                } else if (responseGroupIndex == 62) {
                    saveLanguageSelection(62);
                    setAppLanguage("uk");
                    changeLanguage("uk");
                } else if (responseGroupIndex == 63) {
                    saveLanguageSelection(63);
                    setAppLanguage("ka");
                    changeLanguage("ka");
                } else if (responseGroupIndex == 64) {
                    saveLanguageSelection(64);
                    setAppLanguage("hy");
                    changeLanguage("hy");
                } else if (responseGroupIndex == 65) {
                    saveLanguageSelection(65);
                    setAppLanguage("he");
                    changeLanguage("he");
                } else if (responseGroupIndex == 66) {
                    saveLanguageSelection(66);
                    setAppLanguage("ur");
                    changeLanguage("ur");
                } else if (responseGroupIndex == 67) {
                    saveLanguageSelection(67);
                    setAppLanguage("ar");
                    changeLanguage("ar");
                } else if (responseGroupIndex == 68) {
                    saveLanguageSelection(68);
                    setAppLanguage("ps");
                    changeLanguage("ps");
                } else if (responseGroupIndex == 69) {
                    saveLanguageSelection(69);
                    setAppLanguage("fa");
                    changeLanguage("fa");
                } else if (responseGroupIndex == 70) {
                    saveLanguageSelection(70);
                    setAppLanguage("am");
                    changeLanguage("am");
                } else if (responseGroupIndex == 71) {
                    saveLanguageSelection(71);
                    setAppLanguage("ne");
                    changeLanguage("ne");
                } else if (responseGroupIndex == 72) {
                    saveLanguageSelection(72);
                    setAppLanguage("mr");
                    changeLanguage("mr");
                } else if (responseGroupIndex == 73) {
                    saveLanguageSelection(73);
                    setAppLanguage("hi");
                    changeLanguage("hi");
                } else if (responseGroupIndex == 74) {
                    saveLanguageSelection(74);
                    setAppLanguage("bn");
                    changeLanguage("bn");
                } else if (responseGroupIndex == 75) {
                    saveLanguageSelection(75);
                    setAppLanguage("gu");
                    changeLanguage("gu");
                } else if (responseGroupIndex == 76) {
                    saveLanguageSelection(76);
                    setAppLanguage("ta");
                    changeLanguage("ta");
                } else if (responseGroupIndex == 77) {
                    saveLanguageSelection(77);
                    setAppLanguage("te");
                    changeLanguage("te");
                } else if (responseGroupIndex == 78) {
                    // Position 78 is the last one handled. Any higher position, like position 1,
                    // falls through every branch and neither saves nor restarts.
                    saveLanguageSelection(78);
                    setAppLanguage("ml");
                    changeLanguage("ml");
                }
            }
        });
    }
}
