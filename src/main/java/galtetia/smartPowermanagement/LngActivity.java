/*
 * Lets the user pick an app language from a radio list and applies it at once. On creation the
 * saved radio index is restored before the change listener is attached. If no system language is
 * stored yet, the current configuration language is recorded as the system language. Each
 * selection maps the child index to a language code, saves the index under "sLangRdo" in the
 * "rendaVel" preferences, passes the code to the base class and updates this activity's resource
 * configuration. The battery service is then stopped and restarted, and a guide dialog is shown
 * whose confirm button relaunches MainActivity and closes the task's other activities.
 */
package galtetia.smartPowermanagement;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

import common.BaseActivity;
import common.TextUtil;

/**
 * Language picker screen; the app and system language getters and setters it calls are not defined
 * here and come from BaseActivity.
 */
public class LngActivity extends BaseActivity {

    /**
     * The back key and the back button both end here, so leaving the screen keeps whatever
     * language was last applied and saved.
     */
    private void closeActivity() {
        finish();
     }
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    public void onBtnBackClicked(View v) {
        closeActivity();
    }

    /**
     * Assigned in onCreate and read by restoreLanguageSelection and the listener; the order of the
     * children in the layout defines which stored index means which language.
     */
    RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_language);

        // Must run before restoreLanguageSelection, which reads this field.
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup1);

        // Runs before the listener is attached, so checking the saved button here does not apply a
        // language again, save the index or restart the service.
        restoreLanguageSelection();

        // Read before any selection on this visit, so it is the language the resources use right
        // now; on a first visit with nothing saved, that is the device language.
        Locale curLocale = getResources().getConfiguration().locale;
        String curLocaleLangIsoCode = curLocale.getLanguage();

        // The system language is recorded only when TextUtil.isEmpty reports the stored one empty,
        // so a value already present is not overwritten by a locale this screen applied earlier.
        if( TextUtil.isEmpty(getSystemLanguage()) ) {
            setSystemLanguage(curLocaleLangIsoCode);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // This will get the radiobutton in the radiogroup that is checked
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                // The child's position in the group, not its view id, picks the language. For
                // example, the third child gives index 2, which saves 2, sets "en" and applies
                // Locale.US. An index with no branch, such as 1 or anything above 78, applies no
                // language but still runs the service restart and the guide below.
                int index = group.indexOfChild(checkedRadioButton);
                // Index 0 follows the device: an empty app language is set and the locale recorded
                // as the system language in onCreate is applied again.
                if (index == 0) {
                    setAppLanguage("");
                    saveLanguageIndex(0);
                    setLocaleByCode(getSystemLanguage());
                } else if (index == 2) {
                    setAppLanguage("en");
                    saveLanguageIndex(2);
                    applyLocale(Locale.US);
                } else if (index == 3) {
                    setAppLanguage("ko");
                    saveLanguageIndex(3);
                    applyLocale(Locale.KOREA);
                } else if (index == 4) {
                    saveLanguageIndex(4);
                    setAppLanguage("ja");
                    applyLocale(Locale.JAPAN);
                } else if (index == 5) {
                    saveLanguageIndex(5);
                    setAppLanguage("it");
                    applyLocale(Locale.ITALY);
                } else if (index == 6) {
                    saveLanguageIndex(6);
                    setAppLanguage("de");
                    applyLocale(Locale.GERMAN);
                } else if (index == 7) {
                    saveLanguageIndex(7);
                    setAppLanguage("fr");
                    applyLocale(Locale.FRANCE);
                } else if (index == 8) {
                    saveLanguageIndex(8);
                    setAppLanguage("zh");
                    applyLocale(Locale.SIMPLIFIED_CHINESE);
                } else if (index == 9) {
                    saveLanguageIndex(9);
                    // The string "zh-rTW" goes only to setAppLanguage; the resources get
                    // Locale.TRADITIONAL_CHINESE, which is zh_TW.
                    setAppLanguage("zh-rTW");
                    applyLocale(Locale.TRADITIONAL_CHINESE);
                } else if (index == 10) {
                    // From index 10 on, the same code string is passed to the base class and also
                    // parsed as a language tag by setLocaleByCode.
                    saveLanguageIndex(10);
                    setAppLanguage("vi");
                    setLocaleByCode("vi");
                } else if (index == 11) {
                    saveLanguageIndex(11);
                    setAppLanguage("th");
                    setLocaleByCode("th");
                } else if (index == 12) {
                    saveLanguageIndex(12);
                    setAppLanguage("id");
                    setLocaleByCode("id");
                } else if (index == 13) {
                    saveLanguageIndex(13);
                    setAppLanguage("es");
                    setLocaleByCode("es");
                } else if (index == 14) {
                    saveLanguageIndex(14);
                    setAppLanguage("pt-br");
                    // "pt-br" parses as language pt with region BR, while index 15 gives plain pt
                    // with no region.
                    setLocaleByCode("pt-br");
                } else if (index == 15) {
                    saveLanguageIndex(15);
                    setAppLanguage("pt");
                    setLocaleByCode("pt");
                } else if (index == 16) {
                    saveLanguageIndex(16);
                    setAppLanguage("lo");
                    setLocaleByCode("lo");
                } else if (index == 17) {
                    saveLanguageIndex(17);
                    setAppLanguage("km");
                    setLocaleByCode("km");
                } else if (index == 18) {
                    saveLanguageIndex(18);
                    setAppLanguage("so");
                    setLocaleByCode("so");
                } else if (index == 19) {
                    saveLanguageIndex(19);
                    setAppLanguage("af");
                    setLocaleByCode("af");
                } else if (index == 20) {
                    saveLanguageIndex(20);
                    setAppLanguage("az");
                    setLocaleByCode("az");
                } else if (index == 21) {
                    saveLanguageIndex(21);
                    setAppLanguage("ms");
                    setLocaleByCode("ms");
                } else if (index == 22) {
                    saveLanguageIndex(22);
                    setAppLanguage("jv");
                    setLocaleByCode("jv");
                } else if (index == 23) {
                    saveLanguageIndex(23);
                    setAppLanguage("bs");
                    setLocaleByCode("bs");
                } else if (index == 24) {
                    saveLanguageIndex(24);
                    setAppLanguage("ca");
                    setLocaleByCode("ca");
                } else if (index == 25) {
                    saveLanguageIndex(25);
                    setAppLanguage("cs");
                    setLocaleByCode("cs");
                } else if (index == 26) {
                    saveLanguageIndex(26);
                    setAppLanguage("da");
                    setLocaleByCode("da");
                } else if (index == 27) {
                    saveLanguageIndex(27);
                    setAppLanguage("et");
                    setLocaleByCode("et");
                } else if (index == 28) {
                    saveLanguageIndex(28);
                    setAppLanguage("eu");
                    setLocaleByCode("eu");
                } else if (index == 29) {
                    saveLanguageIndex(29);
                    setAppLanguage("fy");
                    setLocaleByCode("fy");
                } else if (index == 30) {
                    saveLanguageIndex(30);
                    setAppLanguage("ga");
                    setLocaleByCode("ga");
                } else if (index == 31) {
                    saveLanguageIndex(31);
                    setAppLanguage("gl");
                    setLocaleByCode("gl");
                } else if (index == 32) {
                    saveLanguageIndex(32);
                    setAppLanguage("ha");
                    setLocaleByCode("ha");
                } else if (index == 33) {
                    saveLanguageIndex(33);
                    setAppLanguage("hr");
                    setLocaleByCode("hr");
                } else if (index == 34) {
                    saveLanguageIndex(34);
                    setAppLanguage("is");
                    setLocaleByCode("is");
                } else if (index == 35) {
                    saveLanguageIndex(35);
                    setAppLanguage("sw");
                    setLocaleByCode("sw");
                } else if (index == 36) {
                    saveLanguageIndex(36);
                    setAppLanguage("ht");
                    setLocaleByCode("ht");
                } else if (index == 37) {
                    saveLanguageIndex(37);
                    setAppLanguage("lv");
                    setLocaleByCode("lv");
                } else if (index == 38) {
                    saveLanguageIndex(38);
                    setAppLanguage("lt");
                    setLocaleByCode("lt");
                } else if (index == 39) {
                    saveLanguageIndex(39);
                    setAppLanguage("hu");
                    setLocaleByCode("hu");
                } else if (index == 40) {
                    saveLanguageIndex(40);
                    setAppLanguage("mg");
                    setLocaleByCode("mg");
                } else if (index == 41) {
                    saveLanguageIndex(41);
                    setAppLanguage("mt");
                    setLocaleByCode("mt");
                } else if (index == 42) {
                    saveLanguageIndex(42);
                    setAppLanguage("nl");
                    setLocaleByCode("nl");
                } else if (index == 43) {
                    saveLanguageIndex(43);
                    setAppLanguage("nb");
                    setLocaleByCode("nb");
                } else if (index == 44) {
                    saveLanguageIndex(44);
                    setAppLanguage("uz");
                    setLocaleByCode("uz");
                } else if (index == 45) {
                    saveLanguageIndex(45);
                    setAppLanguage("pl");
                    setLocaleByCode("pl");
                } else if (index == 46) {
                    saveLanguageIndex(46);
                    setAppLanguage("ro");
                    setLocaleByCode("ro");
                } else if (index == 47) {
                    saveLanguageIndex(47);
                    setAppLanguage("sq");
                    setLocaleByCode("sq");
                } else if (index == 48) {
                    saveLanguageIndex(48);
                    setAppLanguage("sk");
                    setLocaleByCode("sk");
                } else if (index == 49) {
                    saveLanguageIndex(49);
                    setAppLanguage("sl");
                    setLocaleByCode("sl");
                } else if (index == 50) {
                    saveLanguageIndex(50);
                    setAppLanguage("fi");
                    setLocaleByCode("fi");
                } else if (index == 51) {
                    saveLanguageIndex(51);
                    setAppLanguage("sv");
                    setLocaleByCode("sv");
                } else if (index == 52) {
                    saveLanguageIndex(52);
                    setAppLanguage("tr");
                    setLocaleByCode("tr");
                } else if (index == 53) {
                    saveLanguageIndex(53);
                    setAppLanguage("el");
                    setLocaleByCode("el");
                } else if (index == 54) {
                    saveLanguageIndex(54);
                    setAppLanguage("be");
                    setLocaleByCode("be");
                } else if (index == 55) {
                    saveLanguageIndex(55);
                    setAppLanguage("bg");
                    setLocaleByCode("bg");
                } else if (index == 56) {
                    saveLanguageIndex(56);
                    setAppLanguage("ky");
                    setLocaleByCode("ky");
                } else if (index == 57) {
                    saveLanguageIndex(57);
                    setAppLanguage("kk");
                    setLocaleByCode("kk");
                } else if (index == 58) {
                    saveLanguageIndex(58);
                    setAppLanguage("mk");
                    setLocaleByCode("mk");
                } else if (index == 59) {
                    saveLanguageIndex(59);
                    setAppLanguage("mn");
                    setLocaleByCode("mn");
                } else if (index == 60) {
                    saveLanguageIndex(60);
                    setAppLanguage("ru");
                    setLocaleByCode("ru");
                } else if (index == 61) {
                    saveLanguageIndex(61);
                    setAppLanguage("sr");
                    setLocaleByCode("sr");
                } else if (index == 62) {
                    saveLanguageIndex(62);
                    setAppLanguage("uk");
                    setLocaleByCode("uk");
                } else if (index == 63) {
                    saveLanguageIndex(63);
                    setAppLanguage("ka");
                    setLocaleByCode("ka");
                } else if (index == 64) {
                    saveLanguageIndex(64);
                    setAppLanguage("hy");
                    setLocaleByCode("hy");
                } else if (index == 65) {
                    saveLanguageIndex(65);
                    setAppLanguage("he");
                    setLocaleByCode("he");
                } else if (index == 66) {
                    saveLanguageIndex(66);
                    setAppLanguage("ur");
                    setLocaleByCode("ur");
                } else if (index == 67) {
                    saveLanguageIndex(67);
                    setAppLanguage("ar");
                    setLocaleByCode("ar");
                } else if (index == 68) {
                    saveLanguageIndex(68);
                    setAppLanguage("ps");
                    setLocaleByCode("ps");
                } else if (index == 69) {
                    saveLanguageIndex(69);
                    setAppLanguage("fa");
                    setLocaleByCode("fa");
                } else if (index == 70) {
                    saveLanguageIndex(70);
                    setAppLanguage("am");
                    setLocaleByCode("am");
                } else if (index == 71) {
                    saveLanguageIndex(71);
                    setAppLanguage("ne");
                    setLocaleByCode("ne");
                } else if (index == 72) {
                    saveLanguageIndex(72);
                    setAppLanguage("mr");
                    setLocaleByCode("mr");
                } else if (index == 73) {
                    saveLanguageIndex(73);
                    setAppLanguage("hi");
                    setLocaleByCode("hi");
                } else if (index == 74) {
                    saveLanguageIndex(74);
                    setAppLanguage("bn");
                    setLocaleByCode("bn");
                } else if (index == 75) {
                    saveLanguageIndex(75);
                    setAppLanguage("gu");
                    setLocaleByCode("gu");
                } else if (index == 76) {
                    saveLanguageIndex(76);
                    setAppLanguage("ta");
                    setLocaleByCode("ta");
                } else if (index == 77) {
                    saveLanguageIndex(77);
                    setAppLanguage("te");
                    setLocaleByCode("te");
                } else if (index == 78) {
                    saveLanguageIndex(78);
                    setAppLanguage("ml");
                    setLocaleByCode("ml");
                }

                // The service is stopped first and then started fresh, so a running instance is
                // replaced rather than only sent another start command.
                stopService(new Intent(LngActivity.this, SmartBatteryManageService.class));

                // On API 26 and above the service is always restarted as a foreground service.
                // Below 26 it is restarted only when "enableNoti" is true, which defaults to
                // false, so with that flag off the stop above leaves it stopped.
                if(Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(new Intent(LngActivity.this, SmartBatteryManageService.class));
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences("rendaVel", MODE_PRIVATE);
                    Boolean useServiceNoti = sharedPreferences.getBoolean("enableNoti", false);
                    if(useServiceNoti) {
                        startService(new Intent(LngActivity.this, SmartBatteryManageService.class));
                    }
                }

                // Shown after the new configuration is in place, so the guide text loaded inside
                // the dialog is looked up under the chosen language.
                showGuideDialog();

            }
        });
    }

    /**
     * Applies a language tag such as "vi" or "pt-br", whose region part becomes the country. Any
     * exception is printed and the previous locale stays.
     */
    private void setLocaleByCode( String localeCode ) {
        try {
            Locale locale = Locale.forLanguageTag(localeCode);
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            // The locale is set on the resources' configuration and written back with
            // updateConfiguration, together with the unchanged display metrics. Resource strings
            // loaded after this, such as the guide text, follow the new locale.
            configuration.setLocale(locale);

            resources.updateConfiguration(configuration, displayMetrics);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Performs the same update as setLocaleByCode but takes a ready Locale; the
     * predefined-constant entries use it. Any exception is printed and the previous locale stays.
     */
    private void applyLocale( Locale l ) {
        try {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            configuration.setLocale(l);

            resources.updateConfiguration(configuration, displayMetrics);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Shows a guide after the language change, then restarts from MainActivity
    private void showGuideDialog() {
        // The whole build is wrapped, so an exception while creating or showing the dialog is only
        // printed, and the language change already applied still stands.
        try {
            // Skipped when the activity is finishing, because showing a dialog on a finishing
            // window can fail.
            if (!isFinishing()) {
                final Dialog guideDialog = new Dialog(LngActivity.this);
                // With no title bar and a transparent window background, only the
                // dialog_view_confirm layout is visible.
                guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                guideDialog.setContentView(R.layout.dialog_view_confirm);
                guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ((TextView) guideDialog.findViewById(R.id.txtContent)).setText(getResources().getString(R.string.guide_comment));

                // This button is the only view given the click listener, so the switch below has a
                // single case.
                Button btnConfirm = ((Button) guideDialog.findViewById(R.id.buttonConfirm));

                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.buttonConfirm: {
                                if (!isFinishing()) {
                                    // The dialog must still be showing, so a second tap after
                                    // dismissal starts nothing more.
                                    if (guideDialog != null && guideDialog.isShowing()) {
                                        guideDialog.dismiss();

                                        // A new MainActivity is started. finishAffinity then
                                        // closes this activity and those below it in the task with
                                        // the same affinity, so the app continues from that
                                        // MainActivity instead of returning to screens created
                                        // before the change.
                                        Intent i = new Intent(LngActivity.this, MainActivity.class);
                                        startActivity(i);
                                        finishAffinity();
                                    }
                                }
                                break;
                            }
                        }
                    }
                });

                if (!isFinishing()) {
                    if (!guideDialog.isShowing()) {
                        guideDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the radio button at the saved position and defaults to 0, the follow-device entry,
     * when nothing is saved. A saved index beyond the group's children makes getChildAt return
     * null. A child that is not a RadioButton makes the cast fail. Either exception is printed and
     * no button is checked.
     */
    public void restoreLanguageSelection() {
        SharedPreferences getSharedPreferencesList = getSharedPreferences("rendaVel", MODE_PRIVATE);

        try {
            // The key and preference file must match saveLanguageIndex, or the restored choice
            // falls back to index 0.
            int nLangRdoIndex = getSharedPreferencesList.getInt("sLangRdo", 0);
            RadioButton checkedRadio = (RadioButton) radioGroup.getChildAt(nLangRdoIndex);
            checkedRadio.setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the chosen child position with commit, which writes synchronously, so the value is
     * stored before the guide dialog can relaunch MainActivity and close this task.
     */
    public void saveLanguageIndex(int index) {
        SharedPreferences getSharedPreferencesList = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = getSharedPreferencesList.edit();
        editor.putInt("sLangRdo", index);
        editor.commit();
    }
}
