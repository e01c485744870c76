/*
 * Full-screen alert for a bad battery health value passed in the batteryhs extra, shown with two
 * fading bars. Below API 33, onCreate checks quiet hours and the caution setting in the rendaVel
 * preferences. It then either plays a siren or vibrates and schedules stopAlert after a fixed
 * time, or posts a notification and closes at once. From API 33 on it only clears the stored alert
 * state and broadcasts a stop-music action through cleanupAlert. The volume changed for the siren
 * is saved in origVol and restored by stopAlert and onDestroy.
 */
package galtetia.smartPowermanagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import common.BaseActivity;

import app.rendavel.ChargeConfig;

// Alert shown for battery health problems (overheat, over voltage, cold)
public class BatteryCautionAlertActivity extends BaseActivity {
    /**
     * Static, so every instance shares it; checkSilentMode sets it and onCreate reads it.
     */
    private static boolean silentModeActive = false;
    protected MediaPlayer mPlayer = null;
    private AudioManager amanager = null;
    private int origVol = 0; // Original sound level
    ImageView blueImageView, redImageView;//Animation bar
    TextView messageText;
    Vibrator vv;

    /**
     * Acts only on API 33 and above, both at creation and in onDestroy.
     */
    private void cleanupAlert() {
        if (Build.VERSION.SDK_INT >= 33) {
            resetAlertPreferences();
            stopMusic();
        }
    }

