/*
 * Full-screen battery alert that appears over the lock screen. onCreate reads the "ratio" and
 * "action" extras and shows the ratio as a percentage. For action "start" it also redraws the five
 * battery bars, vibrates for 100 ms and runs playAlertSound 500 ms later. playAlertSound in turn
 * schedules finish 7000 ms later, so the alert closes itself unless back or the close button ends
 * it first. A banner ad loads only when the keyguard checks in onCreate pass. onDestroy drops the
 * pending sound, writes back the saved volume and cancels vibration.
 */
package galtetia.smartPowermanagement;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import common.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PluginActivity extends BaseActivity {
    RelativeLayout mainLayout;
    RelativeLayout batteryLayout;
    TextView ratioText;
    ImageView topImage;
    ImageView bottomImage;
    SharedPreferences prefs;
    Button batteryBar1;
    Button batteryBar2;
    Button batteryBar3;
    Button batteryBar4;
    Button batteryBar5;
    private AdView adView;
    /**
     * restoreVolume reads this field and does nothing while it is null. savedVolume is the level
     * it writes back.
     */
    private AudioManager audioManager = null;
    private int savedVolume = 0;
    Vibrator vibrator;
    /**
     * Created during construction, so it posts to the main thread. Keeping it in a field lets
     * onDestroy remove the delayed sound.
     */
    private final Handler handler = new Handler();


    /**
     * finish is called from a java.util.Timer background thread after ms milliseconds. The Timer
     * is not stored, so nothing here cancels it.
     */
    private void scheduleFinish(int ms) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        }, ms);
    }

    private void startBarAnimation(Button button) {

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        button.setAnimation(anim);
    }

    // Clears the bars above the battery level and animates the bar for the level
    private void updateBars(int param) {
        // The whole layout fades in for every value, 100 included. A failure to load that
        // animation is ignored.
        try {
            Animation anim0 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mainLayout.setAnimation(anim0);
        } catch (Exception e) {
        }
        // Worked cases: 100 returns with no bar changed; 85 animates bar 5; 65 clears bar 5's
        // background and animates bar 4; 10 clears bars 5 to 2 and animates bar 1. Values above
        // 100 fall into the >= 80 case and negatives into the last one.
        if (param == 100) {
            return;
        } else if (param >= 80) {
            startBarAnimation(batteryBar5);
        } else if (param >= 60) {
            batteryBar5.setBackground(null);
            startBarAnimation(batteryBar4);
        } else if (param >= 40) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            startBarAnimation(batteryBar3);
        } else if (param >= 20) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
            startBarAnimation(batteryBar2);
        } else if (param < 20) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
            batteryBar2.setBackground(null);
            startBarAnimation(batteryBar1);
        }
    }


    /**
     * Any exception from finish is caught and printed, so back and the close button cannot crash
     * the alert.
     */
    private void close() {
        try {
            finish();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * From Android M on, without notification-policy access this only opens the system screen
     * where that access is granted. With access it switches the ringer to silent. Below M neither
     * branch runs and nothing changes.
     */
    private void silenceRinger() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {

                Intent intent0 = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent0);

            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  notificationManager != null &&
                    notificationManager.isNotificationPolicyAccessGranted()) {

                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return with request code 2019, silenceRinger is tried again. Any other request code
        // is ignored.
        switch (requestCode) {
            case 2019:
                silenceRinger();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    public void onCloseBtnClicked(View view) {
        close();
    }

    /**
     * Writes savedVolume to the music stream, or to the ring stream when "isRingTone" is true. If
     * that call throws, silenceRinger is tried instead.
     */
    private void restoreVolume() {

        try {
            if (audioManager != null) {

                if (!getSharedPreferences("rendaVel", MODE_PRIVATE).getBoolean("isRingTone", false)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_PLAY_SOUND);

                }
            }
        } catch (Exception e) {
            silenceRinger();
        }
    }

    private void playAlertSound() {

        // Sound is skipped when "nSndCnn" is true, but the self-finish below is scheduled either
        // way.
        boolean isNoSnd = prefs.getBoolean("nSndCnn", false);

        if (!isNoSnd) {
            try {
                // A null default notification URI means no sound and no vibration. If no Ringtone
                // can be built for the URI, the default ringtone URI is tried instead.
                Uri getSnd2 = RingtoneManager.getActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                if (getSnd2 != null) {
                    Ringtone r = RingtoneManager.getRingtone(this.getApplicationContext(), getSnd2);
                    if (r == null) {
                        r = RingtoneManager.getRingtone(this.getApplicationContext(), Settings.System.DEFAULT_RINGTONE_URI);
                    }

                    r.play();
                }


            } catch (Exception e2) {
                // Any exception while looking up or playing the sound falls back to a 110 ms
                // vibration.
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(110);
                }
            }

        }
        // 7200 - 200 = 7000 ms. Counting the 500 ms delay before this method runs, the activity
        // finishes about 7.5 s after onCreate.
        scheduleFinish(7200 - 200);

    }
    /**
     * Exceptions, including those from a null vibrator, are swallowed so onDestroy still reaches
     * super.onDestroy.
     */
    public void stopVibration() {
        try {
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception e) {
        }

    }

    public void initAds() {
        try {MobileAds.initialize(this.getApplicationContext(), getString(R.string.banner_ad_unit_id));
            adView = (AdView) findViewById(R.id.adView_plugin);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception e2) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // On API 22 and later the ad loads when either isDeviceLocked or isKeyguardLocked is
        // false. Earlier versions check only isKeyguardLocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (!keyguardManager.isDeviceLocked() || !keyguardManager.isKeyguardLocked()) {
                initAds();
            }
        } else {
            if (!keyguardManager.isKeyguardLocked()) {
                initAds();
            }

        }

        // The same bits are passed as both value and mask, so only these three flags change: show
        // over the lock screen, dismiss a non-secure keyguard, and turn the screen on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mainLayout = (RelativeLayout) findViewById(R.id.relLayout1);
        batteryLayout = (RelativeLayout) findViewById(R.id.batteryRelayout);
        topImage = (ImageView) findViewById(R.id.imageView2);
        bottomImage = (ImageView) findViewById(R.id.imageView9);
        batteryBar1 = (Button) findViewById(R.id.bar1);
        batteryBar2 = (Button) findViewById(R.id.bar2);
        batteryBar3 = (Button) findViewById(R.id.bar3);
        batteryBar4 = (Button) findViewById(R.id.bar4);
        batteryBar5 = (Button) findViewById(R.id.bar5);
        ratioText = (TextView) findViewById(R.id.ratioTxt);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);

        // Any exception while reading extras or drawing is swallowed, leaving the screen as laid
        // out.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getStringExtra("action");
                // A missing "ratio" shows 0%. For "start", 0 clears bars 5 to 2 and animates bar
                // 1.
                int ratio = intent.getIntExtra("ratio", 0);
                ratioText.setText(String.valueOf(ratio) + "%");

                // Any other action, or none, only shows the number: no bars, vibration, sound or
                // timed finish.
                if (action != null && action.equals("start")) {
                    updateBars(ratio);
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (v != null) {
                        v.vibrate(100);
                    }
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            playAlertSound();
                        }
                    }, 500);
                }
            } else {
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // A sound still pending is dropped; volume and vibration are reset before super.onDestroy.
        handler.removeCallbacksAndMessages(null);
        restoreVolume();
        stopVibration();
        super.onDestroy();
    }

}
