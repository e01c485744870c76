/*
 * Runs as a long-lived foreground service that watches the battery through one dynamically
 * registered broadcast receiver and turns its readings into alerts, a status-bar notification and
 * a home-screen widget. Each ACTION_BATTERY_CHANGED goes to onBatteryChanged. It first copies the
 * intent's extras into shared battery fields through readBatteryIntent, which also runs the
 * temperature and health checks. It then chooses among the full-charge, target-level, trickle and
 * low-battery alerts and finally rebuilds the foreground notification. Alert state lives in the
 * "rendaVel" SharedPreferences (nIsAlarm, action and the per-level once-only flags), written
 * directly and through SettingSaveTask, and later broadcasts read it back so an alert is not
 * repeated. Sound, vibration and volume share the mediaPlayer, ringtonePlayer and savedVolume
 * fields, so raiseVolume before playback and stopAlertSound afterwards work as a pair.
 */
package galtetia.smartPowermanagement;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import utils.DateUtil;
import common.BaseActivity;
import common.MediaUriUtil;
import common.TtsSpeaker;
import common.TextUtil;

import app.rendavel.SettingSaveTask;
import app.rendavel.BatteryLogTask;
import app.rendavel.ChargeConfig;

public class SmartBatteryManageService extends Service {
    /**
     * Id for the status notification when it is posted with notify() below SDK 26, and the id
     * onDestroy cancels. Local variables named notificationId in the full-alert methods shadow it,
     * so those methods never touch this value.
     */
    private static int notificationId = 3080;

    /**
     * Player for user-chosen ringtone URIs (ringToneUri for the full alert, lbru for the
     * low-battery sound). It is static, so it outlives a single service instance and stays
     * allocated until stopRingtone releases it and sets it to null.
     */
    private static MediaPlayer ringtonePlayer;

    private RingtoneManager ringtoneManager;
    /**
     * Set in onCreate and refreshed by alertFullBattery. playAlertSound and speakAlert read this
     * field without fetching preferences themselves, so they rely on onCreate having run first.
     */
    SharedPreferences prefs;
    /**
     * Charge-end marker sent with the unplug log record: "FU" when the charger is removed above
     * 99%, "NO" otherwise.
     */
    String plugState = "";

    private Ringtone ringtone;
    Vibrator vibrator;
    /**
     * Last Context handed to the receiver. The unplug log task and onDestroy use it, so it stays
     * null until the first broadcast arrives.
     */
    Context context;

    /**
     * Stream volume captured by raiseVolume just before it applies nVolume; restoreVolume writes
     * it back. It is static like ringtonePlayer, so every instance shares one saved level.
     */
    private static int savedVolume;

    public  NotificationManager notificationManager;
    /**
     * Foreground notification id on SDK 26–32. SDK 33 and later use 9030 with a service type, and
     * below 26 the notification is posted with notificationId instead.
     */
    int foregroundId = 3020;
    /******************************
     * private variables
     */
    CountDownTimer trickleTimer = null;
    /**
     * Player for the full-charge alert clip, the siren and the low-battery sound. Every new clip
     * goes through stopMediaPlayer first, so at most one of these plays at a time through this
     * field.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Assigned only in raiseVolume. While it is still null, restoreVolume does nothing, so a
     * restore with no earlier raise leaves volumes untouched.
     */
    AudioManager audioManager = null;

    Uri alertUri = null;

    /**
     * Raw EXTRA_LEVEL from the last battery broadcast. It equals batteryPercent only when
     * EXTRA_SCALE is 100; the status texts, the low-battery checks and handleTtsLevel use this raw
     * value.
     */
    int batteryLevel;
    int batteryHealth;
    /**
     * Level scaled to 0–100 by readBatteryIntent. The alert thresholds, the target comparison with
     * nBatteryLevel and the widget all use this value.
     */
    int batteryPercent;
    /**
     * EXTRA_TEMPERATURE in tenths of a degree Celsius, for example 312 for 31.2℃. It is -1 when
     * the extra is missing.
     */
    int temperature;
    int chargeStatus;
    int batteryScale;
    /**
     * EXTRA_PLUGGED value, which is 0 when running on battery. Compared against the AC, USB,
     * wireless and dock constants to decide whether a charger is attached.
     */
    int plugType;

    /**
     * Volts after readBatteryIntent divides the millivolt extra by 1000. It stays at -1 when the
     * extra is absent, because only positive readings are divided.
     */
    double voltage;
    /**
     * Custom content view of the status notification. buildStatusViews replaces it on every
     * showBatteryNotification call, and the stop button is attached to the current instance.
     */
    RemoteViews remoteViews;

    /**
     * Playback position in ms, sampled by positionUpdater and shown as the notification progress
     * bar during an alert. stopAlertSound resets it to 0.
     */
    int playbackPosition = 0;
    /**
     * Progress-bar maximum. playAlertSound replaces it with the clip duration in ms; 300 holds
     * only until the first clip starts.
     */
    int progressMax = 300;

    /**
     * Created with the no-argument constructor on the thread that builds the service, so posted
     * runnables such as positionUpdater run on that thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Result of the last applySilentMode run. Other methods read it without recomputing, so
     * between runs it reflects quiet hours as they stood at that last call.
     */
    private boolean silentMode = false;

