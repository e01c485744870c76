/*
 * Drives the main settings screen and the sub-screens it opens. Each test checks that a control
 * writes the expected value into the shared "rendaVel" preferences and that the settings summary
 * follows. Tests reach the settings screen from the main screen through openSettings. They reach
 * sub-screens through openRow, which peeks at the request the settings screen started for a result
 * and builds the target screen from it. returnFrom then pops that same request and delivers
 * RESULT_OK so the settings screen refreshes. Dialogs left open are dismissed after each test.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.rendavel.ChargeConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);

    @After
    public void closeNotices() {
        // Dismisses every dialog the test showed and idles the looper so the dismiss callbacks run
        // before the next test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingActivity openSettings() {
        // Starts SettingActivity with the very intent the main screen produced, so any extras it
        // adds are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSettingsClicked(null);
        Intent settings = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
    }

    private static void check(Activity activity, int groupId, int index) {
        RadioGroup group = activity.findViewById(groupId);
        group.check(group.getChildAt(index).getId());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the sub-screen that the row starts, lets it run, and hands its result back. */
    private <T extends Activity> T openRow(SettingActivity settings, int rowId, Class<T> screen) {
        settings.findViewById(rowId).performClick();
        // Peeks rather than pops, so the same request stays queued for returnFrom to pop and
        // answer later.
        Intent started = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private void returnFrom(SettingActivity settings) {
        // Pops the request that openRow left queued and feeds back RESULT_OK with no data, which
        // runs the settings screen's onActivityResult.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @Test
    public void quietHoursAreSavedFromTheTimePickers() {
        SettingActivity settings = openSettings();
        ((CheckBox) settings.findViewById(R.id.checkBox)).setChecked(true);
        // Opening the start picker shows a TimePickerDialog, taken here as the latest dialog.
        settings.onStartClicked(null);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 22:05 and pressing OK saves the start time as "22:05"; the end time keeps its
        // default of "08:00".
        picker.updateTime(22, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();

        assertTrue(prefs.getBoolean("nSilentMode", false));
        assertEquals("22:05", prefs.getString("nStartTime", ""));
        assertEquals("08:00", prefs.getString("nEndTime", ""));
    }

    @Test
    public void temperatureThresholdsAndUnitAreSavedAndReArmTheAlert() {
        // nIsTh is seeded true to show that changing a threshold clears it, re-arming the
        // temperature alert.
        prefs.edit().putBoolean("nIsTh", true).commit();
        SettingActivity settings = openSettings();
        // One press each: afterwards the high threshold is expected at 36 and the low one at 14.
        settings.onMaxPlusBtnClicked(null);
        check(settings, R.id.radioTempGroup, 1);
        settings.onMinMinusBtnClicked(null);

        assertEquals(36, prefs.getInt("ntm", 0));
        assertFalse(prefs.getBoolean("nIsTh", true));
        assertEquals(14, prefs.getInt("ntl", 0));
        assertEquals(1, prefs.getInt("tu", 0));
        // With unit index 1 the high threshold is shown in Fahrenheit: 36 × 9 / 5 + 32 = 96.8.
        assertEquals("96.8℉", text(settings, R.id.text_view_high2));
    }

    @Test
    public void iconStyleAndCautionLevelAreSavedAndTheServiceRestarts() {
        SettingActivity settings = openSettings();
        check(settings, R.id.statusRadioGroup, 1);
        check(settings, R.id.radioCautionGroup, 2);

        assertEquals(1, prefs.getInt("sBatteryStatus", 0));
        assertEquals(2, prefs.getInt("nBatteryStatusCautionAlert", 0));
        // Changing the icon style is expected to stop the battery service.
        assertEquals(SmartBatteryManageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void songRowAsksForAudioAccessThenOpensThePicker() {
        SettingActivity settings = openSettings();
        // Without audio access granted, the button first asks for READ_MEDIA_AUDIO.
        settings.btnUpdateClicked(null);
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        // Feeds back a denial for request code 3096; a dialog holding the denial text must then be
        // showing.
        settings.onRequestPermissionsResult(3096, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.c_16), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString());

        // Once access is granted, the same button opens the song picker for a result, tagged
        // "SETTING" as its parent screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        settings.btnUpdateClicked(null);
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SongSettingActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("SETTING", picker.getStringExtra("parentview"));
    }

    @Test
    public void trickleButtonsStayWithinOneToTen() {
        // Seeded at the top value 10: plus must leave it at 10, and minus then drops it to 9.
        prefs.edit().putInt("nTrickleTimes", 10).commit();
        SettingActivity settings = openSettings();
        settings.onPlusBtnClicked(null);
        assertEquals(10, prefs.getInt("nTrickleTimes", 0));
        settings.onMinusBtnClicked(null);
        assertEquals(9, prefs.getInt("nTrickleTimes", 0));
    }

    @Test
    public void batteryOptimisationCheckboxAsksForTheExemption() {
        SettingActivity settings = openSettings();
        ((CheckBox) settings.findViewById(R.id.checkBox_bo)).setChecked(true);
        // Ticking the box must start the system exemption request for a result, addressed to this
        // app by a "package:" URI.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), request.getData());
    }

    @Test
    public void lowBatteryScreenSavesItsLevelsAndSoundAndTheSummaryFollows() {
        SettingActivity settings = openSettings();
        // Before any change the row shows its off text.
        assertEquals(app.getString(R.string.content_txt_33), text(settings, R.id.textOnOff2));
        VoiceActivity voice = openRow(settings, R.id.textOnOff2, VoiceActivity.class);
        ((CheckBox) voice.findViewById(R.id.checkBox3)).setChecked(true);
        check(voice, R.id.radioGroups, 1);
        // These steps are expected to save lowsel 1, nClvl 6 and lowbMode 1, checked after the
        // return.
        voice.onPlusBtnClicked(null);
        check(voice, R.id.radioGrouplb, 1);
        // The sound button opens a ringtone picker for a result, and the picked URI is handed back
        // in EXTRA_RINGTONE_PICKED_URI as the system picker returns it.
        voice.findViewById(R.id.lowbtn).performClick();
        Intent picker = shadowOf(voice).getNextStartedActivityForResult().intent;
        Uri tone = Uri.parse("content://media/internal/audio/media/3");
        shadowOf(voice).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        voice.onBtnBackClicked(null);
        // After the sub-screen's back press, the settings screen gets RESULT_OK and the row must
        // switch to its on text.
        returnFrom(settings);

        assertTrue(prefs.getBoolean("nTTSModeLowBattery", false));
        assertEquals(1, prefs.getInt("lowsel", 0));
        assertEquals(6, prefs.getInt("nClvl", 0));
        assertEquals(1, prefs.getInt("lowbMode", 0));
        assertEquals(tone.toString(), prefs.getString("lbru", ""));
        assertEquals(app.getString(R.string.content_txt_73), text(settings, R.id.textOnOff2));
    }

    @Test
    public void soundScreenSavesModePatternAndLevelAndPreviewsThePattern() {
        SettingActivity settings = openSettings();
        SoundVibrateActivity sound = openRow(settings, R.id.alert_mode_row, SoundVibrateActivity.class);
        // Mode index 2, pattern index 1, then one minus press, which leaves the level at 99.
        check(sound, R.id.radioGroup, 2);
        check(sound, R.id.radioGroup2, 1);
        sound.onMinusBtnClicked(null);
        sound.onBtnBackClicked(null);
        returnFrom(settings);

        assertEquals(2, prefs.getInt("nAlertMode", 0));
        assertEquals(1, prefs.getInt("nVibrateVal", 0));
        assertEquals(99, prefs.getInt("nBatteryLevel", 0));
        // Pattern index 1 is expected to play ChargeConfig.vibratePattern2 on the vibrator as a
        // preview.
        assertArrayEquals(ChargeConfig.vibratePattern2, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(app.getString(R.string.cont_1), text(settings, R.id.textView30));
        // The summary joins a label and the level with " : " and a percent sign.
        assertEquals(app.getString(R.string.content_txt_94) + " : 99%", text(settings, R.id.txtBL));
    }

    @Test
    public void trickleScreenStepsByTen() {
        SettingActivity settings = openSettings();
        SmartSettingActivity trickle = openRow(settings, R.id.textlvl, SmartSettingActivity.class);
        // Three presses step by ten from an unseeded start: 0 + 3 × 10 = 30.
        trickle.onPlusBtnClicked(null);
        trickle.onPlusBtnClicked(null);
        trickle.onPlusBtnClicked(null);
        trickle.onBtnBackClicked(null);
        returnFrom(settings);

        assertEquals(30, prefs.getInt("nTrickleTimes", 0));
        assertEquals("30 " + app.getString(R.string.cont_txt_16), text(settings, R.id.textlvl));
    }

    @Test
    public void trickleTimeDraggedOnItsScreenSurvivesTheReturnToSettings() {
        // Seeds 5 and drags the seek bar to 20; the dragged value must survive the settings
        // screen's refresh on return instead of being overwritten by the older one.
        prefs.edit().putInt("nTrickleTimes", 5).commit();
        SettingActivity settings = openSettings();
        SmartSettingActivity trickle = openRow(settings, R.id.textlvl, SmartSettingActivity.class);
        ((SeekBar) trickle.findViewById(R.id.triLvlSeekBar)).setProgress(20);
        trickle.onBtnBackClicked(null);
        returnFrom(settings);

        assertEquals(20, prefs.getInt("nTrickleTimes", 0));
    }

    @Test
    public void noticeScreenSavesIconStyleAndTheNoticeSwitch() {
        SettingActivity settings = openSettings();
        NotificationActivity notice = openRow(settings, R.id.noti_row, NotificationActivity.class);
        check(notice, R.id.radioGroup, 1);
        // Feeds request code 1111 with RESULT_OK straight into the notice screen; afterwards the
        // notice switch must be saved on and the settings checkbox ticked.
        notice.onActivityResult(1111, Activity.RESULT_OK, null);
        notice.onBtnBackClicked(null);
        returnFrom(settings);

        assertEquals(1, prefs.getInt("sBatteryStatus", 0));
        assertTrue(prefs.getBoolean("enableNoti", false));
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBox7)).isChecked());
    }

    @Test
    public void cautionScreenSavesTheLevel() {
        // Built without an intent, since this screen is opened directly here.
        CautionSettingActivity caution = Robolectric.buildActivity(CautionSettingActivity.class).setup().get();
        check(caution, R.id.radioGroup, 1);
        assertEquals(1, prefs.getInt("nBatteryStatusCautionAlert", 0));
    }

    @Test
    public void languagePickedIsSavedAppliedAndRestartsTheApp() {
        SettingActivity settings = openSettings();
        // The language row uses startActivity, not a request for a result, so the intent is popped
        // with getNextStartedActivity.
        settings.findViewById(R.id.txtView2).performClick();
        LngActivity language = Robolectric.buildActivity(LngActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Index 3 in this screen's group is expected to save "ko" and apply Locale.KOREA, which
        // carries region KR.
        check(language, R.id.radioGroup1, 3);

        assertEquals(3, prefs.getInt("sLangRdo", 0));
        assertEquals("ko", prefs.getString("sLanguage", ""));
        assertEquals(Locale.KOREA, language.getResources().getConfiguration().getLocales().get(0));
        // Changing the language is expected to stop the battery service.
        assertEquals(SmartBatteryManageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Confirming the dialog shown after the change restarts the app from the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());
        // Index 14 gives a locale with region BR as well as language pt.
        check(language, R.id.radioGroup1, 14);
        assertEquals(new Locale("pt", "BR"), language.getResources().getConfiguration().getLocales().get(0));
    }
}
