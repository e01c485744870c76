/*
 * Full-screen battery temperature alert shown over the lock screen. It displays the temperature
 * passed in the intent and animates a caution icon and a motion image. Below Android 13 it plays a
 * siren once unless the current time is inside the saved silent window; in that case it posts a
 * notification through NotificationHelper and finishes instead. While the siren plays, the music
 * stream volume is set to the saved level and the earlier level is put back when the screen ends.
 * On Android 13 and later it plays nothing, shows the stop animation, clears the alarm preferences
 * and broadcasts a stop-music intent, and it does the same again in onDestroy.
 */
package galtetia.smartPowermanagement;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import common.NotificationHelper;
import common.BaseActivity;

public class SmartBatteryTemperatureActivity extends BaseActivity {
    ImageView cautionImage;
    ImageView motionImage;
    TextView temperatureText;
    protected MediaPlayer alarmPlayer = null;
    private AudioManager audioManager = null;
    /**
     * Static, so the value is shared by all instances; below Android 13, checkSilentMode
     * overwrites it in onCreate before it is read.
     */
    private static boolean silentMode = false;
    /**
     * Music-stream volume from before the alarm, written by setAlarmVolume and put back by
     * restoreVolume.
     */
    private int savedVolume = 0;

    /**
     * onBackPressed 설정
     *
     * @return void
     * @param none
     */
    @Override
    public void onBackPressed() {
        exitAlarm();
    }

    // Android 13 이상에서 알람 정지 브로드캐스트 전송
    private void stopAlarmIfNeeded() {
        // Below API 33 this does nothing.
        if (Build.VERSION.SDK_INT >= 33) {
            startMotionAnimation();
            clearAlarmPrefs();

            Intent stopIntent = new Intent("galtetia.smartPowermanagement.STOP_MUSIC");
            // setPackage limits the broadcast to receivers in this app.
            stopIntent.setPackage(getPackageName());
            sendBroadcast(stopIntent);
        }
    }

    private void clearAlarmPrefs() {
        android.content.SharedPreferences pref = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor edit = pref.edit();

        // Resets every alarm-related key to false, an empty string or 0; commit writes them
        // synchronously.
        edit.putBoolean("nIsAlarm", false);
        edit.putString("action", "");
        edit.putString("sType", "");
        edit.putInt("ratio", 0);
        edit.putBoolean("isFastCharging", false);
        edit.putString("Temperature", "");
        edit.putString("TemperatureMsg", "");

        edit.commit();
    }

