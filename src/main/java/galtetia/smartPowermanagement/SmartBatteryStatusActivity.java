/*
 * Shows a battery alert screen and drives its sound, vibration, speech and banner ad. onCreate
 * binds the views and starts ad setup, then handleIntent reads the alert kind and level and
 * branches. A full charge starts the alarm or ringtone, vibration, optional gyroscope pickup
 * detection and a charger-disconnect receiver; a low-battery alert shows a message and either
 * speaks it or plays a short sound. Every path shares the two players, the saved music volume
 * (audioManager plus savedVolume) and the static silentActive flag. Back, the close button,
 * unplugging and onDestroy each release those players, restore the volume and cancel vibration.
 */
package galtetia.smartPowermanagement;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import common.BaseActivity;
import common.MediaUriUtil;
import common.NotificationHelper;
import common.TextUtil;
import common.TtsSpeaker;
import app.rendavel.ChargeConfig;

/**
 * Full-screen alert opened for a finished charge ("fulled" or "TRICKLE_FULL") or a low-battery
 * "tts" alert. Below API 33 it plays the sound, vibration and speech itself. On API 33 and above
 * it reads its inputs from the "rendaVel" preferences and mostly just shows the layout.
 */
public class SmartBatteryStatusActivity extends BaseActivity{


    RelativeLayout mainLayout;
    RelativeLayout batteryLayout;
    ImageView batteryIconView, chargeIconView;
    SharedPreferences prefs;
    TextView ratioText, playStateText, musicText;
    /**
     * Percentage copied from the alert's ratio. It sets the label and the gauge bars and, in the
     * low-battery branch, decides which nTtsModeInt key gets written.
     */
    int batteryLevel;
    Vibrator vibrator;
    Button bar1, bar2, bar3, bar4, bar5;
    private Ringtone ringtone;
    private RingtoneManager ringtoneManager;
    /**
     * Player for the custom or bundled alarm sound. Null means no player is held;
     * releaseAlarmPlayer and the unplug receiver test for null before releasing.
     */
    protected MediaPlayer alarmPlayer = null;
    /**
     * Player for a ringtone URI on the ring stream. It is used when isRingTone is set or, in the
     * low-battery branch, when lbru holds a URI.
     */
    protected MediaPlayer ringtonePlayer = null;
    /**
     * Stays null until startSensorListening runs, so stopSensorListening does nothing for alerts
     * that never turned on pickup detection.
     */
    private SensorManager sensorManager = null;
    private SensorEventListener sensorListener;
    private ImageView motionImage;
    /**
     * Created only in loadBannerAd, which runs from a Runnable posted to the container, so the
     * lifecycle callbacks test it for null.
     */
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Runs on a background thread started by setupAds. The listener passed in ignores the
     * completion result.
     */
    private void initAds() {
        MobileAds.initialize(this, new MobileAdsInitListener(this));
    }

    /**
     * Integrates gyroscope angular speed over time into accumulated angles per axis. It treats an
     * accumulated x rotation of more than three degrees as a pickup, which stops the full-charge
     * alert.
     */
    private class GyroscopeListener implements SensorEventListener {

        /**
         * 각도 임계값 (도 단위)
         */
        private static final double ANGLE_THRESHOLD = 3.0;

        /**
         * Nanosecond time of the previous reading. It starts at 0, and the first-event check below
         * relies on that.
         */
        private double lastTimestamp; // 이전 이벤트 시각
        private double dT;
        /**
         * About 57.2958 degrees per radian.
         */
        private double mRadian2Degree = 180 / Math.PI; // radian을 degree로 변환
        private double mAccX; // x축 누적 각도(라디안)
        private double mAccY; // y축 누적 각도(라디안)
        private double mAccZ; // z축 누적 각도(라디안)

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // 센서처리 값
            double x = event.values[0];
            double y = event.values[1];
            double z = event.values[2];

            // 센서 값을 측정한 시간을 초단위로 환산함
            // 시간 변환 상수(nano초를 초로 변환)
            double NS2S = 1.0f / 1000000000.0f;
            final double timestamp = event.timestamp;
            // NS2S is roughly 1e-9, computed in float and widened to double. Example: readings
            // 200,000,000 ns apart give dT = 0.2 s.
            dT = (timestamp - lastTimestamp) * NS2S; // 이벤트 간 시간 계산
            lastTimestamp = timestamp; // 이벤트 시각 저장
            // lastTimestamp already holds the new time, so dif_T reduces to minus the previous
            // timestamp in seconds. It is zero only on the first event, when that timestamp was
            // still 0. The return skips that event, whose dT would span from time zero to the
            // first reading.
            double dif_T = dT - lastTimestamp * NS2S;
            // 만약 이벤트 간 차이 시간이 0이라면, 이벤트를 종료
            if (dif_T == 0)
                return;
            // 라디안 각도를 누적
            mAccX += (x * dT);
            // Each axis adds rate times dT, in radians. Example: 0.5 rad/s over 0.2 s adds 0.1
            // rad.
            mAccY += (y * dT);
            mAccZ += (z * dT);