    /*********************************************
     * management current music play progressbar
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the polling loop. It therefore stops once
            // stopMediaPlayer or a completion handler sets mediaPlayer to null, even if
            // removeCallbacks was never called.
            if (mediaPlayer == null) return;
            if (mediaPlayer.isPlaying()) {
                playbackPosition = mediaPlayer.getCurrentPosition();
            }
            // Reposts every 800 ms while a player exists, even when it is not playing, so the
            // position is read again as soon as playback continues.
            handler.postDelayed(this, 800);
        }
    };

    /****************************************************************
     * 서비스 리시버
     * ****************************************************************/
    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // Kept so that onDestroy and the unplug log task have a Context even though they run
            // outside onReceive.
            context = c;
            String action = i.getAction();
            // Battery status updates arrive repeatedly and carry the full set of battery extras;
            // onBatteryChanged handles all of the alert logic for them.
            if (action != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) { // 배터리 상태값 체크
                onBatteryChanged(c, i);
            }else if (action != null && action.equals(Intent.ACTION_POWER_CONNECTED)) { // 배터리 충전 시작시
                // Runs the connect prompt or the immediate full alert before the session-start
                // values below are stored.
                handlePowerConnected(c, i);

                // Records when this charge session began and at what percent. batteryPercent holds
                // whatever readBatteryIntent last stored, because that method only refreshes the
                // fields from an intent whose EXTRA_PRESENT is true.
                SettingSaveTask task = new SettingSaveTask(c, "logStartDt");
                task.execute(new String[]{DateUtil.formatNow("yyyy-MM-dd HH:mm:ss")});

                SettingSaveTask task4 = new SettingSaveTask(c, "logStartRate");
                task4.execute(new String[]{String.valueOf(batteryPercent)});

                SharedPreferences sf = c.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
                boolean pof =  sf.getBoolean("poff", false);

                // A raised poff flag is lowered on every new connection by writing "0" through
                // SettingSaveTask.
                if(pof == true){
                    SettingSaveTask task0 = new SettingSaveTask(c, "poff");
                    task0.execute(new String[]{"0"});
                }
            }else if (action != null && action.equals(Intent.ACTION_POWER_DISCONNECTED)) { // 배터리 충전 해제
                // Below SDK 33, unplugging always lowers the alarm flag so the next charge can
                // alert again. On 33 and later this path leaves the flag unchanged.
                if (Build.VERSION.SDK_INT < 33) {
                    SettingSaveTask t0 = new SettingSaveTask(c, "nIsAlarm");
                    t0.execute(new String[]{"0"});
                }
                // For example, unplugging at 100 logs "FU" and unplugging at 99 logs "NO". The
                // percent, "CHARGE" and this marker go to BatteryLogTask as one NONPLUG record.
                plugState = batteryPercent > 99 ? "FU" : "NO";
                BatteryLogTask task1 = new BatteryLogTask(SmartBatteryManageService.this.context, "NONPLUG");
                task1.execute(new String[] {String.valueOf(batteryPercent), "CHARGE", plugState});

                // Whether the device is locked
                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                boolean isLocked = false;

                // isDeviceLocked needs API 22, and both checks must report locked. Below API 22
                // the device always counts as locked, which sends a fast-charging session down the
                // prompt branch.
                if (Build.VERSION.SDK_INT >= 22) {
                    if(myKM.isDeviceLocked() && myKM.isKeyguardLocked()){
                        isLocked = true;
                    }
                } else {
                    isLocked = true;
                }
                SharedPreferences sf = c.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
                // Fast-charging mode ends on every unplug: fullStartDt is blanked and the mode
                // flag set to "0", so the next full charge starts a fresh trickle countdown.
                boolean bFastChargingMode = sf.getBoolean("bFastChargingMode", false);

                // With the device unlocked, the reset and the timer cancel are all that happen; no
                // prompt is shown.
                if(isLocked == false && bFastChargingMode == true) {
                    SettingSaveTask task = new SettingSaveTask(c, "fullStartDt");
                    task.execute(new String[] {""});

                    SettingSaveTask t3 = new SettingSaveTask(c, "bFastChargingMode");
                    t3.execute(new String[] {"0"});

                    cancelTrickleTimer();
                }else if(bFastChargingMode == true) {

                    // Locked device in fast-charging mode: the same reset runs, then MainActivity
                    // is brought up with action fastMode. On 33+ it is a notification tap target,
                    // on 29–32 a full-screen intent, and at 28 and below the activity is launched
                    // directly.
                    SettingSaveTask task = new SettingSaveTask(c, "fullStartDt");
                    task.execute(new String[] {""});
                    SettingSaveTask t3 = new SettingSaveTask(c, "bFastChargingMode");
                    t3.execute(new String[] {"0"});

                    // Notification id and PendingIntent request code taken from the clock:
                    // milliseconds modulo 10000, giving 0–9999. For example, 1700000012345 gives
                    // 2345. Distinct request codes keep separate PendingIntents from replacing one
                    // another.
                    int ft = (int) (System.currentTimeMillis() % 10000);

                    if (Build.VERSION.SDK_INT >= 33) {

                        Intent fi = new Intent(c, MainActivity.class);
                        fi.putExtra("action", "fastMode");
                        fi.putExtra("NOTIFICATION_ID", ft);
                        fi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        fi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // FLAG_IMMUTABLE is given unconditionally because this branch only runs on
                        // SDK 33+, where the mutability flag is required.
                        PendingIntent fastMode = PendingIntent.getActivity(c, ft, fi, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        // Creating a channel whose id already exists only updates its name and
                        // description, so the importance stays whatever was set the first time the
                        // channel was created.
                        NotificationChannel notificationChannel = new NotificationChannel( "smt-ch-complete", c.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                        Notification notification = new NotificationCompat.Builder(c, "smt-ch-complete")
                                .setContentTitle(c.getResources().getString(R.string.content_txt_38))
                                .setAutoCancel(false)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setCategory(Notification.CATEGORY_REMINDER)
                                .setSmallIcon(R.drawable.push_icon)
                                .setContentIntent(fastMode)
                                .build();

                        // FLAG_NO_CLEAR keeps this prompt when the user clears all notifications;
                        // together with setAutoCancel(false), it also stays after a tap.
                        notification.flags |= Notification.FLAG_NO_CLEAR;

                        NotificationManager n = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                        n.createNotificationChannel(notificationChannel);
                        n.notify(ft, notification);

                        cancelTrickleTimer();
                    }else if(Build.VERSION.SDK_INT > 28) {

                        Intent fi = new Intent(c, MainActivity.class);
                        fi.putExtra("action", "fastMode");
                        fi.putExtra("NOTIFICATION_ID", ft);
                        fi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        fi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent fastMode;

                        // From SDK 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE
                        // is added only there and older versions keep plain FLAG_UPDATE_CURRENT.
                        if (Build.VERSION.SDK_INT >= 31) {
                            fastMode = PendingIntent.getActivity(c, ft, fi, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            fastMode = PendingIntent.getActivity(c, ft, fi, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        NotificationChannel notificationChannel = new NotificationChannel( "smt-ch-complete", c.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                        Notification notification = new NotificationCompat.Builder(c, "smt-ch-complete")
                                .setContentTitle(c.getResources().getString(R.string.content_txt_38))
                                .setAutoCancel(false)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setCategory(Notification.CATEGORY_REMINDER)
                                .setSmallIcon(R.drawable.push_icon)
                                .setFullScreenIntent(fastMode, true)
                                .build();

                        notification.flags |= Notification.FLAG_NO_CLEAR;

                        NotificationManager n = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                        n.createNotificationChannel(notificationChannel);
                        n.notify(ft, notification);

                    } else {

                        Intent fi = new Intent(c, MainActivity.class);
                        fi.putExtra("action", "fastMode");
                        fi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        fi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Starting an activity from a service context needs
                        // FLAG_ACTIVITY_NEW_TASK, which the addFlags call above supplies.
                        c.startActivity(fi);

                    }

                    // Runs after all three SDK branches, so the trickle countdown is cancelled
                    // whichever way the prompt was shown.
                    cancelTrickleTimer();

                } else {
                    // Outside fast-charging mode, only a raised fstop flag matters: it is lowered
                    // with apply() and any held trickle timer is cancelled.
                    boolean fullStop = sf.getBoolean("fstop", false);

                    if(fullStop == true) {
                        SharedPreferences.Editor ed = sf.edit();
                        ed.putBoolean("fstop", false);
                        ed.apply();

                        cancelTrickleTimer();
                    }
                }
            }

            /*
              알림바의 정지버튼 클릭이벤트 감지
             * */
            if (action != null && "galtetia.smartPowermanagement.STOP_MUSIC".equals(action)) {
                // Custom action added to the filter in registerPowerReceiver. It stops sound,
                // vibration and progress polling and rebuilds the status notification.
                stopAlertSound();
            }

            /*
            이어폰 연결상태 체크
             * */
            if (action != null && action.equals(Intent.ACTION_HEADSET_PLUG)) { // 이어폰 상태 체크.
                // ACTION_HEADSET_PLUG reports state 0 for unplugged and 1 for plugged, and
                // nHeadSetPlug stores that value. A missing extra gives -1, which is ignored.
                int state = i.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        SettingSaveTask headset = new SettingSaveTask(c, "nHeadSetPlug");
                        headset.execute(new String[]{"0"});
                        break;
                    case 1:
                        SettingSaveTask headsetUnplug = new SettingSaveTask(c, "nHeadSetPlug");
                        headsetUnplug.execute(new String[]{"1"});
                        break;
                    default:
                        break;
                }
            }

            // Below SDK 33 this runs for every action the receiver gets. For intents without
            // battery extras, the level reads 0 and the status UNKNOWN, so notifyLowBatteryLevel
            // does nothing. On 33+ onBatteryChanged calls it instead.
            if (Build.VERSION.SDK_INT < 33) {
                notifyLowBatteryLevel(c, i);
            }
        }
    };

    /****************************************
     * 방전 중 배터리 저하 수준을 체크합니다.
     ***************************************/
    void notifyLowBatteryLevel(Context c, Intent i) {

        // Chooses which low-battery alert, if any, matches the level in intent i. The once-only
        // flags that stop repeats are kept inside the two show methods.
        SharedPreferences sp = c.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        boolean isAlert =  sp.getBoolean("nIsAlarm", false);

        // This early return applies only on SDK 33+. Below that, a raised nIsAlarm does not block
        // the low-battery check.
        if (isAlert == true && Build.VERSION.SDK_INT >= 33) return;

        // Raw EXTRA_LEVEL compared without scaling, so the thresholds below are exact percents
        // only when the scale is 100.
        int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int cg = i.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        // The first test is implied by the second, so the block runs only while the status is
        // NOT_CHARGING or DISCHARGING. Nothing fires while the status is charging, full or
        // unknown.
        if (cg != BatteryManager.BATTERY_STATUS_CHARGING
                && (cg == BatteryManager.BATTERY_STATUS_NOT_CHARGING || cg == BatteryManager.BATTERY_STATUS_DISCHARGING)) {

            // lowsel > 0 switches to one user level, nClvl (default 5), which must match exactly.
            // For example, with nClvl 12 an alert fires at 12, but a drop from 13 straight to 11
            // passes it by.
            if (sp.getInt("lowsel", 0) > 0) {
                if (sp.getInt("nClvl", 5) == level) {
                    showLowBatteryOnce(c, "LOW", level, sp);
                }
            } else if (level == 5 || level == 2) {
                showLowBatteryAlert(c, "VERY_VERY_LOW",  level);
            }else if (level == 10 || level == 7) {
                showLowBatteryAlert(c, "VERY_LOW", level);
            }else if (level == 20 || level == 15) {
                showLowBatteryAlert(c, "LOW", level);
            }else if (level == 30 || level == 25) {
                showLowBatteryAlert(c, "FIRST_LOW", level);
            }
        }
    }

    /**
     * Plays the full-charge alert chosen in settings. The intent's string extra action names the
     * alert, and only fulled, Battery_Protect or TRICKLE_FULL produce sound or vibration. Callers
     * in this class pass intents without NOTIFICATION_ID, so nId reads 0.
     */
    private void alertFullBattery(Context context, Intent intent) {

        // Refreshes the prefs field that playAlertSound reads, so the sound choice reflects
        // settings at the moment of the alert.
        prefs = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);

        try {
            if (intent != null) {
                // From SDK 29, this app's posted notifications are cleared before the alert
                // starts; cancelAll also covers the id cancelled just before it.
                if (Build.VERSION.SDK_INT > 28) {
                    NotificationManager nb = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    int nId = intent.getIntExtra("NOTIFICATION_ID", 0);
                    nb.cancel(nId);
                    nb.cancelAll();
                }

                String action = intent.getStringExtra("action");

                if (action != null && (action.equals("fulled") || action.equals("Battery_Protect") || action.equals("TRICKLE_FULL"))) {

                    // Recomputes quiet hours. Outside them it raises the alert stream to nVolume,
                    // which gives stopAlertSound's restoreVolume a saved level to return to.
                    applySilentMode();

                    // nAlertMode 0 means sound only, 1 vibration only, and any other value both.
                    // nVibrateVal 0–4 picks a pattern; patterns 0, 1, 2 and 4 repeat from index 0
                    // until cancelVibration, 3 is one vibration of longVibrateMillis, and other
                    // values give none.
                    int aMode = prefs.getInt("nAlertMode", 0);
                    int vi = prefs.getInt("nVibrateVal", 0);

                    if (aMode == 0) {
                        playAlertSound(context);
                    } else if (aMode == 1) {

                        // Quiet hours suppress vibration here; playAlertSound makes its own
                        // silentMode check for sound.
                        if (silentMode == true) return;

                        if (vi == 0) {
                            vibrator.vibrate(ChargeConfig.vibratePattern1, 0);
                        } else if (vi == 1) {
                            vibrator.vibrate(ChargeConfig.vibratePattern2, 0);
                        } else if (vi == 2) {
                            vibrator.vibrate(ChargeConfig.vibratePattern3(), 0);
                        } else if (vi == 3) {
                            vibrator.vibrate(ChargeConfig.longVibrateMillis);
                        } else if (vi == 4) {
                            vibrator.vibrate(ChargeConfig.vibratePattern5(), 0);
                        }

                    } else {

                        playAlertSound(context);

                        if (silentMode == true) return;

                        if (vi == 0) {
                            vibrator.vibrate(ChargeConfig.vibratePattern1, 0);
                        } else if (vi == 1) {
                            vibrator.vibrate(ChargeConfig.vibratePattern2, 0);
                        } else if (vi == 2) {
                            vibrator.vibrate(ChargeConfig.vibratePattern3(), 0);
                        } else if (vi == 3) {
                            vibrator.vibrate(ChargeConfig.longVibrateMillis);
                        } else if (vi == 4) {
                            vibrator.vibrate(ChargeConfig.vibratePattern5(), 0);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // A runtime failure during playback or vibration stops whatever sound already started.
            // Checked exceptions are ignored, and any playback already running continues.
            stopAlertSound();
        } catch (Exception ie) {
        }
    }

    /******************************************************
     * 안드로이드 방해금지 모드 여부
     ******************************************************/
    private boolean isDoNotDisturbOn() {
        // Reads the global zen_mode setting only from SDK 29. A value of 0 means off and any other
        // value counts as on. Below 29, or when the setting is missing and getInt throws, the
        // result is false.
        boolean isDoNotDisturbMode = false;
        try {
            if (Build.VERSION.SDK_INT > 28) {
                if ((Settings.Global.getInt(getContentResolver(), "zen_mode") == 0)) {
                    isDoNotDisturbMode = false;
                } else {
                    isDoNotDisturbMode = true;
                }
            }
        } catch (Exception e) {
        }
        return isDoNotDisturbMode;
    }

    /**
     * Stops and releases the alert player, then sets the field to null so later null checks and
     * positionUpdater treat it as gone. With the field already null, it does nothing.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The same for the static ringtonePlayer. A ringtone player created while the ring stream was
     * muted was never prepared or started.
     */
    private void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /***************************************
     * 전원 연결 알림 표출
     * @param context
     ***************************************/
    private void showPluginNotification(Context context) {

        // Prompt shown when a charger is connected below the target. SDK 33+ posts a tap-to-open
        // notification, 29–32 a full-screen intent, and 28 and below start MainActivity at once.
        // Both notification paths return early in quiet hours.
        if (Build.VERSION.SDK_INT >= 33) {

            if (silentMode == true) return;

            // Clock-based id and request code in the range 0–9999. They keep each prompt's
            // PendingIntent separate, so an earlier prompt keeps its own tap target.
            int pId =(int) (System.currentTimeMillis() % 10000);

            Intent intentStart = new Intent(context, MainActivity.class);
            intentStart.putExtra("NOTIFICATION_ID", pId);
            intentStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pe =  PendingIntent.getActivity(context, pId, intentStart, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationChannel notificationChannel = new NotificationChannel( "smt-ch-plugin", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

            Notification notification = new NotificationCompat.Builder(context, "smt-ch-plugin")
                    .setContentTitle(context.getResources().getString(R.string.info_contents_txt_3))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentIntent(pe)
                    .build();

            NotificationManager  no = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            no.createNotificationChannel(notificationChannel);

            // Posting waits one second on a new java.util.Timer. The task captures the
            // notification and manager as effectively final locals, and each call creates its own
            // Timer.
            Timer timer = new Timer();

            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    no.notify(pId, notification);
                }
            };

            timer.schedule(tt, 1 * 1000);

        } else if (Build.VERSION.SDK_INT <= 28) {

            // At SDK 28 and below no notification is built; the activity opens immediately,
            // without a quiet-hours check.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else {

            if (silentMode == true) return;

            int intentID =(int) (System.currentTimeMillis() % 10000);

            Intent intentStart = new Intent(context, MainActivity.class);
            intentStart.putExtra("NOTIFICATION_ID", intentID);
            intentStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pe;
            if (Build.VERSION.SDK_INT >= 31) {
                pe =  PendingIntent.getActivity(context, intentID, intentStart, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pe =  PendingIntent.getActivity(context, intentID, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationChannel notificationChannel = new NotificationChannel( "smt-ch-plugin", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

            Notification notification = new NotificationCompat.Builder(context, "smt-ch-plugin")
                    .setContentTitle(context.getResources().getString(R.string.info_contents_txt_3))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setSmallIcon(R.drawable.push_icon)
                    .setFullScreenIntent(pe, true)
                    .build();

            NotificationManager  n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            n.createNotificationChannel(notificationChannel);

            Timer timer = new Timer();

            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    n.notify(intentID, notification);
                }
            };

            timer.schedule(tt, 1 * 1000);
        }
    }

    /**********************************
     * 배터리(전원)상태가 변경될때 처리로직
     * **********************************/
    private void onBatteryChanged(Context c, Intent i) {

        // Must run first: it refreshes every battery field read below and runs the temperature or
        // health alerts for this reading.
        readBatteryIntent(c, i);

        SharedPreferences sf = c.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        // With ibw set, the home-screen widget is redrawn on every battery broadcast.
        if (sf.getBoolean("ibw", false) == true) {
            updateWidget(c);
        }

        // Target percent for the charge alert; the default of 100 means only a full battery
        // triggers it.
        int lt = sf.getInt("nBatteryLevel", 100);
        boolean isAlarm =  sf.getBoolean("nIsAlarm", false);

        // The device counts as charging when any of the four plug types is reported or the status
        // is CHARGING.
        if(plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS || plugType == BatteryManager.BATTERY_PLUGGED_DOCK || chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) {

            // New charge alerts are considered only while nIsAlarm is down. Once one fires,
            // markAlarmActive raises the flag, so later broadcasts don't repeat it.
            if (isAlarm == false) {

                boolean isFastCharging = sf.getBoolean("bFastChargingMode", false);

                // Plugged in, NOT_CHARGING and at 80% or more means charging has stopped, so the
                // full alert is raised. The return also skips the low-battery check and the status
                // notification refresh for this broadcast.
                if (chargeStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING && batteryPercent >= 80) {

                    Log.d("Battery","--------> plug : " + plugType);
                    Log.d("Battery","--------> Charging has stopped ");

                    markAlarmActive(c, sf);
                    if (isFastCharging == true) {
                        cancelTrickleTimer();
                    }
                    // 만땅 알림바 알림처리
                    showFullNotification(c, i);
                    return;

                } else  if (isFastCharging == true) {

                    // Fast-charging mode at FULL status or above 99% starts the trickle countdown.
                    // An empty fullStartDt means no session yet, so the time is recorded and the
                    // timer started. With a date already stored, only a raised ist flag restarts
                    // it, so repeated FULL broadcasts don't restart the countdown.
                    if (chargeStatus == BatteryManager.BATTERY_STATUS_FULL || batteryPercent > 99) {

                        try {
                            SharedPreferences sf2 = c.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
                            String fsdt = sf2.getString("fullStartDt" , "");

                            if (fsdt.equals("")) {

                                SettingSaveTask t = new SettingSaveTask(c, "fullStartDt");
                                t.execute(new String[] {DateUtil.formatNow("yyyy-MM-dd HH:mm:ss")});
                                startTrickleTimer(sf2);

                            }else if (sf2.getBoolean("ist", false) == true) {
                                // ist is lowered with apply() before the restart, so only one
                                // broadcast acts on it.
                                SharedPreferences.Editor ed = sf2.edit();
                                ed.putBoolean("ist", false);
                                ed.apply();

                                SettingSaveTask t2 = new SettingSaveTask(c, "fullStartDt");
                                t2.execute(new String[] {DateUtil.formatNow("yyyy-MM-dd HH:mm:ss")});
                                startTrickleTimer(sf2);
                            }

                        } catch (Exception e) {

                            // Any failure while recording the date or starting the timer falls
                            // back to the plain full alert, and any held timer is cancelled.
                            markAlarmActive(c, sf);
                            showFullNotification(c, i);
                            cancelTrickleTimer();
                        }

                    } else if ((plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS || plugType == BatteryManager.BATTERY_PLUGGED_DOCK)
                            && chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) {

                        // In fast-charging mode below 100, reaching the exact target raises the
                        // trickle-full alert. For example, with target 90 it fires at 90, but a
                        // step from 89 straight to 91 passes it by.
                        if (batteryPercent == lt && batteryPercent < 100) {

                            markAlarmActive(c, sf);
                            showTrickleFullNotification(c, i);
                        }
                    }

                } else {
                    // Normal mode: above 99 means 100 with a scale of 100, so the full alert fires
                    // no matter what the target is.
                    if (batteryPercent > 99) {

                        markAlarmActive(c, sf);
                        showFullNotification(c, i);

                    } else if ((plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS || plugType == BatteryManager.BATTERY_PLUGGED_DOCK)
                            && (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING)
                            && batteryPercent == lt && batteryPercent < 100) {

                        // At exactly the target below 100, on a charger and charging, the full
                        // alert fires. A target of 100 is handled by the branch above instead.
                        markAlarmActive(c, sf);
                        showFullNotification(c, i);

                    } else if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && (batteryPercent > lt || batteryPercent < lt)
                            && batteryPercent < 100
                            && (Build.VERSION.SDK_INT < 33 || !sf.getString("action", "").equals("tts"))) {
                        // Charging at any level other than the target keeps nIsAlarm at 0. On 33+
                        // a stored tts action blocks this write, so a pending low-battery alert
                        // state is left alone.
                        SettingSaveTask tt = new SettingSaveTask(c, "nIsAlarm");
                        tt.execute(new String[] {"0"});
                    }
                }
            } else {
                // With an alarm already raised, moving off the target while still charging lowers
                // it again. For example, with target 80 the alert fires at 80, the flag drops at
                // 81, and at 100 the full alert can fire.
                if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && (batteryPercent> lt || batteryPercent < lt)
                        && batteryPercent < 100
                        && (Build.VERSION.SDK_INT < 33 || !sf.getString("action", "").equals("tts"))) {
                    SettingSaveTask tt = new SettingSaveTask(c, "nIsAlarm");
                    tt.execute(new String[] {"0"});
                }
            }
        } else if (Build.VERSION.SDK_INT < 33
                && (chargeStatus == BatteryManager.BATTERY_STATUS_DISCHARGING || chargeStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
                && isAlarm == true) {
            // Below SDK 33, running on battery with the flag raised lowers it, so the next charge
            // can alert again.
            SettingSaveTask tt = new SettingSaveTask(c, "nIsAlarm");
            tt.execute(new String[] {"0"});
        }

        // On SDK 33+ the low-battery check runs here, once per battery broadcast, instead of in
        // the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            notifyLowBatteryLevel(c, i);
        }

        // 알림바 배터리 정보 표출
        if (Build.VERSION.SDK_INT >= 26) {
            // A negative percent skips the status notification. Below SDK 26 it also needs
            // enableNoti, while from 26 it is always refreshed because that path goes through
            // startForeground.
            if (batteryPercent < 0) return;

        } else {
            if (batteryPercent < 0) return;
            if (sf.getBoolean("enableNoti", false) == false) return;
        }
        showBatteryNotification(c, batteryPercent, temperature, voltage);
    }

    /**
     * Stops any repeating pattern started by alertFullBattery. Any exception, including one from a
     * null vibrator, is swallowed.
     */
    public void cancelVibration() {
        try {
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception r) {}
    }

    /****************************************
     * 현재 배터리 저하상태 텍스트음성 알림여부 처리
     ***************************************/
    private void showLowBatteryAlert(Context context, String st, int l) {

        // isFire becomes true only when the type and level pair matches, that band's mode setting
        // is on, and the level's nTtsModeInt flag is still 0. The flag is then set to 1, so each
        // level alerts once until handleTtsLevel lowers it again.
        boolean isFire = false;
        String sType = "";

        SharedPreferences prefs = context.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);

        boolean isFirstMode = prefs.getBoolean("nTTSModeFirstBattery", false);//30, 25
        boolean isLowMode = prefs.getBoolean("nTTSModeLowBattery", false); //20, 15
        boolean isVeryLowMode = prefs.getBoolean("nTTSModeVeryLowBattery", false);//10, 7
        boolean isVeryveryLowMode = prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);//5, 2

        // sType starts as FIRST_LOW so the two 30/25 branches keep it, while an unmatched pair
        // resets it to empty.
        sType = "FIRST_LOW";
        if ("FIRST_LOW".equals(st) && (l == 30) && isFirstMode == true) { //first
            // Once-only flag for each level: 30→nTtsModeInt8, 25→nTtsModeInt7, 20→nTtsModeInt4,
            // 15→nTtsModeInt3, 10→nTtsModeInt2, 7→nTtsModeInt1, 5→nTtsModeInt5, 2→nTtsModeInt6.
            int fsMode = prefs.getInt("nTtsModeInt8", 0);
            //1. 30% 알림
            if(fsMode == 0){
                isFire = true;
                SettingSaveTask ltm = new SettingSaveTask(context, "nTtsModeInt8");
                ltm.execute(new String[]{"1"});
            }
        }else if ("FIRST_LOW".equals(st) && (l == 25) && isFirstMode == true) { //first
            int fsMode = prefs.getInt("nTtsModeInt7", 0);
            //2. 25% 알림
            if(fsMode == 0){
                isFire = true;
                SettingSaveTask ltm = new SettingSaveTask(context, "nTtsModeInt7");
                ltm.execute(new String[]{"1"});
            }
        }else if ("LOW".equals(st) && (l == 20) && isLowMode == true) {
            int lti = prefs.getInt("nTtsModeInt4", 0);
            sType = "LOW";
            //3. 20% 알림
            if(lti == 0){
                isFire = true;
                SettingSaveTask ltm = new SettingSaveTask(context, "nTtsModeInt4");
                ltm.execute(new String[]{"1"});
            }
        }else if ("LOW".equals(st) && (l == 15) && isLowMode == true) {
            int lti = prefs.getInt("nTtsModeInt3", 0);
            sType = "LOW";
            //4. 15% 알림
            if(lti == 0){
                isFire = true;
                SettingSaveTask ltm = new SettingSaveTask(context, "nTtsModeInt3");
                ltm.execute(new String[]{"1"});
            }
        }else if ("VERY_LOW".equals(st) && (l == 10) && isVeryLowMode == true) {
            int lti = prefs.getInt("nTtsModeInt2", 0);
            sType = "VERY_LOW";
            //5. 10% 알림
            if(lti == 0){
                isFire = true;
                SettingSaveTask ltm = new SettingSaveTask(context, "nTtsModeInt2");
                ltm.execute(new String[]{"1"});
            }
        }else if ("VERY_LOW".equals(st) && (l == 7) && isVeryLowMode == true) {
            int lti = prefs.getInt("nTtsModeInt1", 0);
            sType = "VERY_LOW";
            //6. 7% 알림
            if(lti == 0){
                isFire = true;
                SettingSaveTask ltm = new SettingSaveTask(context, "nTtsModeInt1");
                ltm.execute(new String[]{"1"});
            }
        }else if ("VERY_VERY_LOW".equals(st) && (l == 5) && isVeryveryLowMode == true) {
            int lti = prefs.getInt("nTtsModeInt5", 0);
            sType = "VERY_VERY_LOW";
            //7. 5% 알림
            if(lti == 0){
                isFire = true;
                SettingSaveTask ltm = new SettingSaveTask(context, "nTtsModeInt5");
                ltm.execute(new String[]{"1"});
            }
        }else if ("VERY_VERY_LOW".equals(st) && (l == 2) && isVeryveryLowMode == true) {
            int lti = prefs.getInt("nTtsModeInt6", 0);
            sType = "VERY_VERY_LOW";
            //8. 2% 알림
            if(lti == 0){
                isFire = true;
                SettingSaveTask ltm = new SettingSaveTask(context, "nTtsModeInt6");
                ltm.execute(new String[]{"1"});
            }
        }else {
            sType = "";
        }

        if (isFire == true) {
            // Speech or sound plays only on SDK 33+, and before the notification. speakAlert
            // returns at once in quiet hours.
            if (Build.VERSION.SDK_INT >= 33) {
                speakAlert(context, sType);
            }

            if (Build.VERSION.SDK_INT >= 33) {

                if (silentMode == true) return;

                int nowTime =(int) (System.currentTimeMillis() % 10000);

                Intent intent = new Intent(context, MainActivity.class);
                // The ratio, action "tts" and sType extras let MainActivity show the matching
                // low-battery alert when the notification is tapped.
                intent.putExtra("ratio", l);
                intent.putExtra("action", "tts");
                intent.putExtra("sType", sType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("NOTIFICATION_ID", nowTime);

                PendingIntent pi = PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationChannel notificationChannel = new NotificationChannel("smt-ch-low", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new NotificationCompat.Builder(context, "smt-ch-low")
                        .setContentTitle(context.getResources().getString(R.string.content_txt_25))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentIntent(pi)
                        .build();

                NotificationManager no = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                no.createNotificationChannel(notificationChannel);
                no.notify(nowTime, notification);

            }else if (Build.VERSION.SDK_INT > 28) {

                // On 29–32 quiet hours suppress only the full-screen prompt, because no speech
                // runs on these versions.
                if (silentMode == true) return;

                int nowTime =(int) (System.currentTimeMillis() % 10000);

                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("ratio", l);
                intent.putExtra("action", "tts");
                intent.putExtra("sType", sType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("NOTIFICATION_ID", nowTime);

                PendingIntent pi;
                if (Build.VERSION.SDK_INT >= 31) {
                    pi = PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pi = PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                NotificationChannel notificationChannel = new NotificationChannel("smt-ch-low", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new NotificationCompat.Builder(context, "smt-ch-low")
                        .setContentTitle(context.getResources().getString(R.string.content_txt_25))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setSmallIcon(R.drawable.push_icon)
                        .setFullScreenIntent(pi, true)
                        .build();

                NotificationManager no = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (no != null) {
                    no.createNotificationChannel(notificationChannel);
                }

                no.notify(nowTime, notification);

            } else {
                // At SDK 28 and below, MainActivity opens directly with the same extras, without a
                // quiet-hours check.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("ratio", l);
                intent.putExtra("action", "tts");
                intent.putExtra("sType", sType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /****************************************
     * 현재 배터리 저하상태 텍스트음성 알림여부 처리
     ***************************************/
    private void showLowBatteryOnce(Context context, String st, int l, SharedPreferences prefs) {

        // nct is the single once-only flag for the custom-level mode. It is set to 1 after any
        // branch below, even one that posted nothing because of quiet hours or Do Not Disturb.
        // handleTtsLevel lowers it once the level rises above nClvl.
        int lti = prefs.getInt("nct", 0);

        if (lti == 0) {

            if (Build.VERSION.SDK_INT >= 33) {
                speakAlert(context, st);
            }

            String sType = st; //"LOW"

            if (Build.VERSION.SDK_INT >= 33) {

                if (silentMode == false) {

                    int nowTime =(int) (System.currentTimeMillis() % 10000);

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("ratio", l);
                    intent.putExtra("action", "tts");
                    intent.putExtra("sType", sType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("NOTIFICATION_ID", nowTime);

                    PendingIntent pi = PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    NotificationChannel notificationChannel = new NotificationChannel("smt-ch-low", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                    Notification notification = new NotificationCompat.Builder(context, "smt-ch-low")
                            .setContentTitle(context.getResources().getString(R.string.content_txt_25))
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setCategory(Notification.CATEGORY_REMINDER)
                            .setSmallIcon(R.drawable.push_icon)
                            .setContentIntent(pi)
                            .build();

                    NotificationManager no = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    no.createNotificationChannel(notificationChannel);
                    no.notify(nowTime, notification);
                }

            }else if (Build.VERSION.SDK_INT > 28) {

                // SDK 29–32 check the system Do Not Disturb state here instead of this app's quiet
                // hours.
                if (!isDoNotDisturbOn()) {

                    int nowTime =(int) (System.currentTimeMillis() % 10000);

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("ratio", l);
                    intent.putExtra("action", "tts");
                    intent.putExtra("sType", sType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("NOTIFICATION_ID", nowTime);

                    PendingIntent pi;
                    if (Build.VERSION.SDK_INT >= 31) {
                        pi = PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pi = PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    NotificationChannel notificationChannel = new NotificationChannel("smt-ch-low", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                    Notification notification = new NotificationCompat.Builder(context, "smt-ch-low")
                            .setContentTitle(context.getResources().getString(R.string.content_txt_25))
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_REMINDER)
                            .setSmallIcon(R.drawable.push_icon)
                            .setFullScreenIntent(pi, true)
                            .build();

                    NotificationManager no = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    if (no != null) {
                        no.createNotificationChannel(notificationChannel);
                    }

                    no.notify(nowTime, notification);
                }

            } else {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("ratio", l);
                intent.putExtra("action", "tts");
                intent.putExtra("sType", sType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            SettingSaveTask ltm = new SettingSaveTask(context, "nct");
            ltm.execute(new String[]{"1"});
        }
    }

    /*******************************
     * 텍스트 음성 안내
     ********************************/
    private void speakAlert(Context context, String st) {
        // Does nothing in quiet hours. Otherwise it records a tts alert (nIsAlarm 1, action tts,
        // ratio set to the raw batteryLevel) and rebuilds the status notification so the alert
        // layout and stop button appear. Only then does it speak or play a sound.
        if (silentMode == false) {
            saveAlertState("tts", batteryLevel, st, "", "", false);
            showBatteryNotification(getApplicationContext(), batteryPercent, temperature, voltage);

            // lowbMode 0 speaks through TtsSpeaker. Any other value plays a sound instead: the
            // bundled clip when lbru is empty, otherwise that URI on the ring stream.
            int lti = prefs.getInt("lowbMode", 0);
            int rsel = prefs.getInt("lowsel", 0);

            if (lti == 0) {

                TtsSpeaker ts = new TtsSpeaker(getApplicationContext());

                try {
                    String text = "";

                    // In custom-level mode, speech happens only when nClvl equals the scaled
                    // batteryPercent. The caller compares nClvl with the raw level, so the two
                    // agree only when the scale is 100.
                    if (rsel > 0) {

                        int nCl = prefs.getInt("nClvl", 5);

                        if (nCl == batteryPercent) {
                            text = getResources().getString(R.string.content_txt_25);
                        } else {
                            return;
                        }

                    } else {
                        // Both VERY bands speak content_txt_26 and both other bands speak
                        // content_txt_25. Any other type returns without speaking, though the
                        // alert state above has already been saved.
                        if (st.equals("VERY_VERY_LOW")) {
                            text = getResources().getString(R.string.content_txt_26);
                        } else if (st.equals("VERY_LOW")) {
                            text = getResources().getString(R.string.content_txt_26);
                        } else if (st.equals("LOW")) {
                            text = getResources().getString(R.string.content_txt_25);
                        } else if (st.equals("FIRST_LOW")) {
                            text = getResources().getString(R.string.content_txt_25);
                        } else {
                            return;
                        }
                    }

                    ts.speak(text);

                } catch (Exception ti) {
                    // A speech failure clears every alert key, so the status notification drops
                    // back to the plain layout on its next rebuild.
                    clearAlarmState();
                }
            } else {
                try {
                    String rUri = prefs.getString("lbru", "");

                    if (TextUtil.isEmpty(rUri)) {

                        // Releases any earlier alert clip so only this low-battery sound uses the
                        // mediaPlayer field.
                        stopMediaPlayer();

                        mediaPlayer = MediaPlayer.create(SmartBatteryManageService.this, R.raw.frog_hongnanpa);

                        if (mediaPlayer != null) {
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }
                        }

                        if (mediaPlayer != null) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {

                                    // nIsRepeat restarts the same clip each time it ends.
                                    // Otherwise the player is stopped and released, and the field
                                    // is set to null.
                                    boolean isRepeat = prefs.getBoolean("nIsRepeat", false);
                                    if (isRepeat == true) {

                                        if (mp == null) return;
                                        mp.start();
                                    } else {
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }
                                }
                            });


                            // A playback error clears the alert state and stops everything.
                            // Returning false makes MediaPlayer also call the completion listener.
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int i, int i2) {
                                    clearAlarmState();
                                    stopAlertSound();

                                    return false;
                                }
                            });
                        }

                    } else {

                        stopRingtone();

                        // The user-chosen low-battery sound goes through the static
                        // ringtonePlayer, replacing any previous one.
                        Uri ringtoneUri = Uri.parse(prefs.getString("lbru", ""));
                        ringtoneManager = new RingtoneManager(getApplicationContext());
                        ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
                        ringtonePlayer = new MediaPlayer();
                        ringtonePlayer.setDataSource(SmartBatteryManageService.this, ringtoneUri);
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                        if (audioManager != null) {
                            // Plays only when the ring stream is not muted. At ring volume 0 the
                            // player is created and given its data source, but it is never
                            // prepared or started.
                            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                                ringtonePlayer.setLooping(false);
                                ringtonePlayer.prepare();
                                ringtonePlayer.start();
                            }
                        }

                        // When the sound ends, the alert state is cleared and everything stopped,
                        // so the custom low-battery sound plays once.
                        ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // called when the sound is completed
                                clearAlarmState();
                                stopAlertSound();
                            }
                        });
                    }

                } catch (Exception sw) {
                    sw.printStackTrace();
                }
            }
        }
    }

    /*******************************************
     * status broadcast receiver register
     *******************************************/
    private void registerPowerReceiver() {
        // One receiver handles the battery, plug, headset and stop-sound actions. It is registered
        // from both onStartCommand and onTaskRemoved, each time in place of any earlier one.
        try {
            // Unregistering first keeps the receiver from being registered twice. When it is not
            // registered yet, unregisterReceiver throws IllegalArgumentException, which is
            // ignored.
            unregisterReceiver(powerReceiver);
        } catch (Exception e) {
        }
        IntentFilter ifilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the fields fill without waiting for a change.
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
        ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        ifilter.addAction(Intent.ACTION_HEADSET_PLUG);
        ifilter.addAction("galtetia.smartPowermanagement.STOP_MUSIC");

        if (Build.VERSION.SDK_INT >= 33) {
            // From SDK 33 the receiver is not exported: system broadcasts still reach it, but
            // other apps cannot send it the custom STOP_MUSIC action.
            registerReceiver(powerReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(powerReceiver, ifilter);
        }
    }

    /**
     * Writes savedVolume back to the music or ring stream, choosing between them by isRingTone as
     * read now, the same way raiseVolume chose.
     */
    private void restoreVolume() {

        try {
            if (audioManager != null) {
                SharedPreferences prefs = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);

                if (prefs.getBoolean("isRingTone", false) == false) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                }
            }

        } catch (Exception ign) {
        }
    }

    /**
     * Stores the BatteryManager health constant (3, 5 or 7 from showDangerNotification) under
     * batteryhs with a synchronous commit, so it is saved before the siren and notification that
     * follow.
     */
    private void saveBatteryHealthStatus(int health) {
        SharedPreferences prefs = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("batteryhs", health);
        editor.commit();
    }

    /***************************************************
     * 배터리 알람 커스텀 데이터 설정
     * @param action
     * @param level
     * @param st
     * @param t
     * @param tm
     * @param isFast
     ***************************************************/
    private void saveAlertState(String action, int level, String st, String t, String tm, boolean isFast) {
        // nIsAlarm goes through SettingSaveTask while the other keys are committed synchronously
        // below. action, sType, ratio and the temperature strings are what buildStatusViews and
        // showBatteryNotification later read to pick the alert layout.
        SettingSaveTask s1 = new SettingSaveTask(getApplicationContext(), "nIsAlarm");
        s1.execute(new String[]{"1"});

        SharedPreferences prefs = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("action", action);
        // ratio receives whatever level the caller passes: speakAlert passes the raw batteryLevel,
        // and the other alerts pass batteryPercent.
        editor.putInt("ratio", level);
        editor.putBoolean("isFastCharging", isFast);
        editor.putString("sType", st);
        editor.putString("Temperature", t);
        editor.putString("TemperatureMsg", tm);
        editor.commit();
    }

    /**
     * Lowers a once-only flag only while no alert is recorded (action empty). While an alert's
     * action is stored, the flag stays at 1 and re-arming waits for a later broadcast.
     */
    private void clearPendingFlag(Context ctx, SharedPreferences p, String key) {
        if (p.getString("action", "").equals("")) {
            SettingSaveTask t = new SettingSaveTask(ctx, key);
            t.execute(new String[]{"0"});
        }
    }

    /**
     * Raises nIsAlarm through SettingSaveTask. onBatteryChanged and handlePowerConnected don't
     * raise new charge alerts while it is set.
     */
    private void markAlarmActive(Context c, SharedPreferences pref) {
        SettingSaveTask t = new SettingSaveTask(c, "nIsAlarm");
        t.execute(new String[] {"1"});
    }

    /****************************************
     * silent mode check
     **************************************** */
    private void applySilentMode() {

        // Quiet hours need nSilentMode plus a window from nStartTime to nEndTime in H:mm or HH:mm
        // form, defaulting to 23:00–08:00. Each time becomes minutes since midnight.
        SharedPreferences prefs = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        boolean isSilenceMode = prefs.getBoolean("nSilentMode", false);

        if (isSilenceMode == false) {
            silentMode = false;
        } else {
            Calendar mCalendar = Calendar.getInstance();
            int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int mMinute = mCalendar.get(Calendar.MINUTE);

            // Minutes since midnight, for example 07:30 gives 450.
            int timeMin = (mHour * 60) + mMinute;

            String st = prefs.getString("nStartTime", "23:00");
            String et = prefs.getString("nEndTime", "08:00");

            String[] st1 = st.split(":");
            String[] et1 = et.split(":");

            int startMinutes = (Integer.parseInt(st1[0]) * 60) + (Integer.parseInt(st1[1]));
            int endMinutes = (Integer.parseInt(et1[0]) * 60) + (Integer.parseInt(et1[1]));

            // When the window crosses midnight (start after end), it is silent from the start time
            // to the end of the day or from midnight to the end time. With the defaults, 1380–480:
            // 07:30 (450) and 23:30 (1410) are silent, 12:00 (720) is not.
            if ((startMinutes > endMinutes)
                    && (
                    (startMinutes <= timeMin && timeMin <= 1440)
                            || (timeMin <= endMinutes)
            )
            ) {
                silentMode = true;
            } else if ((startMinutes < endMinutes) && (startMinutes <= timeMin && timeMin <= endMinutes)) {
                silentMode = true;
            } else {
                silentMode = false;
            }
        }

        // Volume is raised only outside quiet hours; inside them savedVolume keeps its earlier
        // value.
        if (silentMode == false) {
            raiseVolume();
        }
    }

    /****************************************
     * 설정된 볼륨을 지정한 값으로 동기화 합니다.
     **************************************** */
    private void raiseVolume() {

        try {
            // Also stores audioManager in the field, which is what allows restoreVolume to act
            // later.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            SharedPreferences prefs = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
            // nVolume defaults to 9. For example, with music at 4 and nVolume 9, this saves 4 and
            // sets 9, and stopAlertSound later restores 4. A second call before any restore saves
            // the already raised level.
            int vl = prefs.getInt("nVolume", 9);

            if (!prefs.getBoolean("isRingTone", false)) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // FLAG_PLAY_SOUND plays the system's volume-change tone when the level is applied.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vl, AudioManager.FLAG_PLAY_SOUND);
            } else {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, vl, AudioManager.FLAG_PLAY_SOUND);
            }
        } catch (Exception ingnored) {
        }
    }

    /****************************************
     * 베터리 정보데이터셋 구성
     * @param prefs
     * @param context
     * @param temperature
     * @param voltage
     ****************************************/
    private void buildStatusViews(SharedPreferences prefs, Context context, double temperature, double voltage) {

        // Fills the remoteViews field for showBatteryNotification, choosing an alert layout or a
        // plain status layout. Every text is built from fields and the temperature and voltage
        // arguments.
        boolean isAlert = prefs.getBoolean("nIsAlarm", false);

        String psBoxSpeciString = "";
        String statusBattString;
        double statusTemp;
        String ampereData = "";
        String tempText = "";
        String voltText = "";

        // The alert layout appears only on SDK 33+ with nIsAlarm set and one of the listed actions
        // stored. Every other case uses the status layout below.
        if (Build.VERSION.SDK_INT >= 33 && isAlert == true
                && (prefs.getString("action", "").equals("fulled") || prefs.getString("action", "").equals("TRICKLE_FULL")
                || prefs.getString("action", "").equals("TRICKLE_FULL_FROM_RECEIVER")
                || prefs.getString("action", "").equals("Battery_Protect") || prefs.getString("action", "").equals("poweroff")
                || prefs.getString("action", "").equals("CautionTemperature") || prefs.getString("action", "").equals("dangerAlert")
                || prefs.getString("action", "").equals("tts"))) {

            this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.smart_notification_playing);

            // temperature is in tenths of a degree, so 312 becomes 31.2 and is shown rounded as
            // 31℃.
            statusTemp = temperature / 10.0;
            BatteryManager mBatteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
            // CURRENT_NOW is in microamperes, so dividing by 1000 gives mA; for example, -452300
            // shows as -452.3mA. Readings of exactly 0, 1 or -1 mA show as --mA.
            double statusCurrent = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000.0;

            if ( statusCurrent != 1 && statusCurrent != -1 && statusCurrent != 0) {
                ampereData = String.format("%.1f", statusCurrent) + "mA";
            } else {
                ampereData = "--mA";
            }

            statusBattString = batteryLevel + "%";
            tempText = String.valueOf(Math.round(statusTemp)) + "℃";// 온도 반올림 처리
            // One decimal of volts: 4.123 → Math.round(41.23) = 41 → 4.1V.
            voltText = String.valueOf(Math.round(voltage * 10.0) / 10.0) + "V";

            // A combined line, for example "85% | 31℃ | 4.1V | -452.3mA", where the percent is the
            // raw batteryLevel field.
            psBoxSpeciString = statusBattString +" | "+ tempText + " | " + voltText + " | " + ampereData ;
            this.remoteViews.setTextViewText(R.id.batterylevel, psBoxSpeciString);

            String mt = prefs.getString("action", "");

            // The message line depends on the stored action: temperature and danger alerts show
            // TemperatureMsg (default CAUTION), while poweroff, tts and all other actions show
            // fixed strings.
            if (mt.equals("CautionTemperature") || mt.equals("dangerAlert")) {

                String tt = prefs.getString("TemperatureMsg","CAUTION");
                this.remoteViews.setTextViewText(R.id.message_txt, tt);

            } else if (mt.equals("poweroff")) {

                psBoxSpeciString = getResources().getString(R.string.cont_29);
                this.remoteViews.setTextViewText(R.id.message_txt, psBoxSpeciString);

            } else if (mt.equals("tts")) {

                psBoxSpeciString = getResources().getString(R.string.content_txt_25);
                this.remoteViews.setTextViewText(R.id.message_txt, psBoxSpeciString);

            } else {

                psBoxSpeciString = getResources().getString(R.string.info_contents_txt_5);
                this.remoteViews.setTextViewText(R.id.message_txt, psBoxSpeciString);
            }

        } else {

            // SDK 31+ uses a layout that also has voltage and current fields, which are filled
            // further down.
            if (Build.VERSION.SDK_INT >= 31) {
                this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.smart_notification_view_2);
            } else {
                this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.smart_notification_view);
            }


            statusTemp = temperature / 10.0;

            double statusF = 1.8 * statusTemp + 32;
            // tu 0 shows Celsius rounded to whole degrees; any other value shows Fahrenheit to one
            // decimal. For example, 31.2℃ → 1.8×31.2+32 = 88.16 → 88.2℉.
            int tu = prefs.getInt("tu", 0); // 온도단위 섭씨:0 , 화씨 1

            if (tu == 0) {
                tempText = String.valueOf(Math.round(statusTemp)) + "℃";// 온도 반올림 처리

            } else {
                tempText = String.valueOf(Math.round(statusF * 10) / 10.0) + "℉";
            }

            this.remoteViews.setTextViewText(R.id.topAreatemTxt, tempText);

            try {
                // Text colour bands: 70 and up green, 21–69 yellow, 20 and below red; for example,
                // 20 is red and 21 yellow.
                if (batteryLevel >= 70) {
                    remoteViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_green));
                }

                if (20 < batteryLevel && batteryLevel < 70) {
                    remoteViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_yellow));
                }

                if (batteryLevel <= 20) {
                    remoteViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_red));
                }

            } catch(Exception th) {
                ;
            }

            psBoxSpeciString = batteryLevel + "%";
            remoteViews.setTextViewText(R.id.batterylevel,  psBoxSpeciString);

            if (Build.VERSION.SDK_INT >= 31) {
                psBoxSpeciString = String.valueOf(Math.round(voltage * 10.0) / 10.0) + "V";
                remoteViews.setTextViewText(R.id.txt_volt, psBoxSpeciString);

                BatteryManager mBatteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
                double statusCurrent = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000.0;

                if ( statusCurrent != 1 && statusCurrent != -1 && statusCurrent != 0) {
                    ampereData = String.format("%.1f", statusCurrent) + "mA";
                    remoteViews.setTextViewText(R.id.ampereTxt, ampereData);

                } else {
                    // In the status layout a reading of 0, 1 or -1 mA is shown as -mA, with one
                    // dash.
                    ampereData = "-mA";
                    remoteViews.setTextViewText(R.id.ampereTxt, ampereData);
                }
            }
        }
    }

    /**
     * Draws the widget's ten-segment gauge from widet_bar1 upward. Each range first paints a
     * colour, then empties every segment above the level. Below 10 only bar1 shows, with its
     * empty-red image. 10–19 shows one red bar, 20–29 two, 30–39 three; 40–49 four yellow, 50–59
     * five, 60–69 six; 70–79 seven green, 80–89 eight, 90 and up all ten green.
     */
    private void updateBatteryBars(RemoteViews views, int batteryRatio) {

        try {
            if (batteryRatio < 10) {
                setBarsRed(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_empty_red_xml);
            }else if (batteryRatio < 20) {
                setBarsRed(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_empty_xml);

            }else if (batteryRatio < 30) {
                setBarsRed(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);

            }else if (batteryRatio < 40) {
                // The order matters: at 35, setBarsRed paints bars 1–4 and the calls below then
                // empty bar 4 through 10, leaving three red bars.
                setBarsRed(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);

            }else if (batteryRatio < 50) {
                setBarsYellow(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);

            }else if (batteryRatio < 60) {
                setBarsYellow(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);

            }else if (batteryRatio < 70) {
                setBarsYellow(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);

            }else if (batteryRatio < 80) {
                setBarsGreen(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);

            }else if (batteryRatio < 90) {
                setBarsGreen(views);
                views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);

            } else if (batteryRatio < 95) {
                setBarsGreen(views);

            } else if (batteryRatio >= 95) {
                setBarsGreen(views);
            }

        } catch (Exception xx) {

            xx.printStackTrace();
        }
    }

    /**
     * All ten segments green; the 70–89 ranges then empty the top segments.
     */
    private void setBarsGreen(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_green_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_green_xml);
    }

    /**
     * Only segments 1–4 get colour. That is enough, because every red range empties everything
     * above its level, at most bar 4.
     */
    private void setBarsRed(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_red_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_red_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_red_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_red_xml);
    }

    /**
     * Segments 1–7 yellow; the yellow ranges then empty from bar 5, 6 or 7 upward.
     */
    private void setBarsYellow(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_yellow_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_yellow_xml);
    }

    /**
     * Counts nTrickleTimes minutes (default 10, so 600000 ms) once the battery reads full in
     * fast-charging mode, then sends an explicit BLUE_COUNTERDOWN broadcast to
     * BlueCounterDownReceiver. The new timer replaces the field, so cancelTrickleTimer reaches
     * only the latest one.
     */
    private void startTrickleTimer(SharedPreferences prefs) {

        try {
            int t = prefs.getInt("nTrickleTimes", 10);
            int mil = t * 60 * 1000;

            trickleTimer = new CountDownTimer(mil, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The log shows the seconds left, counted down in 1000 ms steps.
                    Log.i("TRICKLE", "Trickle charge remaining timer(second) : " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    Log.i("TRICKLE", "Trickle charge remaining timer finished...");

                    Intent intent = new Intent("galtetia.smartPowermanagement.BLUE_COUNTERDOWN");
                    // batteryPercent is read when the countdown finishes, not when it starts, so
                    // the receiver gets the level at the end of the trickle stage.
                    intent.putExtra("ratio", batteryPercent);
                    // The explicit component names the receiver in this package, so the broadcast
                    // goes to that class only.
                    intent.setComponent(new ComponentName("galtetia.smartPowermanagement", "galtetia.smartPowermanagement.common.BlueCounterDownReceiver"));

                    sendBroadcast(intent);
                }
            }.start();
        } catch (Exception xx) {

            // If creating or starting the timer fails, the broadcast is sent at once so the
            // trickle stage still ends.
            trickleTimer = null;

            Intent intent = new Intent("galtetia.smartPowermanagement.BLUE_COUNTERDOWN");
            intent.putExtra("ratio", batteryPercent);
            intent.setComponent(new ComponentName("galtetia.smartPowermanagement", "galtetia.smartPowermanagement.common.BlueCounterDownReceiver"));

            sendBroadcast(intent);
        }
    }

    /**
     * Undoes an alert: both players are released, the volume restored and vibration cancelled
     * before the notification is rebuilt. buildStatusViews still picks the alert layout while
     * nIsAlarm and action stay set. The progress is reset only after the rebuild, so the last
     * position stays visible until the next refresh.
     */
    private void stopAlertSound() {
        try {
            stopMediaPlayer();
            stopRingtone();
            restoreVolume();

            cancelVibration();

            showBatteryNotification(getApplicationContext(), batteryPercent, temperature, voltage);

            handler.removeCallbacks(positionUpdater);
            playbackPosition = 0;

        } catch (SecurityException si) {
            si.printStackTrace();
        } catch (Exception i) {
            i.printStackTrace();
        }
    }

    /**
     * Cancels the held timer if there is one. The field keeps the reference, and cancelling an
     * already cancelled CountDownTimer has no further effect.
     */
    private void cancelTrickleTimer() {
        if (trickleTimer != null) {
            trickleTimer.cancel();
        }
    }

    /***********************************************
     * 충전 만땅시 알람 사운드 재생
     *********************************************/
    private void playAlertSound(Context context) {

        // Reads the prefs field, so it relies on onCreate or alertFullBattery having set it.
        try {
            // The earlier clip is released before the quiet-hours check, so even a call that plays
            // nothing ends an ongoing mediaPlayer sound.
            stopMediaPlayer();
            String ama = prefs.getString("asp", "");

            if (!TextUtil.isEmpty(ama)) {
                alertUri = Uri.parse("content://media" + ama);
            }

            if (silentMode == true) return;

            // With isRingTone false, sound plays through mediaPlayer and the method returns inside
            // this block. With true, it falls through to the ringtone block after this try.
            boolean isRingTone = prefs.getBoolean("isRingTone", false);

            if (!isRingTone) {
                // The custom URI is used only when asp is set and MediaUriUtil.exists accepts it;
                // otherwise the bundled clip plays. MediaPlayer.create returns null if the clip
                // cannot be loaded.
                if (!TextUtil.isEmpty(ama) && MediaUriUtil.exists(getApplicationContext(), alertUri)) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(context, alertUri);
                    mediaPlayer.prepare();

                } else {
                    mediaPlayer = MediaPlayer.create(context, R.raw.frog_hongnanpa);
                }

                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        // progressMax becomes the clip length in ms for the notification's
                        // progress bar, and position polling starts 800 ms later.
                        progressMax = mediaPlayer.getDuration();
                        mediaPlayer.start();
                        handler.postDelayed(positionUpdater, 800);
                    }
                }

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // called when the sound is completed

                        if (TextUtil.isEmpty(ama) || !MediaUriUtil.exists(getApplicationContext(), alertUri)) {
                            if (mp == null) return;
                            mp.start();
                        } else {
                            boolean isRepeat = prefs.getBoolean("nIsRepeat", false);
                            if (isRepeat == true) {
                                if (mp == null) return;
                                mp.start();

                            } else {
                                //no repeat
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;

                                int lVal = prefs.getInt("nBatteryLevel", 100);

                                if (lVal >= 100 || batteryPercent >= 100) {
                                    return;
                                } else {
                                    stopMediaPlayer();
                                }
                            }
                        }
                    }
                });

                // Returning false makes MediaPlayer call the completion listener after an error.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                return;
            }
        } catch (Exception e) {
            // Any exception, for example from setDataSource or prepare on the custom URI, falls
            // back to the bundled clip, which repeats the same way until stopAlertSound runs.
            mediaPlayer = MediaPlayer.create(context, R.raw.frog_hongnanpa);

            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == null) return;
                    mp.start();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            return;
        }

        try {
            stopRingtone();

            // The ringtone URI comes from ringToneUri. It plays on the ring stream and only when
            // that stream's volume is not 0, as in speakAlert.
            Uri ringtoneUri = Uri.parse(prefs.getString("ringToneUri", ""));
            ringtoneManager = new RingtoneManager(context);
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.setDataSource(SmartBatteryManageService.this, ringtoneUri);

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                    ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    ringtonePlayer.setLooping(false);
                    ringtonePlayer.prepare();
                    ringtonePlayer.start();
                }
            }

            ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // called when the sound is completed

                    boolean isRepeat = prefs.getBoolean("nIsRepeat", false);
                    if (isRepeat == true) {

                        if (mp == null) return;
                        mp.start();

                    } else {
                        stopRingtone();

                        boolean isRepeat2 = prefs.getBoolean("nIsRepeat", false);
                        if (isRepeat2 == false) return;
                        if (mp == null) return;
                        mp.start();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /* 온도경고, 배터리 상태이상 발생시.*/
    private void playSirenSound() {
        // Refreshes quiet hours first, then plays the bundled siren once in place of any earlier
        // sound, and releases it when done.
        applySilentMode();

        if (silentMode == false) {
            stopMediaPlayer();
            mediaPlayer = MediaPlayer.create(this, R.raw.koreanpolicesiren);
            // Looping is off so the completion listener fires after one pass and releases the
            // player.
            mediaPlayer.setLooping(false);
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // called when the sound is completed
                    stopMediaPlayer();
                }
            });
        }
    }

    /**********************************
     * 전원커넥트 발생시 처리로직...
     * @param context
     * @param i
     */
    private void handlePowerConnected(Context context, Intent i) {

        try {
            // The fields update only when this intent has EXTRA_PRESENT true; otherwise the values
            // from the last ACTION_BATTERY_CHANGED are used.
            readBatteryIntent(context, i);

            SharedPreferences prefs = context.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
            boolean isAlert = prefs.getBoolean("nIsAlarm", false);

            // cableOff defaults to true and autoExecMode to false. cableOff on with autoExecMode
            // off returns at once. autoExecMode on, with either cableOff value, uses
            // showPluginNotification. Both off opens SmartPluginNotiActivity.
            boolean isR = prefs.getBoolean("cableOff", true);
            boolean isA = prefs.getBoolean("autoExecMode", false);

            int lt = prefs.getInt("nBatteryLevel", 100);

            // An alarm already raised suppresses both the prompt and the full alert on connect.
            if (isAlert == true) return;

            if (isR == true) {

                if (isA == false) return;

                int nFullRatio = batteryPercent;
                // In the cases that don't return early, a level of 100 or one equal to the target
                // skips the prompt and raises the full alert at the end. For example, with target
                // 80, plugging in at 80 alerts at once, while at 79 only the prompt shows.
                if (nFullRatio <= 99 && nFullRatio != lt) {
                    showPluginNotification(context);
                    return;
                }

            } else if (isA == false) {

                int nFullRatio = batteryPercent;
                if (nFullRatio <= 99 && nFullRatio != lt) {

                    if (Build.VERSION.SDK_INT >= 33) {

                        if (silentMode == true) return;

                        int m = (int) (System.currentTimeMillis() % 10000);

                        // This combination targets SmartPluginNotiActivity with action start and
                        // the current percent, instead of MainActivity.
                        Intent si = new Intent(context, SmartPluginNotiActivity.class);
                        si.putExtra("action", "start");
                        si.putExtra("ratio", batteryPercent);
                        si.putExtra("NOTIFICATION_ID", m);
                        si.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        PendingIntent sm = PendingIntent.getActivity(context, m, si, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        NotificationChannel notificationChannel = new NotificationChannel("smt-ch-plugin", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                        Notification notification = new NotificationCompat.Builder(context, "smt-ch-plugin")
                                .setContentTitle(context.getResources().getString(R.string.info_contents_txt_3))
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setCategory(Notification.CATEGORY_REMINDER)
                                .setSmallIcon(R.drawable.push_icon)
                                .setContentIntent(sm)
                                .build();

                        NotificationManager n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        n.createNotificationChannel(notificationChannel);
                        n.notify(m, notification);
                        return;

                    }else if (Build.VERSION.SDK_INT > 28) {

                        if (silentMode == true) return;

                        int m = (int) (System.currentTimeMillis() % 10000);

                        Intent si = new Intent(context, SmartPluginNotiActivity.class);
                        si.putExtra("action", "start");
                        si.putExtra("ratio", batteryPercent);
                        si.putExtra("NOTIFICATION_ID", m);
                        si.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        PendingIntent sm;
                        if (Build.VERSION.SDK_INT >= 31) {
                            sm =  PendingIntent.getActivity(context, m, si, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            sm =  PendingIntent.getActivity(context, m, si, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        NotificationChannel notificationChannel = new NotificationChannel("smt-ch-plugin", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                        Notification notification = new NotificationCompat.Builder(context, "smt-ch-plugin")
                                .setContentTitle(context.getResources().getString(R.string.info_contents_txt_3))
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setCategory(Notification.CATEGORY_REMINDER)
                                .setSmallIcon(R.drawable.push_icon)
                                .setFullScreenIntent(sm, true)
                                .build();

                        NotificationManager n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        n.createNotificationChannel(notificationChannel);

                        // Final copies for the TimerTask, which posts the full-screen notification
                        // one second later.
                        final int id = m;
                        final NotificationManager ns = n;
                        final Notification noti = notification;

                        TimerTask tt = new TimerTask() {
                            @Override
                            public void run() {
                                ns.notify(id, noti);
                            }
                        };

                        Timer timer = new Timer();
                        timer.schedule(tt, 1 * 1000);
                        return;

                    } else {

                        Intent ip = new Intent(context, SmartPluginNotiActivity.class);
                        ip.putExtra("action", "start");
                        ip.putExtra("ratio", batteryPercent);
                        ip.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ip.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(ip);
                        return;
                    }
                }

            } else {
                int nFullRatio = batteryPercent;
                if (nFullRatio <= 99 && nFullRatio != lt) {
                    showPluginNotification(context);
                    return;
                }
            }

            // Reached when the charger is connected at 100 or at the target. The flag is raised
            // before the alert so the next battery broadcast doesn't alert again.
            markAlarmActive(context, prefs);
            showFullNotification(context, i);

        }catch (Exception xr) {}

    }

    /**********************************
     * 배터리 상태이상 발생알림
     * @param context
     * @param st
     */
    private void showDangerNotification(Context context, int st) {
        try {
            String stateMsg = "";
            String sType = "";
            // Clock-based id and request code in the range 0–9999, shared by this alert's
            // notification and its tap target.
            int nowTime =(int) (System.currentTimeMillis() % 10000);

            // st is the BatteryManager health constant from readBatteryIntent: 3 is overheat, 5
            // over-voltage and 7 cold. Any other value leaves the message and type empty.
            if (st == 3) {

                sType = "OH"; //over heat
                stateMsg = context.getResources().getString(R.string.content_txt_64);

            }else if (st == 5) {
                sType = "OV"; //Over Voltage
                stateMsg = context.getResources().getString(R.string.content_txt_65);
            }else if (st == 7) {
                sType = "CO"; //Cold
                stateMsg = context.getResources().getString(R.string.content_txt_66);
            }

            // Every call is logged as a CAUTION record with the message and the two-letter type.
            BatteryLogTask task1 = new BatteryLogTask(context, "CAUTION");
            task1.execute(new String[] {stateMsg, "CAUTION", sType});

            if (Build.VERSION.SDK_INT >= 33) {
                // On 33+ outside quiet hours, the alert state is saved, the health stored, the
                // notification rebuilt and the siren played. playSirenSound recomputes silentMode,
                // so the check below sees that fresh value.
                if (silentMode == false) {

                    saveAlertState("dangerAlert", batteryPercent, "","",stateMsg,false);
                    saveBatteryHealthStatus(st);
                    showBatteryNotification(getApplicationContext(), batteryPercent, temperature, voltage);
                    playSirenSound();

                }
            }

            if (Build.VERSION.SDK_INT >= 33) {

                if (silentMode == true) return;

                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("action", "dangerAlert");
                intent.putExtra("batteryhs", st);
                intent.putExtra("NOTIFICATION_ID", nowTime);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pi = PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationChannel notificationChannel = new NotificationChannel("smt-ch-danger-alert", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new NotificationCompat.Builder(context, "smt-ch-danger-alert")
                        .setContentTitle(context.getResources().getString(R.string.content_txt_67) + " | " + stateMsg)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentIntent(pi)
                        .build();

                NotificationManager no = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                no.createNotificationChannel(notificationChannel);
                no.notify(nowTime, notification);

            }else if (Build.VERSION.SDK_INT > 28) {

                // SDK 29–32 check Do Not Disturb here instead of quiet hours, and nothing is saved
                // and no siren plays on these versions.
                if (!isDoNotDisturbOn()) {

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("action", "dangerAlert");
                    intent.putExtra("batteryhs", st);
                    intent.putExtra("NOTIFICATION_ID", nowTime);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    PendingIntent pi;
                    if (Build.VERSION.SDK_INT >= 31) {
                        pi =  PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pi =  PendingIntent.getActivity(context, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    NotificationChannel notificationChannel = new NotificationChannel("smt-ch-danger-alert", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                    Notification notification = new NotificationCompat.Builder(context, "smt-ch-danger-alert")
                            .setContentTitle(context.getResources().getString(R.string.content_txt_67) + " | " + stateMsg)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_REMINDER)
                            .setSmallIcon(R.drawable.push_icon)
                            .setFullScreenIntent(pi, true)
                            .build();

                    NotificationManager no = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    no.createNotificationChannel(notificationChannel);

                    no.notify(nowTime, notification);
                }

            } else {

                // At SDK 28 and below, MainActivity opens directly with the dangerAlert action and
                // the health value.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("action", "dangerAlert");
                intent.putExtra("batteryhs", st);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        }catch (Exception i) {}

    }

    /**
     * Raises the temperature alert and latches it: MIN sets nIsTa and MAX sets nIsTh, so
     * readBatteryIntent won't repeat it until the reading is back inside the range. tempText, for
     * example "36.0℃(96.8℉)", goes to MainActivity as the Temperature extra.
     */
    private void showTemperatureAlert(Context ctx, String tempText, String lMsg) {

        String stateInfoTemp = "";

        if (lMsg.equals("MIN")) {
            stateInfoTemp = getResources().getString(R.string.content_txt_66);
            SettingSaveTask tl = new SettingSaveTask(ctx, "nIsTa");
            tl.execute(new String[] { "1" });

        } else if (lMsg.equals("MAX")) {
            stateInfoTemp = getResources().getString(R.string.content_txt_64);
            SettingSaveTask fq = new SettingSaveTask(ctx, "nIsTh");
            fq.execute(new String[] { "1" });
        }

        // On 33+ outside quiet hours, the alert state is saved with the text, the notification
        // rebuilt and the siren played; playSirenSound also refreshes silentMode for the check
        // below.
        if (Build.VERSION.SDK_INT >= 33) {
            if (silentMode == false) {
                saveAlertState("CautionTemperature", batteryPercent, "", tempText, stateInfoTemp, false);
                showBatteryNotification(getApplicationContext(), batteryPercent, temperature, voltage);
                playSirenSound();
            }
        }

        if (Build.VERSION.SDK_INT >= 33) {

            if (silentMode == true) return;

            int nowTime =(int) (System.currentTimeMillis() % 10000);

            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("action", "CautionTemperature");
            intent.putExtra("Temperature", tempText);
            intent.putExtra("NOTIFICATION_ID", nowTime);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pi = PendingIntent.getActivity(ctx, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationChannel notificationChannel = new NotificationChannel("smt-ch-danger-alert", ctx.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

            Notification notification = new NotificationCompat.Builder(ctx, "smt-ch-danger-alert")
                    .setContentTitle(ctx.getResources().getString(R.string.content_txt_67) + " | " + ctx.getResources().getString(R.string.cont_61))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentIntent(pi)
                    .build();

            NotificationManager no = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            no.createNotificationChannel(notificationChannel);
            no.notify(nowTime, notification);

        }else if (Build.VERSION.SDK_INT > 28) {

            // On SDK 29–32 neither quiet hours nor Do Not Disturb is checked for this alert.
            int nowTime =(int) (System.currentTimeMillis() % 10000);

            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("action", "CautionTemperature");
            intent.putExtra("Temperature", tempText);
            intent.putExtra("NOTIFICATION_ID", nowTime);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pi;
            if (Build.VERSION.SDK_INT >= 31) {
                pi =  PendingIntent.getActivity(ctx, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi =  PendingIntent.getActivity(ctx, nowTime, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationChannel notificationChannel = new NotificationChannel("smt-ch-danger-alert", ctx.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

            Notification notification = new NotificationCompat.Builder(ctx, "smt-ch-danger-alert")
                    .setContentTitle(ctx.getResources().getString(R.string.content_txt_67) + " | " + ctx.getResources().getString(R.string.cont_61))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setSmallIcon(R.drawable.push_icon)
                    .setFullScreenIntent(pi, true)
                    .build();

            NotificationManager no = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            no.createNotificationChannel(notificationChannel);
            no.notify(nowTime, notification);

        } else {

            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("action", "CautionTemperature");
            intent.putExtra("Temperature", tempText);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }

    }

    /************************************
     * fulled popup/alert
     * @param ctx
     * @param i
     ************************************/
    private void showFullNotification(Context ctx, Intent i) {

        try {
            // Local id that shadows the static field, taken from the clock below.
            int notificationId = 0;

            // On 33+ the alert state is saved and sound or vibration start before the
            // notification. alertFullBattery's applySilentMode refreshes silentMode, so the check
            // in the next block uses the current quiet-hours state.
            if (Build.VERSION.SDK_INT >= 33) {
                // full battery alert popup and sound alert & vibe
                saveAlertState("fulled", batteryPercent,"","","",false);

                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("ratio", batteryPercent);
                intent.putExtra("action", "fulled");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alertFullBattery(ctx, intent);
            }

            if (Build.VERSION.SDK_INT >= 33) {

                if (silentMode == true) return;

                notificationId =(int) (System.currentTimeMillis() % 10000);

                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("ratio", batteryPercent);
                intent.putExtra("action", "fulled");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pi = PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationChannel notificationChannel = new NotificationChannel("smt-ch-complete", ctx.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new NotificationCompat.Builder(ctx, "smt-ch-complete")
                        .setContentTitle(ctx.getResources().getString(R.string.info_contents_txt_5))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentIntent(pi)
                        .build();

                NotificationManager no = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                no.createNotificationChannel(notificationChannel);
                no.notify(notificationId, notification);

            }else if (Build.VERSION.SDK_INT > 28) {

                // SDK 29–32 skip the full-screen prompt under Do Not Disturb and play no sound
                // here.
                if (isDoNotDisturbOn()) return;

                notificationId =(int) (System.currentTimeMillis() % 10000);

                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("ratio", batteryPercent);
                intent.putExtra("action", "fulled");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pi;
                if (Build.VERSION.SDK_INT >= 31) {
                    pi =  PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pi =  PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                NotificationChannel notificationChannel = new NotificationChannel("smt-ch-complete", ctx.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new NotificationCompat.Builder(ctx, "smt-ch-complete")
                        .setContentTitle(ctx.getResources().getString(R.string.info_contents_txt_5))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setSmallIcon(R.drawable.push_icon)
                        .setFullScreenIntent(pi, true)
                        .build();

                NotificationManager no = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                no.createNotificationChannel(notificationChannel);

                no.notify(notificationId, notification);

            } else {

                // At SDK 28 and below, MainActivity opens directly with action fulled and the
                // percent.
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("ratio", batteryPercent);
                intent.putExtra("action", "fulled");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }

        }catch (Exception e) {}

    }

    /**********************************************
     * 트리클 완충 알림표출.
     **********************************************/
    private void showTrickleFullNotification(Context ctx, Intent i) {

        try {
            int notificationId = 0;

            // Same flow as showFullNotification, with action TRICKLE_FULL and isFastCharging true.
            // On 33+ the notification is posted even in quiet hours, while 29–32 check silentMode.
            if (Build.VERSION.SDK_INT >= 33) {
                // full battery alert popup and sound alert & vibe
                saveAlertState("TRICKLE_FULL", batteryPercent,"","","",true);

                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("ratio", batteryPercent);
                intent.putExtra("action", "TRICKLE_FULL");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alertFullBattery(ctx, intent);
            }

            if (Build.VERSION.SDK_INT >= 33) {

                notificationId =(int) (System.currentTimeMillis() % 10000);

                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("ratio", batteryPercent);
                intent.putExtra("action", "TRICKLE_FULL");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pi = PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationChannel notificationChannel = new NotificationChannel("smt-ch-complete", ctx.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new NotificationCompat.Builder(ctx, "smt-ch-complete")
                        .setContentTitle(ctx.getResources().getString(R.string.info_contents_txt_5))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentIntent(pi)
                        .build();

                NotificationManager no = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                no.createNotificationChannel(notificationChannel);
                no.notify(notificationId, notification);

            }else if (Build.VERSION.SDK_INT > 28) {

                if(silentMode == true) return;

                notificationId =(int) (System.currentTimeMillis() % 10000);

                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("ratio", batteryPercent);
                intent.putExtra("action", "TRICKLE_FULL");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pi;
                if (Build.VERSION.SDK_INT >= 31) {
                    pi =  PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pi =  PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                NotificationChannel notificationChannel = new NotificationChannel("smt-ch-complete", ctx.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new NotificationCompat.Builder(ctx, "smt-ch-complete")
                        .setContentTitle(ctx.getResources().getString(R.string.info_contents_txt_5))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setSmallIcon(R.drawable.push_icon)
                        .setFullScreenIntent(pi, true)
                        .build();

                NotificationManager no = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                no.createNotificationChannel(notificationChannel);

                no.notify(notificationId, notification);

            } else {

                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("ratio", batteryPercent);
                intent.putExtra("action", "TRICKLE_FULL");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }

        }catch (Exception e) {}

    }

    /**
     * Copies battery-broadcast extras into the fields, re-arms low-battery flags, then runs either
     * the temperature check (nIsTm, on by default) or the health check. Nothing changes when
     * EXTRA_PRESENT is false or missing.
     */
    private void readBatteryIntent(Context ctx, Intent i) {

        boolean isPresent = i.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        // 배터리 정보를 갖고 있는지 여부 확인
        if (!isPresent) return;

        // Defaults: 0 for plug type (on battery), UNKNOWN for status, 100 for scale, 0 for level,
        // and -1 for temperature, health and voltage.
        plugType= i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        chargeStatus = i.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        batteryScale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        batteryLevel = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        temperature = i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        batteryHealth = i.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

        voltage = i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        // Scaled with integer division: level 45 of 100 gives 45, and level 120 of 200 gives 60. A
        // scale of 0 throws ArithmeticException.
        batteryPercent = (batteryLevel * 100) / batteryScale;

        // EXTRA_VOLTAGE is in millivolts, so 4123 becomes 4.123 V. A missing value stays -1.
        if (voltage > 0.0) {
            voltage = voltage / 1000;
        }

        // TTS 텍스트to음성 출력지원
        handleTtsLevel(ctx, batteryLevel);

        SharedPreferences prefs = ctx.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        // The health check runs only when nBatteryStatusCautionAlert is below 2, and only while
        // temperature monitoring is off.
        int au = prefs.getInt("nBatteryStatusCautionAlert", 0);

        boolean isTm = prefs.getBoolean("nIsTm", true);

        if (isTm == true) {
            // temperature is an int, so dividing by 10 truncates before widening: 365 gives 36.0
            // and -15 gives -1.0.
            double val = temperature / 10;

            boolean isMin = prefs.getBoolean("nIsTa", false);
            boolean isMax = prefs.getBoolean("nIsTh", false);

            // 알람 재기동 변수 초기화
            if (isMin == true || isMax == true) {
                // With a latch set, one is cleared per broadcast once the whole-degree value is
                // back inside the range (above ntl for the low latch, below ntm for the high one),
                // and the low latch is checked first.
                if ((int) val > prefs.getInt("ntl", 15) && isMin == true) {
                    SettingSaveTask t = new SettingSaveTask(ctx, "nIsTa");
                    t.execute(new String[] { "0" });
                } else if ((int) val < prefs.getInt("ntm", 35) && isMax == true) {
                    SettingSaveTask s = new SettingSaveTask(ctx, "nIsTh");
                    s.execute(new String[] { "0" });
                }
            } else {

                // Fahrenheit uses the truncated Celsius value: 36.0 gives 96.8, so tempText reads
                // "36.0℃(96.8℉)".
                double stateF = 1.8 * val + 32.0;
                String tempText = "";
                String lMsg = "";

                tempText = String.valueOf(val) + "℃";
                tempText = tempText + "(" + String.valueOf(Math.round((stateF) * 10)/ 10.0) + "℉)";

                // ntl defaults to 15 and ntm to 35, and both bounds are inclusive. For example, 15
                // gives MIN and 35 gives MAX. The low check comes first, so it wins when ntl is
                // not below ntm.
                if ((int) val <= prefs.getInt("ntl", 15) && !isMin) {
                    lMsg = "MIN";
                } else if ((int) val >= prefs.getInt("ntm", 35) && !isMax) {
                    lMsg = "MAX";
                } else {
                    return;
                }

                showTemperatureAlert(ctx, tempText, lMsg);
            }
        } else {

            // No latch applies here: while the health value stays OVERHEAT, OVER_VOLTAGE or COLD,
            // every battery broadcast reaches showDangerNotification again.
            if (au < 2) {
                int lMsg = 0;
                int stateInfo = batteryHealth;
                if (stateInfo == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    lMsg = BatteryManager.BATTERY_HEALTH_OVERHEAT;

                } else if (stateInfo == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                    lMsg = BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE;

                } else if (stateInfo == BatteryManager.BATTERY_HEALTH_COLD) {
                    lMsg = BatteryManager.BATTERY_HEALTH_COLD;
                } else {
                    return;
                }

                showDangerNotification(ctx, lMsg);
            }
        }
    }

    /**
     * Resets every key saveAlertState writes, with a synchronous commit. nIsAlarm is written
     * directly here as a boolean instead of through SettingSaveTask.
     */
    private void clearAlarmState() {

        SharedPreferences prefs = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("nIsAlarm", false);
        editor.putString("action", "");
        editor.putString("sType", "");
        editor.putInt("ratio", 0);
        editor.putBoolean("isFastCharging", false);
        editor.putString("Temperature", "");
        editor.putString("TemperatureMsg", "");
        editor.commit();
    }

    /**
     * Sends the percent text and the ten-segment gauge to every BatteryWidget instance through one
     * updateAppWidget call addressed by the provider ComponentName.
     */
    private void updateWidget(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.smart_battery_widget);
        String ratio = String.valueOf(batteryPercent) + "%";

        views.setTextViewText(R.id.widget_ratioTxt, ratio);
        views.setTextColor(R.id.widget_ratioTxt, Color.parseColor("#03a9f4"));
        updateBatteryBars(views, batteryPercent);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        ComponentName widget = new ComponentName(context, BatteryWidget.class);
        widgetManager.updateAppWidget(widget, views);
    }

    /************************************************************************************************
     * TTS 텍스트to음성 알림 플래그 초기화
     * @param ctx
     * @param ratio
     ************************************************************************************************/
    private void handleTtsLevel(Context ctx, int ratio) {

        // Re-arms the once-only low-battery flags as the level rises, at most one per broadcast.
        // It is called with the raw batteryLevel and does nothing unless
        // BaseActivity.isEnabled(prefs) is true.
        SharedPreferences prefs = ctx.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        boolean isEnabled = BaseActivity.isEnabled(prefs);

        if (isEnabled == true) {

            String key;
            boolean isRank = prefs.getInt("lowsel", 0) > 0;

            // Custom-level mode re-arms nct once the level is above nClvl. For example, with nClvl
            // 12, nct returns to 0 at 13, but only while no alert action is stored.
            if (isRank) {

                int fLevel = prefs.getInt("nClvl", 5);

                if (ratio <= fLevel) return;

                key = "nct";
                if (prefs.getInt("nct", 0) <= 0) return;

            } else {

                int lti4 = prefs.getInt("nTtsModeInt4", 0); //20
                int lti3 = prefs.getInt("nTtsModeInt3", 0); //15
                int lti2 = prefs.getInt("nTtsModeInt2", 0); //10
                int lti1 = prefs.getInt("nTtsModeInt1", 0); //7
                int lti5 = prefs.getInt("nTtsModeInt5", 0); //5
                int lti6 = prefs.getInt("nTtsModeInt6", 0); //2
                int lti7 = prefs.getInt("nTtsModeInt7", 0); //25
                int lti8 = prefs.getInt("nTtsModeInt8", 0); //30

                // Checked from the highest threshold down, stopping at the first flag that is set
                // and already passed. For example, at 26 with the 30 and 25 flags both set, only
                // the 25 flag (nTtsModeInt7) is lowered; the 30 flag waits until the level passes
                // 30.
                if (ratio > 30 && lti8 > 0) {
                    clearPendingFlag(ctx, prefs, "nTtsModeInt8");
                    return;
                }
                if (ratio > 25 && lti7 > 0) {
                    clearPendingFlag(ctx, prefs, "nTtsModeInt7");
                    return;
                }
                if (ratio > 20 && lti4 > 0) {
                    clearPendingFlag(ctx, prefs, "nTtsModeInt4");
                    return;
                }
                if (ratio > 15 && lti3 > 0) {
                    clearPendingFlag(ctx, prefs, "nTtsModeInt3");
                    return;
                }
                if (ratio > 10 && lti2 > 0) {
                    clearPendingFlag(ctx, prefs, "nTtsModeInt2");
                    return;
                }
                if (ratio > 7 && lti1 > 0) {
                    clearPendingFlag(ctx, prefs, "nTtsModeInt1");
                    return;
                }
                if (ratio > 5 && lti5 > 0) {
                    clearPendingFlag(ctx, prefs, "nTtsModeInt5");
                    return;
                }
                // The 2% flag is the last case: it is re-armed once the level is above 2 and no
                // higher flag needed clearing first.
                if (ratio <= 2 || lti6 <= 0) return;

                key = "nTtsModeInt6";
            }

            clearPendingFlag(ctx, prefs, key);
        }
    }

    //Constructor
    public SmartBatteryManageService() {
    }

    /**
     * Binding is not supported; the service is used only through start requests.
     */
    @Override
    public IBinder onBind(Intent i) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs when the app's task is removed from recents; the receiver is registered again in place
     * of the earlier one.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        registerPowerReceiver();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From SDK 26 the foreground notification is shown at once with zero readings, so
        // startForeground runs as soon as the service exists. The first battery broadcast replaces
        // the zeros.
        if (Build.VERSION.SDK_INT >= 26) { // Force Show NotificationBar
            showBatteryNotification(getApplicationContext(), 0, 0, 0);
        }

        vibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The prefs field set here is what playAlertSound and speakAlert read.
        prefs =  getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. Each start
     * registers the receiver again, and the receiver then gets the sticky battery state.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        registerPowerReceiver();
        return START_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Unregisters the receiver and cancels the id-3080 notification used below SDK 26. context is
     * the last receiver context; if no broadcast ever arrived it is null, the call throws, and the
     * catch skips the cancel.
     */
    @Override
    public void onDestroy() {

        try {
            unregisterReceiver(powerReceiver);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        } catch (Exception i) {
        }
        super.onDestroy();
    }

    /**
     * Maps a whole percent to one of 101 status icons. SDK 33+ uses the nu_ set instead, and any
     * value outside 0–100 falls back to the 0 icon.
     */
    public int getBatteryIconRes(int batteryLevel) {

        if (Build.VERSION.SDK_INT >= 33) {
            return getNewStyleIconRes(batteryLevel);
        }

        switch (batteryLevel) {
            case 0: return R.drawable.b_0;
            case 1: return R.drawable.b_1;
            case 2: return R.drawable.b_2;
            case 3: return R.drawable.b_3;
            case 4: return R.drawable.b_4;
            case 5: return R.drawable.b_5;
            case 6: return R.drawable.b_6;
            case 7: return R.drawable.b_7;
            case 8: return R.drawable.b_8;
            case 9: return R.drawable.b_9;
            case 10: return R.drawable.b_10;
            case 11: return R.drawable.b_11;
            case 12: return R.drawable.b_12;
            case 13: return R.drawable.b_13;
            case 14: return R.drawable.b_14;
            case 15: return R.drawable.b_15;
            case 16: return R.drawable.b_16;
            case 17: return R.drawable.b_17;
            case 18: return R.drawable.b_18;
            case 19: return R.drawable.b_19;
            case 20: return R.drawable.b_20;
            case 21: return R.drawable.b_21;
            case 22: return R.drawable.b_22;
            case 23: return R.drawable.b_23;
            case 24: return R.drawable.b_24;
            case 25: return R.drawable.b_25;
            case 26: return R.drawable.b_26;
            case 27: return R.drawable.b_27;
            case 28: return R.drawable.b_28;
            case 29: return R.drawable.b_29;
            case 30: return R.drawable.b_30;
            case 31: return R.drawable.b_31;
            case 32: return R.drawable.b_32;
            case 33: return R.drawable.b_33;
            case 34: return R.drawable.b_34;
            case 35: return R.drawable.b_35;
            case 36: return R.drawable.b_36;
            case 37: return R.drawable.b_37;
            case 38: return R.drawable.b_38;
            case 39: return R.drawable.b_39;
            case 40: return R.drawable.b_40;
            case 41: return R.drawable.b_41;
            case 42: return R.drawable.b_42;
            case 43: return R.drawable.b_43;
            case 44: return R.drawable.b_44;
            case 45: return R.drawable.b_45;
            case 46: return R.drawable.b_46;
            case 47: return R.drawable.b_47;
            case 48: return R.drawable.b_48;
            case 49: return R.drawable.b_49;
            case 50: return R.drawable.b_50;
            case 51: return R.drawable.b_51;
            case 52: return R.drawable.b_52;
            case 53: return R.drawable.b_53;
            case 54: return R.drawable.b_54;
            case 55: return R.drawable.b_55;
            case 56: return R.drawable.b_56;
            case 57: return R.drawable.b_57;
            case 58: return R.drawable.b_58;
            case 59: return R.drawable.b_59;
            case 60: return R.drawable.b_60;
            case 61: return R.drawable.b_61;
            case 62: return R.drawable.b_62;
            case 63: return R.drawable.b_63;
            case 64: return R.drawable.b_64;
            case 65: return R.drawable.b_65;
            case 66: return R.drawable.b_66;
            case 67: return R.drawable.b_67;
            case 68: return R.drawable.b_68;
            case 69: return R.drawable.b_69;
            case 70: return R.drawable.b_70;
            case 71: return R.drawable.b_71;
            case 72: return R.drawable.b_72;
            case 73: return R.drawable.b_73;
            case 74: return R.drawable.b_74;
            case 75: return R.drawable.b_75;
            case 76: return R.drawable.b_76;
            case 77: return R.drawable.b_77;
            case 78: return R.drawable.b_78;
            case 79: return R.drawable.b_79;
            case 80: return R.drawable.b_80;
            case 81: return R.drawable.b_81;
            case 82: return R.drawable.b_82;
            case 83: return R.drawable.b_83;
            case 84: return R.drawable.b_84;
            case 85: return R.drawable.b_85;
            case 86: return R.drawable.b_86;
            case 87: return R.drawable.b_87;
            case 88: return R.drawable.b_88;
            case 89: return R.drawable.b_89;
            case 90: return R.drawable.b_90;
            case 91: return R.drawable.b_91;
            case 92: return R.drawable.b_92;
            case 93: return R.drawable.b_93;
            case 94: return R.drawable.b_94;
            case 95: return R.drawable.b_95;
            case 96: return R.drawable.b_96;
            case 97: return R.drawable.b_97;
            case 98: return R.drawable.b_98;
            case 99: return R.drawable.b_99;
            case 100: return R.drawable.b_100;
            default:
                return R.drawable.b_0;
        }
    }

    /**
     * nu_ icon set for SDK 33+, one drawable per percent from 0 to 100, with the 0 icon for
     * out-of-range values.
     */
    public int getNewStyleIconRes(int batteryLevel) {
        switch (batteryLevel) {
            case 0: return R.drawable.nu_0;
            case 1: return R.drawable.nu_1;
            case 2: return R.drawable.nu_2;
            case 3: return R.drawable.nu_3;
            case 4: return R.drawable.nu_4;
            case 5: return R.drawable.nu_5;
            case 6: return R.drawable.nu_6;
            case 7: return R.drawable.nu_7;
            case 8: return R.drawable.nu_8;
            case 9: return R.drawable.nu_9;
            case 10: return R.drawable.nu_10;
            case 11: return R.drawable.nu_11;
            case 12: return R.drawable.nu_12;
            case 13: return R.drawable.nu_13;
            case 14: return R.drawable.nu_14;
            case 15: return R.drawable.nu_15;
            case 16: return R.drawable.nu_16;
            case 17: return R.drawable.nu_17;
            case 18: return R.drawable.nu_18;
            case 19: return R.drawable.nu_19;
            case 20: return R.drawable.nu_20;
            case 21: return R.drawable.nu_21;
            case 22: return R.drawable.nu_22;
            case 23: return R.drawable.nu_23;
            case 24: return R.drawable.nu_24;
            case 25: return R.drawable.nu_25;
            case 26: return R.drawable.nu_26;
            case 27: return R.drawable.nu_27;
            case 28: return R.drawable.nu_28;
            case 29: return R.drawable.nu_29;
            case 30: return R.drawable.nu_30;
            case 31: return R.drawable.nu_31;
            case 32: return R.drawable.nu_32;
            case 33: return R.drawable.nu_33;
            case 34: return R.drawable.nu_34;
            case 35: return R.drawable.nu_35;
            case 36: return R.drawable.nu_36;
            case 37: return R.drawable.nu_37;
            case 38: return R.drawable.nu_38;
            case 39: return R.drawable.nu_39;
            case 40: return R.drawable.nu_40;
            case 41: return R.drawable.nu_41;
            case 42: return R.drawable.nu_42;
            case 43: return R.drawable.nu_43;
            case 44: return R.drawable.nu_44;
            case 45: return R.drawable.nu_45;
            case 46: return R.drawable.nu_46;
            case 47: return R.drawable.nu_47;
            case 48: return R.drawable.nu_48;
            case 49: return R.drawable.nu_49;
            case 50: return R.drawable.nu_50;
            case 51: return R.drawable.nu_51;
            case 52: return R.drawable.nu_52;
            case 53: return R.drawable.nu_53;
            case 54: return R.drawable.nu_54;
            case 55: return R.drawable.nu_55;
            case 56: return R.drawable.nu_56;
            case 57: return R.drawable.nu_57;
            case 58: return R.drawable.nu_58;
            case 59: return R.drawable.nu_59;
            case 60: return R.drawable.nu_60;
            case 61: return R.drawable.nu_61;
            case 62: return R.drawable.nu_62;
            case 63: return R.drawable.nu_63;
            case 64: return R.drawable.nu_64;
            case 65: return R.drawable.nu_65;
            case 66: return R.drawable.nu_66;
            case 67: return R.drawable.nu_67;
            case 68: return R.drawable.nu_68;
            case 69: return R.drawable.nu_69;
            case 70: return R.drawable.nu_70;
            case 71: return R.drawable.nu_71;
            case 72: return R.drawable.nu_72;
            case 73: return R.drawable.nu_73;
            case 74: return R.drawable.nu_74;
            case 75: return R.drawable.nu_75;
            case 76: return R.drawable.nu_76;
            case 77: return R.drawable.nu_77;
            case 78: return R.drawable.nu_78;
            case 79: return R.drawable.nu_79;
            case 80: return R.drawable.nu_80;
            case 81: return R.drawable.nu_81;
            case 82: return R.drawable.nu_82;
            case 83: return R.drawable.nu_83;
            case 84: return R.drawable.nu_84;
            case 85: return R.drawable.nu_85;
            case 86: return R.drawable.nu_86;
            case 87: return R.drawable.nu_87;
            case 88: return R.drawable.nu_88;
            case 89: return R.drawable.nu_89;
            case 90: return R.drawable.nu_90;
            case 91: return R.drawable.nu_91;
            case 92: return R.drawable.nu_92;
            case 93: return R.drawable.nu_93;
            case 94: return R.drawable.nu_94;
            case 95: return R.drawable.nu_95;
            case 96: return R.drawable.nu_96;
            case 97: return R.drawable.nu_97;
            case 98: return R.drawable.nu_98;
            case 99: return R.drawable.nu_99;
            case 100: return R.drawable.nu_100;
            default:
                return R.drawable.nu_0;
        }
    }

    /**
     * n_ icon set chosen by sBatteryStatus above 0, on any SDK. Out-of-range values also give the
     * 0 icon.
     */
    public int getAltStyleIconRes(int batteryLevel) {
        switch (batteryLevel) {
            case 0: return R.drawable.n_0;
            case 1: return R.drawable.n_1;
            case 2: return R.drawable.n_2;
            case 3: return R.drawable.n_3;
            case 4: return R.drawable.n_4;
            case 5: return R.drawable.n_5;
            case 6: return R.drawable.n_6;
            case 7: return R.drawable.n_7;
            case 8: return R.drawable.n_8;
            case 9: return R.drawable.n_9;
            case 10: return R.drawable.n_10;
            case 11: return R.drawable.n_11;
            case 12: return R.drawable.n_12;
            case 13: return R.drawable.n_13;
            case 14: return R.drawable.n_14;
            case 15: return R.drawable.n_15;
            case 16: return R.drawable.n_16;
            case 17: return R.drawable.n_17;
            case 18: return R.drawable.n_18;
            case 19: return R.drawable.n_19;
            case 20: return R.drawable.n_20;
            case 21: return R.drawable.n_21;
            case 22: return R.drawable.n_22;
            case 23: return R.drawable.n_23;
            case 24: return R.drawable.n_24;
            case 25: return R.drawable.n_25;
            case 26: return R.drawable.n_26;
            case 27: return R.drawable.n_27;
            case 28: return R.drawable.n_28;
            case 29: return R.drawable.n_29;
            case 30: return R.drawable.n_30;
            case 31: return R.drawable.n_31;
            case 32: return R.drawable.n_32;
            case 33: return R.drawable.n_33;
            case 34: return R.drawable.n_34;
            case 35: return R.drawable.n_35;
            case 36: return R.drawable.n_36;
            case 37: return R.drawable.n_37;
            case 38: return R.drawable.n_38;
            case 39: return R.drawable.n_39;
            case 40: return R.drawable.n_40;
            case 41: return R.drawable.n_41;
            case 42: return R.drawable.n_42;
            case 43: return R.drawable.n_43;
            case 44: return R.drawable.n_44;
            case 45: return R.drawable.n_45;
            case 46: return R.drawable.n_46;
            case 47: return R.drawable.n_47;
            case 48: return R.drawable.n_48;
            case 49: return R.drawable.n_49;
            case 50: return R.drawable.n_50;
            case 51: return R.drawable.n_51;
            case 52: return R.drawable.n_52;
            case 53: return R.drawable.n_53;
            case 54: return R.drawable.n_54;
            case 55: return R.drawable.n_55;
            case 56: return R.drawable.n_56;
            case 57: return R.drawable.n_57;
            case 58: return R.drawable.n_58;
            case 59: return R.drawable.n_59;
            case 60: return R.drawable.n_60;
            case 61: return R.drawable.n_61;
            case 62: return R.drawable.n_62;
            case 63: return R.drawable.n_63;
            case 64: return R.drawable.n_64;
            case 65: return R.drawable.n_65;
            case 66: return R.drawable.n_66;
            case 67: return R.drawable.n_67;
            case 68: return R.drawable.n_68;
            case 69: return R.drawable.n_69;
            case 70: return R.drawable.n_70;
            case 71: return R.drawable.n_71;
            case 72: return R.drawable.n_72;
            case 73: return R.drawable.n_73;
            case 74: return R.drawable.n_74;
            case 75: return R.drawable.n_75;
            case 76: return R.drawable.n_76;
            case 77: return R.drawable.n_77;
            case 78: return R.drawable.n_78;
            case 79: return R.drawable.n_79;
            case 80: return R.drawable.n_80;
            case 81: return R.drawable.n_81;
            case 82: return R.drawable.n_82;
            case 83: return R.drawable.n_83;
            case 84: return R.drawable.n_84;
            case 85: return R.drawable.n_85;
            case 86: return R.drawable.n_86;
            case 87: return R.drawable.n_87;
            case 88: return R.drawable.n_88;
            case 89: return R.drawable.n_89;
            case 90: return R.drawable.n_90;
            case 91: return R.drawable.n_91;
            case 92: return R.drawable.n_92;
            case 93: return R.drawable.n_93;
            case 94: return R.drawable.n_94;
            case 95: return R.drawable.n_95;
            case 96: return R.drawable.n_96;
            case 97: return R.drawable.n_97;
            case 98: return R.drawable.n_98;
            case 99: return R.drawable.n_99;
            case 100: return R.drawable.n_100;
            default:
                return R.drawable.n_0;

        }
    }

    /**
     * sBatteryStatus above 0 picks the n_ set; otherwise getBatteryIconRes decides by SDK. Only a
     * NullPointerException is caught, and it falls back to the default set.
     */
    public int getStatusIcon(int batteryLevel) {

        try {
            SharedPreferences prefs = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
            int ips =  prefs.getInt("sBatteryStatus", 0); // 아이콘 스타일 0: 기본 , 1:심플라인
            if (ips > 0) {
                return getAltStyleIconRes(batteryLevel);
            }

        } catch (NullPointerException e) {
        }

        return getBatteryIconRes(batteryLevel);
    }

    /**
     * Rebuilds and reposts the persistent status notification under a fixed id, so it updates in
     * place. ratio only selects the small icon, while the texts come from fields through
     * buildStatusViews. Every exception is swallowed.
     */
    public void showBatteryNotification(Context ctx, int ratio, double temperature, double voltage) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
            this.notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            boolean isAlarm = prefs.getBoolean("nIsAlarm", false);

            // A TRICKLE_FULL_FROM_RECEIVER action stored with no alarm raised is turned into a
            // TRICKLE_FULL alert here: the action is rewritten, the flag raised, and sound and
            // vibration started.
            if (!isAlarm) {
                if (prefs.getString("action", "").equals("TRICKLE_FULL_FROM_RECEIVER")) {

                    // full battery alert popup and sound alert & vibe
                    Intent intent = new Intent(ctx, MainActivity.class);
                    intent.putExtra("ratio", batteryPercent);
                    intent.putExtra("action", "TRICKLE_FULL");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    SettingSaveTask hd = new SettingSaveTask(ctx, "action");
                    hd.execute(new String[] { "TRICKLE_FULL" });

                    markAlarmActive(ctx, prefs);
                    alertFullBattery(ctx, intent);
                }
            }

            buildStatusViews(prefs, ctx, temperature, voltage);
            /*
            * 알림바 표출
            * ***************************************************************/
            int buttonFlag = 0;

            // The special-use foreground type is prepared from SDK 30 but passed to
            // startForeground only in the SDK 33+ branch.
            if (Build.VERSION.SDK_INT >= 30) {
                buttonFlag = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
            }

            // Tap target for the notification. Request code 0 is reused on every call, so each
            // rebuild updates one shared PendingIntent.
            Intent cs = new Intent(ctx, MainActivity.class);
            cs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi;
            if (Build.VERSION.SDK_INT >= 31) {
                pi = PendingIntent.getActivity(ctx, 0, cs, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getActivity(ctx, 0, cs, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (Build.VERSION.SDK_INT >= 33) {
                // The stop button is wired when the alarm is raised or any listed alert action is
                // stored. Its fixed request code 9999 means each rebuild updates the same
                // PendingIntent, which opens MainActivity with the STOP_MUSIC action.
                if (isAlarm == true || (prefs.getString("action", "").equals("fulled")
                        || prefs.getString("action", "").equals("TRICKLE_FULL")
                        || prefs.getString("action", "").equals("TRICKLE_FULL_FROM_RECEIVER")
                        || prefs.getString("action", "").equals("Battery_Protect") || prefs.getString("action", "").equals("poweroff")
                        || prefs.getString("action","").equals("CautionTemperature") || prefs.getString("action","").equals("dangerAlert")
                        || prefs.getString("action", "").equals("tts"))) {

                    Intent si = new Intent(ctx, MainActivity.class); //뮤직플레이컨트롤 버튼
                    si.setAction("galtetia.smartPowermanagement.STOP_MUSIC");
                    si.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent ps = PendingIntent.getActivity(ctx, 9999, si, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.stop_button, ps);
                }
            }

            if (Build.VERSION.SDK_INT >= 33) {

                NotificationChannel notificationChannel = new NotificationChannel("smt_ch_bar", ctx.getResources().getString(R.string.content_txt_43), NotificationManager.IMPORTANCE_NONE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationManager ne = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                ne.createNotificationChannel(notificationChannel);

                Notification notification;

                // The progress bar (progressMax, playbackPosition) appears only when nIsAlarm is
                // set and a listed alert action is stored; otherwise the plain variant is built.
                if (isAlarm == true && (prefs.getString("action", "").equals("fulled")
                        || prefs.getString("action", "").equals("TRICKLE_FULL")
                        || prefs.getString("action", "").equals("TRICKLE_FULL_FROM_RECEIVER")
                        || prefs.getString("action", "").equals("Battery_Protect") || prefs.getString("action", "").equals("poweroff")
                        || prefs.getString("action","").equals("CautionTemperature") || prefs.getString("action","").equals("dangerAlert")
                        || prefs.getString("action", "").equals("tts"))) {

                    notification = new NotificationCompat.Builder(this, "smt_ch_bar")
                            .setAutoCancel(false)
                            .setShowWhen(false)
                            .setOngoing(true)
                            .setSmallIcon(getStatusIcon(ratio))
                            .setContentIntent(pi)
                            .setCustomContentView(remoteViews)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setProgress(progressMax, playbackPosition, false)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .build();
                } else {
                    notification = new NotificationCompat.Builder(this, "smt_ch_bar")
                            .setAutoCancel(false)
                            .setShowWhen(false)
                            .setOngoing(true)
                            .setSmallIcon(getStatusIcon(ratio))
                            .setContentIntent(pi)
                            .setCustomContentView(remoteViews)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .build();
                }

                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                // On 33+ the foreground id is 9030 with the service type, while 26–32 use
                // foregroundId 3020.
                startForeground(9030, notification, buttonFlag);
            } else if (Build.VERSION.SDK_INT >= 31) {

                NotificationChannel notificationChannel = new NotificationChannel("smt_ch_bar", ctx.getResources().getString(R.string.content_txt_43), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(ctx.getResources().getString(R.string.cont_44));
                notificationChannel.setShowBadge(false);

                NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                n.createNotificationChannel(notificationChannel);

                Notification notification = new NotificationCompat.Builder(this, "smt_ch_bar")
                        .setAutoCancel(false)
                        .setSmallIcon(getStatusIcon(ratio))
                        .setContentIntent(pi)
                        .setCustomContentView(remoteViews)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .build();

                notification.flags |= Notification.FLAG_NO_CLEAR;

                startForeground(foregroundId, notification);

            } else if (Build.VERSION.SDK_INT >= 26) {

                NotificationChannel notificationChannel = new NotificationChannel( "smt_ch_bar", ctx.getResources().getString(R.string.content_txt_43), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);
                notificationChannel.setDescription(ctx.getResources().getString(R.string.cont_44));

                NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                n.createNotificationChannel(notificationChannel);

                Notification notification = new NotificationCompat.Builder(this, "smt_ch_bar")
                        .setContentText(ctx.getResources().getString(R.string.content_txt_45))
                        .setAutoCancel(false)
                        .setShowWhen(false)
                        .setSmallIcon(getStatusIcon(ratio))
                        .setContentIntent(pi)
                        .setContent(remoteViews)
                        .build();

                notification.flags |= Notification.FLAG_NO_CLEAR;

                startForeground(foregroundId, notification);

            } else {
                Notification notification = new Notification.Builder(ctx)
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(getStatusIcon(ratio))
                    .setContentIntent(pi)
                    .setContent(remoteViews)
                    .build();

                notification.flags |= Notification.FLAG_NO_CLEAR;

                // Below SDK 26 there is no foreground call; the notification is posted under the
                // static notificationId 3080, which onDestroy cancels.
                notificationManager.notify(notificationId, notification);
            }

        }catch(Exception r){}
    }
}
