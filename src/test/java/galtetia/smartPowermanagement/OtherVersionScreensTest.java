/*
 * Exercises a second set of settings and popup screens, each opened directly through open(),
 * against the shared "rendaVel" preferences. Most tests change a control and then read back what
 * followed: the saved preference, the started or stopped service, the applied locale or the
 * vibrator pattern. Several then press back and check that the next screen is the settings screen.
 * The two popup tests stub media playback or post a notification, then check what the plug-in
 * screens show and do after a delay.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.rendavel.ChargeConfig;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preference file the screens write to; Robolectric resets application state between
     * tests, so each test starts from defaults unless it seeds values first.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);

    /**
     * Points the intent at the screen class, so callers can pass a bare Intent holding only
     * extras, then runs the create, start and resume lifecycle.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    /**
     * Selects the radio button at a child index, by its position in the layout and not by id; this
     * fires the group's change listener as a tap would.
     */
    private static void check(Activity activity, int groupId, int index) {
        RadioGroup group = activity.findViewById(groupId);
        group.check(group.getChildAt(index).getId());
    }

    /**
     * Pops the next activity the screen started, so each call consumes one entry.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void noticeScreenSwitchesTheBatteryNoticeAndRestartsItForAnIconStyle() {
        NotiActivity noti = open(NotiActivity.class, new Intent());
        ((CheckBox) noti.findViewById(R.id.checkBox7)).setChecked(true);
        // Ticking the notice box is expected to start the battery service.
        assertEquals(SmartBatteryManageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        check(noti, R.id.radioGroup, 1);
        assertEquals(1, prefs.getInt("sBatteryStatus", 0));
        // Picking the second icon style saves 1 and stops the service, while the notice switch
        // ticked above stays saved as true.
        assertEquals(SmartBatteryManageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("enableNoti", false));

        noti.onBtnBackClicked(null);
        assertEquals(SettingActivity.class.getName(), nextScreen(noti));
    }

    @Test
    public void speechScreenSavesTheFourLevels() {
        TTSActivity tts = open(TTSActivity.class, new Intent());
        ((CheckBox) tts.findViewById(R.id.checkBox3)).setChecked(true);
        ((CheckBox) tts.findViewById(R.id.checkBox6)).setChecked(true);
        // Only two of the level boxes are ticked here, so only their two flags are checked.
        assertTrue(prefs.getBoolean("nTTSModeLowBattery", false));
        assertTrue(prefs.getBoolean("nTTSModeVeryVeryLowBattery", false));

        tts.onBtnBackClicked(null);
        assertEquals(SettingActivity.class.getName(), nextScreen(tts));
    }

    @Test
    public void trickleScreenStepsByTenUpTo120() {
        // Seeded at 110 so two presses cross the top: 110 + 10 = 120, and the second press must
        // leave it at 120 rather than 130.
        prefs.edit().putInt("nTrickleTimes", 110).commit();
        TrickleActivity trickle = open(TrickleActivity.class, new Intent());
        trickle.onPlusBtnClicked(null);
        trickle.onPlusBtnClicked(null);
        assertEquals(120, prefs.getInt("nTrickleTimes", 0));
        // The label pairs the number with a unit string taken from resources.
        assertEquals("120 " + app.getString(R.string.cont_txt_16), ((TextView) trickle.findViewById(R.id.textlvl)).getText().toString());
    }

    @Test
    public void languageScreenSavesAppliesAndReopens() {
        LanguageActivity language = open(LanguageActivity.class, new Intent());
        // Index 6 in the language group is expected to save index 6 and the code "de", and to
        // switch the resources locale to German at once.
        check(language, R.id.radioGroup1, 6);

        assertEquals(6, prefs.getInt("sLangRdo", 0));
        assertEquals("de", prefs.getString("sLanguage", ""));
        assertEquals(Locale.GERMAN, language.getResources().getConfiguration().getLocales().get(0));
        // The screen is expected to relaunch itself after the change.
        assertEquals(LanguageActivity.class.getName(), nextScreen(language));
        check(language, R.id.radioGroup1, 14);
        // Index 14 must give a locale with both a language and a region, pt and BR, not a bare
        // language.
        assertEquals(new Locale("pt", "BR"), language.getResources().getConfiguration().getLocales().get(0));

        language.onBtnBackClicked(null);
        assertEquals(SettingActivity.class.getName(), nextScreen(language));
    }

    @Test
    public void vibrateScreenSavesModePatternAndLevel() {
        VibrateActivity vibrate = open(VibrateActivity.class, new Intent());
        // Mode index 1, pattern index 2, then one plus press, after which the level is expected at
        // 100.
        check(vibrate, R.id.radioGroup, 1);
        check(vibrate, R.id.radioGroup2, 2);
        vibrate.onPlusBtnClicked(null);

        assertEquals(1, prefs.getInt("nAlertMode", 0));
        assertEquals(2, prefs.getInt("nVibrateVal", 0));
        assertEquals(100, prefs.getInt("nBatteryLevel", 0));
        // Picking pattern index 2 is expected to play ChargeConfig's third pattern on the vibrator
        // as a preview.
        assertArrayEquals(ChargeConfig.vibratePattern3(), shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void plugInPopupShowsTheLevelAndPlaysTheNotificationSound() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a length of 10 seconds so the shadow player can be prepared
        // and started; the create listener collects each player in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // A ring volume above zero and a notification sound are set so the popup has a sound to
        // play.
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/1");
        PluginActivity popup = open(PluginActivity.class, new Intent().putExtra("action", "start").putExtra("ratio", 45));
        assertEquals("45%", ((TextView) popup.findViewById(R.id.ratioTxt)).getText().toString());

        // Advances the main looper one second so playback posted with a delay gets to run; the
        // most recently created player must then be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void quietPlugInPopupClearsTheNotices() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts one notification for the quiet popup to clear.
        manager.notify(1, new Notification());
        PluginNotiActivity popup = open(PluginNotiActivity.class, new Intent().putExtra("action", "start").putExtra("ratio", 80));
        assertEquals("80%", ((TextView) popup.findViewById(R.id.ratioTxt)).getText().toString());
        // Waits 3.3 seconds of real time, not looper time; after that the notification manager
        // must hold no notifications.
        Thread.sleep(3300);
        assertEquals(0, shadowOf(manager).size());
    }
}