            // If parsing fails, angle_x stays 0, which cannot pass the threshold.
            double angle_x = 0;
            try {
                // Rounds the degree value to one decimal. Locale.US keeps a dot separator, which
                // parseDouble accepts. Example: 0.06 rad × 57.2958 = 3.44°, formatted as "3.4",
                // which exceeds 3.0.
                String x_cal = String.format(Locale.US, "%.1f", mAccX * mRadian2Degree);
                angle_x = Double.parseDouble(x_cal);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Only the accumulated x angle is tested, and only in the positive direction, so a
            // tilt to -5° does not trigger.
            if (angle_x > ANGLE_THRESHOLD) {
                // Unregistering first keeps later sensor events from repeating this teardown.
                stopSensorListening();
                // On API 33 and above this clears the alert preferences and broadcasts the
                // stop-music action; on older versions it does nothing.
                resetPlaybackState();

                // From API 33 the method returns here, so the player release and cancelVibration
                // below run only on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    return;
                }else{
                    // The 2 s delayed finish only happens when the alarm or ringtone player is
                    // still live.
                    if (alarmPlayer != null || ringtonePlayer != null) {
                        releaseAlarmPlayer(); // 미디어 플레이어의 자원을 해제
                        releaseRingtonePlayer();
                        restoreVolume();
                        stopMotionAnimation();
                        finishAfterDelay(2000);
                    }

                }

                // On older versions this runs whether or not a player was still live, so every
                // pickup there stops the vibration.
                cancelVibration();
            }
        }
    }

    /**
     * Binds all views and the preferences before handleIntent, because handleIntent writes to the
     * text, bar and music views straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smart_battery_status);
        mainLayout = findViewById(R.id.relLayout1);
        batteryLayout = findViewById(R.id.batteryRelayout);
        batteryIconView = findViewById(R.id.imageView2);
        chargeIconView = findViewById(R.id.imageView9);
        ratioText = findViewById(R.id.ratioTxt);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        playStateText = findViewById(R.id.tv_playState);
        motionImage = findViewById(R.id.imgViewMotion);
        musicText = findViewById(R.id.musicTxt);
        bar1 = findViewById(R.id.bar1);
        bar2 = findViewById(R.id.bar2);
        bar3 = findViewById(R.id.bar3);
        bar4 = findViewById(R.id.bar4);
        bar5 = findViewById(R.id.bar5);
        // The "rendaVel" preferences hold every alert setting read below; handleIntent fetches
        // them again.
        prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        // Starts ad setup before the alert logic. The banner itself loads later, from a posted
        // Runnable.
        setupAds();
        handleIntent(getIntent());
        // Must come after handleIntent, because on API 33 and above it wipes the action, ratio and
        // other keys that handleIntent has just read.
        resetPlaybackState();
    }

    /**
     * A new alert delivered to this running instance goes through the same handling, but without
     * the preference reset that onCreate does afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Each call builds a fresh GyroscopeListener with zeroed angles and keeps it in sensorListener
     * so that stopSensorListening can unregister it. Any failure is printed and the alert
     * continues without pickup detection.
     */
    private void startSensorListening() {
        try{
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            sensorListener = new GyroscopeListener();
            sensorManager.registerListener(sensorListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the alert kind and battery level, updates the screen and starts the matching feedback.
     * An action other than "fulled", "TRICKLE_FULL" or "tts" closes the screen. Any exception that
     * escapes the branches is swallowed, leaving the screen in whatever state it had reached.
     */
    private void handleIntent(Intent intent){
        // Refetched so this method does not depend on onCreate having set prefs.
        prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        try {
            // A null intent closes the screen before anything is shown.
            if (intent == null) {
                finish();
                return;
            }
            // Greater than P means API 29 and above. cancelAll removes all notifications this app
            // has posted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                // 안드로이드 10(API 29) 이상에서 실행
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if(notificationManager != null) {
                    notificationManager.cancelAll(); // 모든 알림 삭제
                }
            }

            // 인텐트에서 작업 정보 가져오기
            String action;
            int ratio;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 이상에서는 SharedPreferences에서 값을 읽어옴
                action = prefs.getString("action", "");
                // Defaults: a missing action becomes "", which matches no branch and finishes the
                // screen, and a missing ratio shows 0%.
                ratio = prefs.getInt("ratio", 0);
            } else {
                // Android 13 미만에서는 인텐트에서 값을 읽어옴
                action = intent.getStringExtra("action");
                // getStringExtra returns null when the extra is absent; the null checks below send
                // that case to finish().
                ratio = intent.getIntExtra("ratio", 0);
            }
            batteryLevel = ratio;
            // Example: ratio 85 shows "85%" and fills all five bars, and 65 fills four.
            ratioText.setText(String.valueOf(batteryLevel) + "%");
            updateBars(batteryLevel); // 배터리게이지 처리

            // Both full-charge action values take the same path.
            if (action != null && (action.equals("fulled") || action.equals("TRICKLE_FULL"))) {
                // Must run before the sound starts, because it sets silentActive and, when sound
                // is allowed, the alarm volume. On API 33 and above it is skipped, so silentActive
                // keeps whatever an earlier call left in the static field.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    checkSilentMode();
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // Calls NotificationHelper.update only when nNotificationMode is on and the
                    // screen is not already closing.
                    if (prefs.getBoolean("nNotificationMode", false) && !isFinishing()) {
                        NotificationHelper.update(getApplicationContext());
                    }
                }

                // Any value other than 0 or 1 takes the sound-and-vibration branch.
                int alarmMode = prefs.getInt("nAlertMode", 0); // 0 : 소리, 1 : 진동, 2 : 둘다
                boolean isPickUp = prefs.getBoolean("nPickupMode", false);

                // 알림 소리나 진동 발생
                if (alarmMode == 0) {
                    // 완충 알람 소리
                    if (isPickUp) {
                        // Pickup detection starts before the sound, so a pickup can cut the alarm
                        // short.
                        startSensorListening();
                    }
                    // On API 33 and above no sound is played here; only the title and the
                    // animation are shown.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        playAlarm();
                    } else {
                        showMusicLayout();
                    }
                } else if (alarmMode == 1) {
                    // Vibration is skipped while quiet hours or Do Not Disturb have set
                    // silentActive.
                    if(!silentActive){
                        int vibrateState = prefs.getInt("nVibrateVal", 0);

                        // 설정된 진동 패턴 실행
                        if (vibrateState == 0) {
                            // Repeat index 0 loops the pattern from its start until
                            // cancelVibration. State 3 is a single vibration of fixed length, and
                            // states outside 0–4 do not vibrate at all.
                            vibrator.vibrate(ChargeConfig.vibratePattern1, 0);
                        } else if (vibrateState == 1) {
                            vibrator.vibrate(ChargeConfig.vibratePattern2, 0);
                        } else if (vibrateState == 2) {
                            vibrator.vibrate(ChargeConfig.vibratePattern3(), 0);
                        } else if(vibrateState == 3) {
                            vibrator.vibrate(ChargeConfig.longVibrateMillis);
                        } else if(vibrateState == 4){
                            vibrator.vibrate(ChargeConfig.vibratePattern5(), 0);
                        }
                    }
                } else {
                    // 둘 다 실행
                    // 완충 알람 소리
                    if (isPickUp) {
                        startSensorListening();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        playAlarm();
                    } else {
                        showMusicLayout();
                    }
                    // Same vibration choice as the vibrate-only branch.
                    if(!silentActive){
                        int vibrateState = prefs.getInt("nVibrateVal", 0);

                        // 설정된 진동 패턴 실행
                        if (vibrateState == 0) {
                            vibrator.vibrate(ChargeConfig.vibratePattern1, 0);
                        } else if (vibrateState == 1) {
                            vibrator.vibrate(ChargeConfig.vibratePattern2, 0);
                        } else if (vibrateState == 2) {
                            vibrator.vibrate(ChargeConfig.vibratePattern3(), 0);
                        } else if(vibrateState == 3) {
                            vibrator.vibrate(ChargeConfig.longVibrateMillis);
                        } else if(vibrateState == 4){
                            vibrator.vibrate(ChargeConfig.vibratePattern5(), 0);
                        }
                    }
                }

                // 충전기 제거 이벤트를 감지하기 위한 리시버 등록
                registerReceiver(powerDisconnectReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
                // 충전기 제거 이벤트 리시버가 등록된 상태인지 저장
                receiverRegistered = true;
            } else if(action != null && action.equals("tts")){
                // Low-battery alert. playStateText gets the message first; below API 33 it is
                // hidden and ttsTextView carries the text instead.
                playStateText.setText(getResources().getString(R.string.content_txt_25));

                int speakingOption = prefs.getInt("lowbMode", 0); // 0: 음성 안내, 그 외: 알림음 재생
                // lowsel of 0 or below picks a message by alert type. A positive value uses the
                // single nClvl level check, and it also decides below whether the screen closes
                // after the sound.
                int TtsOption = prefs.getInt("lowsel", 0);
                TextView ttsTextView = findViewById(R.id.ttsTextView);
                ttsTextView.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    playStateText.setVisibility(View.INVISIBLE);
                }

                // From API 33 the alert ends here with only the message view shown; no speech or
                // sound runs.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    return;
                }

                TtsSpeaker ts = new TtsSpeaker(this); // tts 클래스를 선언해준다.
                // A missing sType leaves type null, and the equals call below then throws into the
                // branch's catch.
                String type = intent.getStringExtra("sType"); // 부족한 배터리가 읽혀지는 타입

                if (speakingOption == 0) {
                    // 음성 안내
                    try{
                        // Each type records the level only at two fixed values, under an
                        // nTtsModeInt key with a fixed suffix. Other levels still get the message.
                        // Example: VERY_LOW at 10 passes "nTtsModeInt2" and 10 to savePreference,
                        // while VERY_LOW at 8 saves nothing.
                        if (TtsOption <= 0) {
                            // 대화형
                            if (type.equals("VERY_VERY_LOW")) {
                                // 텍스트뷰에 메세지 삽입
                                if (batteryLevel == 2) {
                                    int valueIndex = 6;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                } else if (batteryLevel == 5) {
                                    int valueIndex = 5;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                }
                                ts.speak(getResources().getString(R.string.content_txt_26));
                                ttsTextView.setText(getResources().getString(R.string.content_txt_26));
                            } else if (type.equals("VERY_LOW")) {
                                if (batteryLevel == 7) {
                                    int valueIndex = 1;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                } else if (batteryLevel == 10) {
                                    int valueIndex = 2;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                }
                                ts.speak(getResources().getString(R.string.content_txt_26));
                                ttsTextView.setText(getResources().getString(R.string.content_txt_26));
                            } else if (type.equals("LOW")) {
                                if (batteryLevel == 15) {
                                    int valueIndex = 3;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                } else if (batteryLevel == 20) {
                                    int valueIndex = 4;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                }
                                ts.speak(getResources().getString(R.string.content_txt_25));
                                ttsTextView.setText(getResources().getString(R.string.content_txt_25));
                            } else if (type.equals("FIRST_LOW")) {
                                if (batteryLevel == 25) {
                                    int valueIndex = 7;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                } else if (batteryLevel == 30) {
                                    int valueIndex = 8;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                }
                                ts.speak(getResources().getString(R.string.content_txt_25));
                                ttsTextView.setText(getResources().getString(R.string.content_txt_25));
                            }
                        }
                        else{
                            // 주기형
                            int chargingNotiLevel = prefs.getInt("nClvl", 5);
                            // Speaks only when the level equals nClvl (default 5), and then
                            // records it under nct. At any other level nothing is spoken or shown.
                            if(chargingNotiLevel == batteryLevel){
                                savePreference("nct", batteryLevel);
                                // 일단 위의 텍스트뷰 삽입
                                ts.speak(getResources().getString(R.string.content_txt_25));
                                ttsTextView.setText(getResources().getString(R.string.content_txt_25));
                            }
                        }
                    }catch(Exception e){
                        // Any failure, including a null sType, makes TtsSpeaker reinitialize with
                        // the application context. Errors from that call are ignored.
                        try{
                            TtsSpeaker.reinitialize(getApplicationContext());
                        }catch (Exception ex){

                        }
                    }
                }else{
                    // 음성 안내 없이 알림음 재생
                    try{
                        // Same per-type and periodic choices as the speaking branch, but without
                        // speech.
                        if (TtsOption <= 0) {
                            // 대화형
                            if (type.equals("VERY_VERY_LOW")) {
                                // 텍스트뷰에 메세지 삽입
                                if (batteryLevel == 2) {
                                    int valueIndex = 6;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                } else if (batteryLevel == 5) {
                                    int valueIndex = 5;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                }
                                ttsTextView.setText(getResources().getString(R.string.content_txt_26));
                            } else if (type.equals("VERY_LOW")) {
                                if (batteryLevel == 7) {
                                    int valueIndex = 1;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                } else if (batteryLevel == 10) {
                                    int valueIndex = 2;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                }
                                ttsTextView.setText(getResources().getString(R.string.content_txt_26));
                            } else if (type.equals("LOW")) {
                                if (batteryLevel == 15) {
                                    int valueIndex = 3;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                } else if (batteryLevel == 20) {
                                    int valueIndex = 4;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                }
                                ttsTextView.setText(getResources().getString(R.string.content_txt_25));
                            } else if (type.equals("FIRST_LOW")) {
                                if (batteryLevel == 25) {
                                    int valueIndex = 7;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                } else if (batteryLevel == 30) {
                                    int valueIndex = 8;
                                    savePreference("nTtsModeInt" + valueIndex, batteryLevel);
                                }
                                ttsTextView.setText(getResources().getString(R.string.content_txt_25));
                            }
                        }
                        else{
                            // 주기형
                            int chargingNotiLevel = prefs.getInt("nClvl", 5);
                            if(chargingNotiLevel == batteryLevel){
                                savePreference("nct", batteryLevel);
                                // 일단 위의 텍스트뷰 삽입
                                ttsTextView.setText(getResources().getString(R.string.content_txt_25));
                            }
                        }

                        // Starts the playing animation; the completion listeners later switch it
                        // to the stop animation.
                        motionImage.setBackgroundResource(R.drawable.music_motion_list);
                        AnimationDrawable animation = (AnimationDrawable) motionImage.getBackground();
                        animation.start();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            return;
                        }
                        // An empty lbru plays the bundled raw sound. Otherwise lbru is parsed as a
                        // ringtone URI and played on the ring stream.
                        if(TextUtil.isEmpty(prefs.getString("lbru", ""))){
                            // 기존 MediaPlayer 객체가 있다면 해제
                            releaseAlarmPlayer();

                            // MediaPlayer.create returns null when the resource cannot be
                            // prepared, which is why the null checks follow.
                            alarmPlayer = MediaPlayer.create(SmartBatteryStatusActivity.this, R.raw.frog_hongnanpa);
                            if (alarmPlayer != null) {
                                alarmPlayer.start();
                            }

                            if (alarmPlayer != null) {
                                // After the sound ends, the player is released and the animation
                                // stopped. Per-type alerts (lowsel below 1) then close the screen,
                                // while periodic alerts only release resources and leave it open.
                                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        alarmPlayer.release(); // 미디어 플레이어의 자원을 해제
                                        alarmPlayer = null; // null로 초기화
                                        stopMotionAnimation();
                                        if(TtsOption < 1){
                                            stopAndFinish();
                                        }else{
                                            releaseResources();
                                        }
                                    }
                                });
                                // Returning false makes MediaPlayer call the completion listener
                                // after an error, so the release and close still happen.
                                alarmPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        // 재생 중에 오류가 발생했을 때 호출
                                        return false; // 에러를 처리하지 않음
                                    }
                                });
                            }
                        }
                        else{
                            releaseRingtonePlayer();

                            // The Ringtone is used only for its title; the MediaPlayer does the
                            // playing.
                            Uri lbUri = Uri.parse(prefs.getString("lbru", "")); // 실제로 적용된 ringtoneUri 받아오기
                            ringtoneManager = new RingtoneManager(this);
                            ringtone = RingtoneManager.getRingtone(this, lbUri);
                            ringtonePlayer = new MediaPlayer(); // 새 인스턴스 생성
                            ringtonePlayer.setDataSource(this, lbUri);
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                            if (audioManager != null) {
                                // At ring volume 0 the player is never prepared or started, so its
                                // completion listener never fires and the screen stays until it is
                                // closed.
                                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                                    // 벨소리 볼륨이 0일 때

                                } else {
                                    ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING); // 벨소리 스트림 사용
                                    ringtonePlayer.setLooping(false); // 반복 재생 안 함
                                    ringtonePlayer.prepare(); // 미디어 플레이어 준비

                                    // 벨소리 재생
                                    ringtonePlayer.start();
                                }
                            }
                            // The title is shown whether or not the ringtone actually plays.
                            String title = ringtone.getTitle(this); //벨소리타이틀받아오기

                            LinearLayout layout = findViewById(R.id.musicLayout); // musicLayout 레이아웃 가져오기
                            layout.setVisibility(View.VISIBLE); // 가시성을 VISIBLE로 변경
                            musicText.setText(title);

                            // Also stops pickup detection, then closes the screen or keeps it open
                            // by the same lowsel rule as the bundled sound.
                            ringtonePlayer.setOnCompletionListener(mp -> {
                                // 벨소리 재생 완료 후 실행될 동작
                                stopSensorListening();
                                releaseRingtonePlayer();
                                stopMotionAnimation();
                                if(TtsOption < 1){
                                    stopAndFinish();
                                }else{
                                    releaseResources();
                                }
                            });
                        }
                    }catch(Exception e){
                        // Failures while preparing or playing are printed, and the message stays
                        // on screen.
                        e.printStackTrace();
                    }
                }
            }else {
                finish(); // 두 가지 작업 중 어느 것도 아니면 화면을 띄우지 않음
            }
        }catch (Exception e){
        }
    }

    /**
     * Releases and clears the alarm player. Calling it again, or when nothing is held, does
     * nothing, so several stop paths can run it in any order.
     */
    private void releaseAlarmPlayer() {
        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    /**
     * Same contract as releaseAlarmPlayer, for the ringtone player.
     */
    private void releaseRingtonePlayer() {
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Back closes through the full stop path instead of only finishing.
     */
    @Override
    public void onBackPressed() {
        stopAndFinish();
    }

    /**
     * Close-button handler that uses the same stop path as back.
     */
    public void onCloseBtnClicked(View v){
        stopAndFinish();
    }

    /**
     * Reads the global zen_mode setting, and a missing setting leaves 0. checkSilentMode treats
     * any value above 0 as silent.
     */
    private int getZenMode() {
        int zenMode = 0;
        try {
            zenMode = Settings.Global.getInt(getContentResolver(), "zen_mode");
        } catch (Settings.SettingNotFoundException notFound) {
        }
        return zenMode;
    }

    /**
     * Restores the volume, stops vibration and releases both players, then finishes. An exception
     * in any step is printed and skips the remaining steps, finish included.
     */
    private void stopAndFinish() {
        // 모든 작업 중단
        try {
            // 볼륨 복원
            restoreVolume();
            // 진동 중지
            cancelVibration();
            releaseAlarmPlayer(); //미디어 플레이어 정지 및 관련 리소스 회수
            releaseRingtonePlayer();
            finish();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills bar2 from 20, bar3 from 40, bar4 from 60 and bar5 from 80, and clears the bars above
     * the level. Example: 45 fills bar1 to bar3 and clears bar4 and bar5.
     */
    private void updateBars(int level) {
        // 배터리 잔량에 따라 개별 막대 업데이트
        if(level >=80){
            bar5.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            bar4.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            bar3.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            bar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        }
        else if(level >=60){
            bar5.setBackground(null); //color_change
            bar4.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            bar3.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            bar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        }
        else if(level >=40){
            bar5.setBackground(null); //color_change
            bar4.setBackground(null); //color_change
            bar3.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            bar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        }
        else if(level >=20){
            bar5.setBackground(null); //color_change
            bar4.setBackground(null); //color_change
            bar3.setBackground(null); //color_change
            bar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        }
        else if(level >=20){

        }
        else{
            // Below 20 only bar1 stays filled.
            bar5.setBackground(null); //color_change
            bar4.setBackground(null); //color_change
            bar3.setBackground(null); //color_change
            bar2.setBackground(null); //color_change
        }
        // Runs after every branch, so even 0% shows one bar.
        bar1.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
    }

    /**
     * The task runs on the Timer's own thread, not the main thread. nIsAlarm is cleared before the
     * screen closes. Each call creates a new Timer, cancelled once its task has run.
     */
    private void finishAfterDelay(int delayMillis) {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                clearAlarmFlag();
                finish(); // 액티비티 종료
            }
        };
        timer.schedule(task, delayMillis);
    }

    // 저장된 볼륨으로 되돌리기
    private void restoreVolume() {
        try{
            // A null audioManager means no alarm volume was applied, so nothing is restored.
            // Clearing it afterwards makes repeated calls do nothing and lets the next
            // setAlarmVolume save a fresh value.
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                audioManager = null;
            }
        }catch (Exception e){
        }
    }

    /**
     * setPackage limits delivery to receivers in this app's package.
     */
    private void sendStopMusicBroadcast() {
        Intent stopMusicIntent = new Intent("galtetia.smartPowermanagement.STOP_MUSIC");
        stopMusicIntent.setPackage(getPackageName());
        sendBroadcast(stopMusicIntent);
    }

    // 알람 상태 초기화
    private void clearAlarmFlag() {
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("nIsAlarm", false);
        // commit writes synchronously, so the flag is stored before finish runs.
        editor.commit();
    }

    // 노래 상자 보여주기
    private void showMusicLayout() {
        LinearLayout layout = findViewById(R.id.musicLayout); // musicLayout 레이아웃 가져오기
        layout.setVisibility(View.VISIBLE); // 가시성을 VISIBLE로 변경
        // getRingtoneTitle falls back to a default string when the saved file is gone.
        musicText.setText(getRingtoneTitle());
        motionImage.setBackgroundResource(R.drawable.music_motion_list);
        AnimationDrawable animation = (AnimationDrawable) motionImage.getBackground();
        animation.start();
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. Example:
     * 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize(FrameLayout fl) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = fl.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (widthPixels == 0) {
            widthPixels = outMetrics.widthPixels;
        }

        // density is pixels per dp, and the int cast drops the fraction.
        float density = outMetrics.density;
        int adWidth = (int)(widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // 동작 중단
    private void stopMotionAnimation() {
        try {
            // Swaps in the stop animation list. A view or cast failure is printed and ignored.
            motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
            AnimationDrawable animation = (AnimationDrawable) motionImage.getBackground();
            animation.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tears down in this order: ad, then the preference reset and stop broadcast on API 33 and
     * above, players, receiver, sensor, volume and vibration, and finally super.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        resetPlaybackState();
        releaseAlarmPlayer();
        releaseRingtonePlayer();

        // 충분한 시간 (예: 2초 후) 후에 한 번 더 자원 해제 시도
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread here, so this second release runs
                // there two seconds after the activity is gone.
                releaseAlarmPlayer();
                releaseRingtonePlayer();
            }
        }, 2000);

        // 충전기 제거 이벤트 리시버가 등록된 상태인 경우에만 해제
        if (receiverRegistered) {
            unregisterReceiver(powerDisconnectReceiver);
        }

        // 필요한 다른 리소스 해제 작업 수행
        stopSensorListening();
        restoreVolume();
        cancelVibration(); // 진동 중지
        super.onDestroy();

    }

    /**
     * Pauses the banner with the screen; it is null until the banner has been built.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Resumes the banner with the screen; it is null until the banner has been built.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Decides silentActive from the quiet-hours window (nStartTime and nEndTime in H:MM, defaults
     * 23:00 and 08:00) and the system Do Not Disturb state. Example: start 1380 is later than end
     * 480, so 02:30 (150) counts as silent and 12:00 (720) does not.
     */
    private void checkSilentMode() {
        SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
        boolean isSilentMode = pref.getBoolean("nSilentMode", false);
        if (isSilentMode) {
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            // Minutes since midnight: 14:05 becomes 845.
            int currentTime = currentHour * 60 + currentMinute;
            String nStartTime = pref.getString("nStartTime", "23:00");
            String nEndTime = pref.getString("nEndTime", "08:00");
            String[] hm_s = nStartTime.split(":");
            String[] hm_e = nEndTime.split(":");
            // A value without a colon or with non-digits throws here. handleIntent's catch then
            // swallows it, and the rest of the full-charge branch is skipped.
            int start_time = Integer.parseInt(hm_s[0]) * 60 + Integer.parseInt(hm_s[1]);
            int end_time = Integer.parseInt(hm_e[0]) * 60 + Integer.parseInt(hm_e[1]);

            // 새벽을 걸친 시간 계산(예: 23시부터 8시까지)
            if (start_time > end_time) {
                if ((start_time <= currentTime && currentTime <= 24 * 60) || (currentTime <= end_time)) {
                    silentActive = true;
                } else {
                    silentActive = false;
                }
            } else if (start_time < end_time) {
                // Same-day window with inclusive bounds: with 09:00–17:00, 17:00 itself is silent.
                if (start_time <= currentTime && currentTime <= end_time) {
                    silentActive = true;
                } else {
                    silentActive = false;
                }
            } else {
                // Equal start and end times never silence by schedule.
                silentActive = false;
            }
        }else{
            silentActive = false;
        }
        // Do Not Disturb silences regardless of the schedule or nSilentMode.
        if(getZenMode() > 0){
            silentActive = true;
        }
        // The alarm volume is set only when sound is allowed.
        if(!silentActive) {
            setAlarmVolume();
        }
    }

    /**
     * The current music volume must be saved before nVolume (default 5) replaces it. Otherwise
     * restoreVolume could not put it back. A second alert before that restore keeps the volume
     * saved by the first.
     */
    private void setAlarmVolume() {
        try {
            // audioManager also marks a volume that has been saved and not yet restored.
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // 현재 재생 볼륨 저장
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // 완충알림 재생 볼륨 설정
            // 사용자가 정한 볼륨 가져오기
            SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
            // nVolume is used directly as the music stream volume index.
            int nvolume = pref.getInt("nVolume", 5);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nvolume, AudioManager.FLAG_PLAY_SOUND);
        }catch (Exception e){
        }
    }

    /**
     * Stops sound, vibration and the volume change like stopAndFinish, but keeps the screen open.
     * Errors are ignored.
     */
    private void releaseResources(){
        try{
            restoreVolume();
            cancelVibration();
            releaseAlarmPlayer(); //미디어 플레이어 정지 및 관련 리소스 회수
            releaseRingtonePlayer();
        }catch (Exception e){
        }
    }

    /**
     * Cancels only when the device reports a vibrator. Any error is ignored.
     */
    public void cancelVibration(){
        try{
            if(vibrator.hasVibrator()){
                vibrator.cancel(); //지속적인 진동을 중지
            }
        }catch (Exception e){

        }
    }

    /**
     * Does nothing when pickup detection never started.
     */
    private void stopSensorListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    Uri alarmUri = null;
    /**
     * Static, so its value is shared by all instances and outlives them. Only checkSilentMode
     * writes it.
     */
    private static boolean silentActive;
    /**
     * Set once the disconnect receiver is registered, so onDestroy unregisters only a receiver
     * that exists.
     */
    boolean receiverRegistered = false;
    /**
     * Music volume from before the alert. It is meaningful only while audioManager is non-null.
     */
    private int savedVolume = 0;
    /**
     * Non-null from setAlarmVolume until restoreVolume.
     */
    private AudioManager audioManager = null;
    private BroadcastReceiver powerDisconnectReceiver = new BroadcastReceiver() { // 충전기 제거 이벤트 감지하여 알림 음 멈춤
        Intent intent;
        @Override
        public void onReceive(Context context, Intent intent) {
            // 충전기 제거 이벤트 발생 시 호출되는 메서드
            // 완충 알림음과 진동 멈추기
            this.intent = intent;
            if (intent != null){
                String action = intent.getAction();

                // On unplugging, releases both players, restores the volume and stops vibration
                // and animation. The screen and the pickup listener keep running.
                if(action !=  null && action.equals(Intent.ACTION_POWER_DISCONNECTED)){
                    // 충전기 제거 이벤트 처리 로직
                    if (alarmPlayer != null) {
                        alarmPlayer.release();
                        alarmPlayer = null;
                    }

                    if (ringtonePlayer != null) {
                        ringtonePlayer.release(); // 미디어 플레이어의 자원을 해제
                        ringtonePlayer = null; // null로 초기화
                    }

                    restoreVolume();
                    // 진동 중지
                    cancelVibration();
                    // 동작 애니메이션 정지
                    stopMotionAnimation();
                }
            }
        }
    };

    /**
     * Starts GMA initialization on its own thread so that onCreate does not wait for it.
     */
    public void setupAds() {
        // GMA SDK 초기화 (별도 스레드)
        new Thread(() -> initAds()).start();

        // 배너 컨테이너 및 광고 로드
        adContainer = findViewById(R.id.ad_view_container);
        // Posting runs loadBannerAd later on the UI thread, by which time the container may
        // already have a measured width for getAdSize.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    /**
     * Clears the alert keys so that a later launch on API 33 and above does not read an old action
     * or ratio. commit writes synchronously.
     */
    private void resetPreferences(){
        SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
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
     * Acts only on API 33 and above, where the alert data is read from preferences.
     */
    private void resetPlaybackState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stopMotionAnimation();
            resetPreferences();  // SharedPreferences 초기화
            sendStopMusicBroadcast();  // 브로드캐스트 전송
        }
    }

    private String getRingtoneTitle() {
        // 기본 타이틀 문자열 설정
        String tiTle = getResources().getString(R.string.content_txt_50);

        // 설정 데이터 가져오기
        SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);

        try {
            // 설정된 알람 파일 경로 가져오기
            String savedAlarmFile = "content://media" + pref.getString("asp", "");
            Uri uri = Uri.parse(savedAlarmFile);

            if (MediaUriUtil.exists(getApplicationContext(), uri)) {
                tiTle = pref.getString("asn", "");
            }
        } catch (Exception e) {
        }
        return tiTle;
    }

    /**
     * The AdView is built with the application context. removeAllViews keeps a single banner if
     * this runs again, and the size is taken from the container after the view is added.
     */
    private void loadBannerAd() {
        // 배너 뷰 생성
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id)); // 배너 광고 단위 ID 설정

        // 기존 배너 제거 및 새 배너 추가
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // 광고 크기 설정 및 광고 요청
        AdSize adSize = getAdSize(adContainer);
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Chooses what to play for a full charge. In silent mode it plays nothing. With isRingTone off
     * it plays the saved media file or the bundled sound, and with it on it plays the saved
     * ringtone URI. Any uncaught failure ends the method quietly.
     */
    private void playAlarm() {
        try{
            releaseAlarmPlayer(); //메세지 출력전 미디어 플레이어 정지 및 리소스 회수
            String audioPath = prefs.getString("asp", "");
            if(!TextUtil.isEmpty(audioPath)){
                // alarmUri keeps its earlier value when asp is empty. The checks below also test
                // audioPath, so that case falls to the bundled sound.
                alarmUri = Uri.parse("content://media" + audioPath);
            }
            // In silent mode only the title is shown, with the stop animation, and no player is
            // started.
            if(silentActive){
                if(!prefs.getBoolean("isRingTone", false)){
                    showMusicLayout();
                    stopMotionAnimation();
                }else{
                    stopMotionAnimation();
                    // 벨소리 제목 표시
                    LinearLayout layout = findViewById(R.id.musicLayout); // musicLayout 레이아웃 가져오기
                    layout.setVisibility(View.VISIBLE); // 가시성을 VISIBLE로 변경
                    Uri ringtoneUri = Uri.parse(prefs.getString("ringToneUri", ""));
                    ringtoneManager = new RingtoneManager(this);
                    ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                    String title = ringtone.getTitle(this);
                    musicText.setText(title);
                }
                return;
            }

            if(!prefs.getBoolean("isRingTone", false)){
                // A saved file that no longer exists falls back to the bundled sound.
                if (!TextUtil.isEmpty(audioPath) && MediaUriUtil.exists(getApplicationContext(), alarmUri)) {
                    // 미디어 플레이어 설정
                    alarmPlayer = new MediaPlayer();
                    alarmPlayer.setDataSource(this, alarmUri);
                    // prepare is synchronous, so start can follow at once.
                    alarmPlayer.prepare();
                } else {
                    alarmPlayer = MediaPlayer.create(SmartBatteryStatusActivity.this, R.raw.frog_hongnanpa);
                }
                // create may return null, and then start is skipped.
                if(alarmPlayer != null){
                    if (!alarmPlayer.isPlaying()) {
                        alarmPlayer.start();
                    }
                }
                //음악재생 완료되면 자동으로 멈추고 리소스를 회수
                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // For a custom file without nIsRepeat, the player is released and the
                        // screen closes only when nBatteryLevel is below 100. With nIsRepeat the
                        // same player restarts.
                        if (!TextUtil.isEmpty(audioPath) && MediaUriUtil.exists(getApplicationContext(), alarmUri)) {
                            if(!prefs.getBoolean("nIsRepeat", false)){
                                // 반복 X 설정
                                stopSensorListening();
                                alarmPlayer.release(); // 미디어 플레이어를 재생중지 및 자원 반환
                                alarmPlayer = null;
                                stopMotionAnimation();
                                SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
                                int batteryFilter = pref.getInt("nBatteryLevel", 100);
                                if(batteryFilter < 100) {
                                    stopAndFinish();
                                }
                            }else{ //반복 재생 설정
                                if (mediaPlayer != null) {
                                    mediaPlayer.start();
                                }
                            }
                        } else {
                            if(!TextUtil.isEmpty(audioPath) && MediaUriUtil.exists(getApplicationContext(), alarmUri)){
                                if(!prefs.getBoolean("nIsRepeat", false)){
                                    // 반복 X 설정
                                    stopSensorListening();
                                    alarmPlayer.release(); // 미디어 플레이어를 재생중지 및 자원 반환
                                    alarmPlayer = null;
                                    stopMotionAnimation();
                                    SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
                                    int batteryFilter = pref.getInt("nBatteryLevel", 100);
                                    if(batteryFilter < 100) {
                                        stopAndFinish();
                                    }
                                }else{ //반복 재생 설정
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }
                                }
                            }else{
                                // 기본음 재생 완료 시
                                int batteryFilter = prefs.getInt("nBatteryLevel", 100);
                                // The bundled sound repeats without end unless nBatteryLevel is
                                // below 100. Example: the default 100 keeps it looping until the
                                // user closes the screen or another stop path releases the player.
                                if(batteryFilter < 100) {
                                    stopAndFinish();
                                }else{
                                    //무한 반복
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }
                                }
                            }
                        }
                    }
                });

                alarmPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // 플레이어에서 오류가 발생한 경우에 대한 처리; true keeps the completion
                        // listener from running on the released player.
                        alarmPlayer.release(); // 미디어 플레이어를 재생중지 및 자원 반환
                        alarmPlayer = null;
                        return true;
                    }
                });
                //노래 상자 보이게 하기
                showMusicLayout();
            }else{
                // Ringtone branch: plays the ringToneUri preference on the ring stream.
                try {
                    releaseRingtonePlayer();
                    Uri ringtoneUri = Uri.parse(prefs.getString("ringToneUri", "")); // 실제로 적용된 ringtoneUri 받아오기
                    ringtoneManager = new RingtoneManager(this);
                    ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                    ringtonePlayer = new MediaPlayer(); // 새 인스턴스 생성
                    ringtonePlayer.setDataSource(this, ringtoneUri);
                    // This local shadows the audioManager field, so it has no effect on
                    // restoreVolume.
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    // At ring volume 0 nothing plays and the completion listener never fires, yet
                    // the title and the animation still appear.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                        // 벨소리 볼륨이 0일 때

                    } else {
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING); // 벨소리 스트림 사용
                        // Looping is off; nIsRepeat is applied instead by restarting in the
                        // completion listener.
                        ringtonePlayer.setLooping(false); // 반복 재생 안 함
                        ringtonePlayer.prepare(); // 미디어 플레이어 준비

                        // 벨소리 재생
                        ringtonePlayer.start();
                    }

                    String title = ringtone.getTitle(this); //벨소리타이틀받아오기

                    // 벨소리 제목 표시
                    LinearLayout layout = findViewById(R.id.musicLayout); // musicLayout 레이아웃 가져오기
                    layout.setVisibility(View.VISIBLE); // 가시성을 VISIBLE로 변경
                    musicText.setText(title);
                    motionImage.setBackgroundResource(R.drawable.music_motion_list);
                    AnimationDrawable animation = (AnimationDrawable) motionImage.getBackground();
                    animation.start();

                    // With nIsRepeat the ringtone restarts. Otherwise pickup detection stops, the
                    // player is released and the screen closes only if nBatteryLevel is below 100.
                    ringtonePlayer.setOnCompletionListener(mp -> {
                        // 벨소리 재생 완료 후 실행될 동작
                        if(prefs.getBoolean("nIsRepeat", false)){//반복 재생 설정
                            if (mp != null) {
                                mp.start();
                            }
                        }else{
                            stopSensorListening();
                            releaseRingtonePlayer();
                            stopMotionAnimation();
                            SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
                            int batteryFilter = pref.getInt("nBatteryLevel", 100);
                            if(batteryFilter < 100) {
                                stopAndFinish();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception ex){
        }
    }
}