    /**
     * 깜빡임 애미메이션 함수
     *
     * @param img ImageView 설정
     * @return void
     */
    private void startFadeAnimation(ImageView img) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        img.setAnimation(animation);
    }

    /**
     * 창닫기
     *
     * @param none
     * @return void
     */
    private void exitAlarm() {
        // The volume is put back before the player is released and the activity finishes.
        restoreVolume();
        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }
        finish();
    }

    /**
     * 볼륨 복원
     *
     * @param none
     * @return void
     */
    private void restoreVolume() {
        // audioManager is set only in setAlarmVolume. After a silent-window start nothing is
        // changed and nothing is restored. It is cleared once restored, so this acts only once.
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
            audioManager = null;
        }
    }

    /**
     * 정지 모션 애니메이션 시작
     *
     * @param none
     * @return void
     */
    private void startMotionAnimation() {
        try {
            motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
            AnimationDrawable motionDrawable = (AnimationDrawable) motionImage.getBackground();
            motionDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 무음 시간대 확인
     *
     * @param none
     * @return void
     */

    private void checkSilentMode() {
        android.content.SharedPreferences pref = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        boolean isSilentMode = pref.getBoolean("nSilentMode", false);
        if(isSilentMode) {
            Calendar currentTime = Calendar.getInstance();
            int nowHour = currentTime.get(Calendar.HOUR_OF_DAY);
            int nowMinute = currentTime.get(Calendar.MINUTE);
            // Minutes since midnight; for example, 23:30 gives 1410.
            int currentTimeValue = nowHour*60+nowMinute;

            String startTime = pref.getString("nStartTime", "23:00");
            String endTime = pref.getString("nEndTime", "08:00");
            String[] startTimeValues = startTime.split(":");
            String[] endTimeValues = endTime.split(":");
            // Stored times must be in "H:mm" or "HH:mm" form; the defaults are 23:00 (1380) and
            // 08:00 (480).
            int startTimeValue = Integer.parseInt(startTimeValues[0])*60+Integer.parseInt(startTimeValues[1]);
            int endTimeValue = Integer.parseInt(endTimeValues[0])*60+Integer.parseInt(endTimeValues[1]);

            // The window crosses midnight: with 1380 to 480, 23:30 (1410) and 07:00 (420) are
            // silent and 12:00 (720) is not. currentTimeValue is at most 1439, so the 1440 bound
            // always holds.
            if(startTimeValue > endTimeValue) {
                if((startTimeValue <= currentTimeValue && currentTimeValue <= 1440) || (currentTimeValue <= endTimeValue)) {
                    silentMode = true;
                } else {
                    silentMode = false;
                    setAlarmVolume();
                }
            } else if(startTimeValue < endTimeValue) {
                // Same-day window, inclusive at both ends; for example, with 13:00 to 15:00, 15:00
                // is silent and 15:01 is not.
                if (startTimeValue <= currentTimeValue && currentTimeValue <= endTimeValue) {
                    silentMode = true;
                } else {
                    silentMode = false;
                    setAlarmVolume();
                }
            } else {
                // Equal start and end times mean the window is never silent.
                silentMode = false;
                setAlarmVolume();
            }
        } else {
            silentMode = false;
            setAlarmVolume();
        }
    }

    private void setAlarmVolume() {
        // The AudioManager and current level are saved before the volume is changed; restoreVolume
        // needs both.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        android.content.SharedPreferences pref = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        // The saved level, 9 by default, is applied as an absolute index on the music stream.
        int maxVolume = pref.getInt("nVolume", 9);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Activity 종료
     *
     * @return void
     * @param none
     */
    public void onBtnExitClicked(View view) {
        exitAlarm();
    }

    /**
     * activity light mode 설정
     *
     * @return void
     * @param savedInstanceState boundle 객체
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_temperature);

        // 잠금 화면 위에 표시하고 화면 켜기
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        temperatureText = (TextView) findViewById(R.id.b_temp_text);
        cautionImage = findViewById(R.id.noti_caution);
        startFadeAnimation(cautionImage);

        motionImage = (ImageView) findViewById(R.id.imgViewMotion);
        motionImage.setBackgroundResource(R.drawable.music_motion_list);
        AnimationDrawable motionDrawable = (AnimationDrawable) motionImage.getBackground();
        motionDrawable.start();

        Intent extras = getIntent();
        String temperatureValue = "";

        // From Android 10 (API above 28), all of this app's notifications are cleared when the
        // alert opens.
        if (Build.VERSION.SDK_INT > 28) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }

        if (extras != null) {
            // The "Temperature" extra is shown as given; the same string is passed to the
            // silent-mode notification.
            temperatureValue = extras.getStringExtra("Temperature");
            temperatureText.setText(temperatureValue);
        }

        // The silent-window check and the volume change happen only below API 33.
        if (Build.VERSION.SDK_INT < 33) {
            checkSilentMode();
        }

        if (Build.VERSION.SDK_INT < 33) {
            if (!silentMode) {
                alarmPlayer = MediaPlayer.create(this, R.raw.koreanpolicesiren);
                // The siren plays once; when it ends, the player is released and the motion image
                // switches to the stop animation.
                alarmPlayer.setLooping(false);
                alarmPlayer.start();
                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        alarmPlayer.stop();//이미스톱
                        alarmPlayer.release();
                        alarmPlayer = null;
                        startMotionAnimation();
                    }
                });
            } else {
                // Inside the silent window, a notification carries the temperature and the screen
                // closes with no sound.
                NotificationHelper.notifyTemperature(getApplicationContext(), temperatureValue);
                finish();
            }
        }
        // Runs on every path, but does work only on API 33 and later.
        stopAlarmIfNeeded();
    }

    @Override
    protected void onDestroy() {
        // The raised volume is put back however the screen ends, not only by the exit button.
        restoreVolume();
        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }

        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }
        // On API 33 and later the alarm preferences are cleared and the stop broadcast is sent
        // again during teardown.
        stopAlarmIfNeeded();

        Handler handler = new Handler();
        // Two seconds later, the player is released if the field holds one at that time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(alarmPlayer != null) {
                    alarmPlayer.release();
                    alarmPlayer = null;
                }
            }
        }, 2000);

        super.onDestroy();
    }
}