    private void resetAlertPreferences() {
        final SharedPreferences sp = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        // Resets every key of the stored alert state to its empty value; commit writes
        // synchronously, before the stop broadcast that follows in cleanupAlert.
        final SharedPreferences.Editor edit = sp.edit();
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
     * The red bar starts its fade `delay` ms after the blue one; the Timer's task hands the
     * animation to the UI thread.
     */
    private void scheduleRedImageAnimation(final int delay) {
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A one-shot Timer owns a thread; cancelling it inside the task lets that thread
                // end once the task returns.
                timer.cancel();
                // Views must be touched on the UI thread, so the animation is posted there.
                runOnUiThread(() -> startFadeAnimation(redImageView));
            }
        };
        timer.schedule(task, delay);
    }

    private void startFadeAnimation(final ImageView imageView) {
        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        imageView.setAnimation(fadeIn);
    }

    private void stopAlert() {
        // Restores the volume, stops vibration and frees the player before closing; onDestroy
        // repeats the volume and vibration steps.
        restoreVolume();
        cancelVibration();

        if (mPlayer != null) {
            mPlayer.release();
            // Nulling the field keeps a second stopAlert call from releasing the same player
            // again.
            mPlayer = null;
        }

        finish();
    }

    private void scheduleStopAlert(final int delay) {
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // Handed to the UI thread, and skipped once back has already closed the alert.
                runOnUiThread(() -> {
                    if (!isFinishing()) stopAlert();
                });
            }
        };
        timer.schedule(task, delay);
    }

    private void restoreVolume() {
        // Only setAlertVolume sets amanager, so when quiet hours skipped the volume change,
        // nothing is restored.
        if (amanager != null) {
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC, origVol, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    private void stopMusic() {
        final Intent stopIntent = new Intent("galtetia.smartPowermanagement.STOP_MUSIC");
        // setPackage limits the broadcast to receivers in this app.
        stopIntent.setPackage(getPackageName());
        sendBroadcast(stopIntent);
    }

    // Check silent mode for alert sound
    private void checkSilentMode() {
        final SharedPreferences sp = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        final boolean silentModeEnabled = sp.getBoolean("nSilentMode", false);

        if (silentModeEnabled) {
            final Calendar now = Calendar.getInstance();
            // Times are compared as minutes since midnight, so 23:00 is 1380 and 08:00 is 480.
            final int currentMinutes = 60 * now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE);
            final String[] startParts = sp.getString("nStartTime", "23:00").split(":");
            final String[] endParts = sp.getString("nEndTime", "08:00").split(":");

            final int startMinutes = (Integer.parseInt(startParts[0]) * 60) + Integer.parseInt(startParts[1]);
            final int endMinutes = (Integer.parseInt(endParts[0]) * 60) + Integer.parseInt(endParts[1]);

            // A start after the end wraps past midnight. With 1380 and 480, 23:20 (1400) and 05:00
            // (300) are silent but 12:00 (720) is not. Equal start and end match neither branch,
            // so quiet hours never apply.
            if (startMinutes > endMinutes) {
                if ((startMinutes <= currentMinutes && currentMinutes <= 24 * 60) || currentMinutes <= endMinutes) {
                    silentModeActive = true;
                    return;
                }
            } else if (startMinutes < endMinutes) {
                if (startMinutes <= currentMinutes && currentMinutes <= endMinutes) {
                    silentModeActive = true;
                    return;
                }
            }
        }

        // Outside quiet hours the alert volume is applied now, before any sound plays.
        silentModeActive = false;
        setAlertVolume();
    }

    private void setAlertVolume() {
        final SharedPreferences sp = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saves the current music volume so restoreVolume can put it back.
        origVol = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);

        final int volume = sp.getInt("nVolume", 5);

        amanager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    public void cancelVibration() {
        vv.cancel();
    }

    @Override public void onBackPressed() {
        stopAlert();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_caution_view);

        messageText = (TextView) findViewById(R.id.contextTxt);
        blueImageView = (ImageView) findViewById(R.id.blueImage);
        redImageView = (ImageView) findViewById(R.id.redImage);

        startFadeAnimation(blueImageView);
        scheduleRedImageAnimation(500);

        // vv must be set before any path that reaches cancelVibration, including onDestroy.
        vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Intent intent = getIntent();

        if(Build.VERSION.SDK_INT < 33) {
            checkSilentMode();
        }

        // Defaults to 0 when the extra is missing. A value other than the three health codes
        // leaves the layout's text unchanged.
        final int nHealth = intent.getIntExtra("batteryhs", 0);

        if (nHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) { //3
            messageText.setText(getResources().getString(R.string.content_txt_64));
        } else if (nHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) { //5
            messageText.setText(getResources().getString(R.string.content_txt_65));
        } else if (nHealth == BatteryManager.BATTERY_HEALTH_COLD) { //7
            messageText.setText(getResources().getString(R.string.content_txt_66));
        }

        if (Build.VERSION.SDK_INT < 33) {
            final SharedPreferences sp = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
            // CautionSettingActivity stores the checked radio index here; 0 sends a notification
            // instead of sound or vibration.
            final int nAlert = sp.getInt("nBatteryStatusCautionAlert", 0);

            if (!silentModeActive && nAlert > 0) {
                int duration;

                final int nAlertMode = sp.getInt("nAlertMode", 0);
                // Alert mode
                // 0: siren sound, otherwise vibration

                if (nAlertMode == 0) {
                    try {
                        mPlayer = MediaPlayer.create(this, R.raw.koreanpolicesiren);
                        // Plays once. A failure to create or start the player is ignored, and the
                        // stop timer is still scheduled.
                        mPlayer.setLooping(false);
                        mPlayer.start();
                    } catch (Exception e) {}
                    duration = 9000;
                } else {
                    final long[] vibratePattern = ChargeConfig.vibratePattern3();
                    // Repeat index 0 loops the whole pattern until cancelVibration, so the
                    // scheduled stop is what ends it.
                    vv.vibrate(vibratePattern, 0); // Vibrate indefinitely with the pattern
                    duration = 7000;
                }

                // Siren alerts last 9000 ms and vibration alerts 7000 ms before stopAlert closes
                // the screen.
                scheduleStopAlert(duration);
            } else {
                // During quiet hours or with the caution alert off, the health value is reported
                // as a notification and the screen closes.
                common.NotificationHelper.notifyBatteryHealth(this.getApplicationContext(), nHealth);
                finish();
            }
        } else {
            cleanupAlert();
        }
    }

    @Override public void onDestroy() {
        // Teardown runs even when neither the timer nor back closed the alert; restoreVolume does
        // nothing if the volume was never changed.
        cleanupAlert();
        restoreVolume();
        cancelVibration();
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
        final Handler mCountDown = new Handler();
        mCountDown.postDelayed(new Runnable() {
            public void run() {
            }
        }, 500);
    }

    @Override public void onResume() {
        super.onResume();
    }
}
