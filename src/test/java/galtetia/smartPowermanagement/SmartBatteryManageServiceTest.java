/*
 * Drives SmartBatteryManageService with fake battery and plug broadcasts and checks what follows
 * from each. The checks cover the foreground notice icon, alert notices found by channel, sounds
 * from shadow media players, speech, flags in the "rendaVel" preferences and rows in the charge
 * log database. Each test seeds preferences, starts the service with startService, and then sends
 * intents through send, which idles the main looper so the service's receivers run before the
 * assertions. Async tasks run inline, and every media player created is collected so the latest
 * one can be inspected.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import common.ChargeLogDb;

@RunWith(RobolectricTestRunner.class)
public class SmartBatteryManageServiceTest {
    private Context context;
    private SharedPreferences prefs;
    private SmartBatteryManageService service;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs every AsyncTask on the calling thread, so work the service hands to a task is done
        // by the time the broadcast has been handled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        // Collects each player in creation order, so players.get(size - 1) is the most recent one;
        // every source reports 3 seconds so that prepare and start succeed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private void startService() {
        // Runs create() and then one onStartCommand with flags 0 and start id 1; a test that needs
        // a second start calls startCommand again itself.
        service = Robolectric.buildService(SmartBatteryManageService.class).create().startCommand(0, 1).get();
    }

    /**
     * Builds a battery-changed intent in the system's form: scale is fixed at 100 so the level
     * reads as a percent, temperature 250 is in tenths of a degree (25.0 °C), voltage 4200 is in
     * millivolts, and health is good.
     */
    static Intent battery(int level, int status, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
    }

    /**
     * Sends the broadcast and idles the main looper so every registered receiver runs before the
     * caller asserts.
     */
    private void send(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the last posted notification on the given channel, or null when none is on it.
     */
    private Notification notice(String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification found = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (channelId.equals(n.getChannelId())) found = n;
        }
        return found;
    }

    private Cursor chargeLog(String tab) {
        // Opens the log database file by its path under the app's files directory and reads one
        // table through ChargeLogDb.
        SQLiteDatabase db = context.openOrCreateDatabase(context.getFilesDir().getPath() + "/batteryChargeLog.db", 0, null);
        return ChargeLogDb.query(db, tab);
    }

    @Test
    public void ongoingNoticeShowsTheLevelIconOfTheChosenSet() {
        startService();
        send(battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        // With the default icon set, level 57 must pick nu_57; after sBatteryStatus becomes 1, the
        // next update at 58 must pick n_58.
        assertEquals(R.drawable.nu_57, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());

        prefs.edit().putInt("sBatteryStatus", 1).commit();
        send(battery(58, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertEquals(R.drawable.n_58, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
    }

    @Test
    public void fullChargeAlertsOnceWithANoticeThatOpensTheStatusScreen() {
        startService();
        // Level 100 while charging on AC is expected to set nIsAlarm, save the action "fulled",
        // post a notice whose tap opens the main screen with that action, and start the frog
        // sound.
        send(battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));

        assertTrue(prefs.getBoolean("nIsAlarm", false));
        assertEquals("fulled", prefs.getString("action", ""));
        Intent open = shadowOf(notice("smt-ch-complete").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("fulled", open.getStringExtra("action"));
        MediaPlayer frog = players.get(players.size() - 1);
        assertEquals(R.raw.frog_hongnanpa, shadowOf(frog).getSourceResId());
        assertTrue(frog.isPlaying());

        // The stop-music broadcast must release the player, leaving it in END.
        send(new Intent(MainActivity.STOP_MUSIC));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(frog).getState());
    }

    @Test
    public void quietHoursSilenceTheFullAlert() {
        // The quiet window covers the whole day, so the full alert falls inside it: the flag is
        // still set, but no notice is posted and no player is created.
        prefs.edit().putBoolean("nSilentMode", true).putString("nStartTime", "00:00").putString("nEndTime", "23:59").commit();
        startService();
        send(battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));

        assertTrue(prefs.getBoolean("nIsAlarm", false));
        assertNull(notice("smt-ch-complete"));
        assertTrue(players.isEmpty());
    }

    @Test
    public void targetLevelAlertsAndReArmsOnceTheLevelMovesOn() {
        // Target 80: level 79 leaves the flag off, 80 sets it, and 81 clears it again so the next
        // crossing can alert.
        prefs.edit().putInt("nBatteryLevel", 80).commit();
        startService();
        send(battery(79, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB));
        assertFalse(prefs.getBoolean("nIsAlarm", false));

        send(battery(80, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB));
        assertTrue(prefs.getBoolean("nIsAlarm", false));

        send(battery(81, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB));
        assertFalse(prefs.getBoolean("nIsAlarm", false));
    }

    @Test
    public void fastModeSwitchRunsTheTrickleTimerToTheTrickleFullScreenUntilUnplugged() {
        // Trickle time 10; with the fast mode box ticked on the main screen, a full status on AC
        // records fullStartDt and posts no completion notice yet.
        prefs.edit().putInt("nTrickleTimes", 10).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CheckBox fastMode = main.get().findViewById(R.id.fastModeCheckBox);
        fastMode.performClick();
        startService();
        send(battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC));
        assertFalse(prefs.getString("fullStartDt", "").isEmpty());
        assertNull(notice("channel-complete"));

        // Advancing the looper clock by the seeded 10 minutes must fire the trickle timer: a
        // full-screen notice with TRICKLE_FULL, fullStartDt reset to empty, and nIsAlarm set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        Intent full = shadowOf(notice("channel-complete").fullScreenIntent).getSavedIntent();
        assertEquals("TRICKLE_FULL", full.getStringExtra("action"));
        assertEquals("", prefs.getString("fullStartDt", "x"));
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        // Routing that intent through the main screen must open the status screen, which shows
        // 100% and stays open.
        MainActivity routed = Robolectric.buildActivity(MainActivity.class, full).setup().get();
        Activity status = Robolectric.buildActivity(SmartBatteryStatusActivity.class, shadowOf(routed).getNextStartedActivity()).setup().get();
        assertEquals("100%", ((TextView) status.findViewById(R.id.ratioTxt)).getText().toString());
        assertFalse(status.isFinishing());

        // After the unplug, the main screen must show the fast mode box unticked once it pauses
        // and resumes.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        main.pause().resume();
        assertFalse(fastMode.isChecked());
    }

    @Test
    public void plugInStartsTheLogAndUnplugWritesTheChargeRow() {
        startService();
        // A level update at 40 comes first, so the plug-in event has a level to save as
        // logStartRate.
        send(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals("40", prefs.getString("logStartRate", ""));
        assertFalse(prefs.getString("logStartDt", "").isEmpty());

        send(battery(85, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        // Unplugging after an update to 85 must write one tab1 row noting "40% → 85%" with
        // normal_cnt 1, and the details screen must count it.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));

        Cursor rows = chargeLog("tab1");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("40% → 85%", rows.getString(rows.getColumnIndex("_note_column1")));
        assertEquals(1, rows.getInt(rows.getColumnIndex("normal_cnt")));
        Activity details = Robolectric.buildActivity(ChargeHistoryLogActivity.class).setup().get();
        assertEquals("1", ((TextView) details.findViewById(R.id.textView44)).getText().toString());
    }

    @Test
    public void plugInNoticeFollowsTheCableAndAutoSettings() throws InterruptedException {
        prefs.edit().putBoolean("autoExecMode", true).commit();
        startService();
        send(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Waits 1.5 seconds of real time before reading the plug-in notice's title.
        Thread.sleep(1500);
        assertEquals(context.getString(R.string.info_contents_txt_3),
                notice("smt-ch-plugin").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void lowBatterySpeaksOncePerLevelUntilTheLevelRisesAgain() {
        prefs.edit().putBoolean("nTTSModeLowBattery", true).commit();
        startService();
        // Level 20 while discharging, with low-battery speech on, creates a TextToSpeech; the test
        // fires its init callback by hand so the queued text is spoken.
        send(battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(context.getString(R.string.content_txt_25), shadowOf(tts).getLastSpokenText());
        // nTtsModeInt4 set to 1 marks this level as spoken, and a second update at 20 must not
        // create another TextToSpeech.
        assertEquals(1, prefs.getInt("nTtsModeInt4", 0));

        send(battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertEquals(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());

        // Clears the saved action before the rising update; moving to 21 while charging must reset
        // the marker to 0.
        prefs.edit().putString("action", "").commit();
        send(battery(21, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(0, prefs.getInt("nTtsModeInt4", 1));
    }

    @Test
    public void temperatureAlertsOnceUntilTheTemperatureChanges() {
        startService();
        // 400 tenths is 40.0 °C, which is expected to post the danger notice with
        // CautionTemperature and set nIsTh.
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 400));
        Intent open = shadowOf(notice("smt-ch-danger-alert").contentIntent).getSavedIntent();
        assertEquals("CautionTemperature", open.getStringExtra("action"));
        assertTrue(prefs.getBoolean("nIsTh", false));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the notices are cleared, 41.0 °C and then 42.0 °C keep nIsTh set and post nothing
        // new, so the alert fires once per hot spell.
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 410));
        assertTrue(prefs.getBoolean("nIsTh", false));
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 420));
        assertNull(notice("smt-ch-danger-alert"));

        // Back at 25.0 °C nIsTh clears; then 10.0 °C sets nIsTa, and the next 25.0 °C clears it.
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertFalse(prefs.getBoolean("nIsTh", true));
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 100));
        assertTrue(prefs.getBoolean("nIsTa", false));
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertFalse(prefs.getBoolean("nIsTa", true));
    }

    @Test
    public void batteryHealthCautionIsLoggedAndNoticed() {
        prefs.edit().putBoolean("nIsTm", false).commit();
        // Seeds nIsTm as false and delivers a second start command, with start id 2, before the
        // overheat update.
        service = Robolectric.buildService(SmartBatteryManageService.class).create().startCommand(0, 1).startCommand(0, 2).get();
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        MediaPlayer siren = players.get(players.size() - 1);
        assertEquals(R.raw.koreanpolicesiren, shadowOf(siren).getSourceResId());
        // Four looper seconds go past the siren's fake 3-second length, so the player must have
        // ended by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());

        Intent open = shadowOf(notice("smt-ch-danger-alert").contentIntent).getSavedIntent();
        assertEquals("dangerAlert", open.getStringExtra("action"));
        // The danger notice carries the health code, and one tab2 row is logged with the note
        // "OH".
        assertEquals(BatteryManager.BATTERY_HEALTH_OVERHEAT, open.getIntExtra("batteryhs", 0));
        Cursor rows = chargeLog("tab2");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("OH", rows.getString(rows.getColumnIndex("_note_column2")));
    }

    @Test
    public void headsetPlugIsSaved() {
        startService();
        // A state of 1 in a headset-plug broadcast means a headset was plugged in.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(prefs.getBoolean("nHeadSetPlug", false));
    }
}
