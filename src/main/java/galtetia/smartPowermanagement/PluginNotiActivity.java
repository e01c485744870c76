/*
 * Battery alert screen. onCreate loads a banner ad whatever the lock state, shows the "ratio"
 * extra as a percentage and, for action "start", redraws the five battery bars and vibrates for
 * 100 ms. On Android P and later it also cancels every notification this app has posted three
 * seconds after start. It plays no sound and has no timed finish. The user closes it with back or
 * the close button, and onDestroy writes back the saved volume and cancels vibration; every
 * preference read uses the "rendaVel" file.
 */
package galtetia.smartPowermanagement;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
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

public class PluginNotiActivity extends BaseActivity {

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
    private AudioManager audioManager = null;
    private int savedVolume = 0;
    Vibrator vibrator;
    KeyguardManager keyguardManager;

    // Clears the bars above the battery level and animates the bar for the level
    private void updateBars(int param) {
        // The layout fade runs for every value and load failures are ignored, so bar updates still
        // happen.
        try {
            Animation anim0 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mainLayout.setAnimation(anim0);
        } catch (Exception e) {
        }
        // For 45, bars 5 and 4 lose their background and bar 3 animates. For 100 no bar is
        // touched. Values of 80 to 99 animate bar 5 and clear nothing.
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


    private void startBarAnimation(Button button) {

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        button.setAnimation(anim);
    }

    /**
     * Exceptions from finish are caught and printed, so closing never crashes the screen.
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
     * Only acts from Android M on. Without policy access it opens the access settings screen; with
     * access it sets the ringer to silent.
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
        // Request code 2019 retries silenceRinger. Other request codes are ignored.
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

    private void restoreVolume() {

        try {
            if (audioManager != null) {
                // "isRingTone" picks the stream: music when false, ring when true. A failure falls
                // back to silenceRinger.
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

    /**
     * Swallows any exception, including one from a null vibrator, so onDestroy continues.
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
        try {
            MobileAds.initialize(this.getApplicationContext(), getString(R.string.banner_ad_unit_id));
            adView = (AdView) findViewById(R.id.adView_plugin);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_noti);
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Runs before the views are bound. Any failure inside initAds is swallowed, so the rest of
        // onCreate still runs.
        initAds();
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
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getStringExtra("action");
                // A missing "ratio" shows 0%, and for "start" only bar 1 animates.
                int ratio = intent.getIntExtra("ratio", 0);
                ratioText.setText(String.valueOf(ratio) + "%");
                // Only action "start" draws bars, vibrates and schedules the notification
                // clearing. Anything else just shows the number.
                if (action != null && action.equals("start")) {
                    updateBars(ratio);
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (v != null) {
                        v.vibrate(100);
                    }
                    // Android P (API 28) and later only: after 3000 ms a Timer background thread
                    // cancels all notifications this app has posted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                            }
                        }, 3000);
                    }

                }
            } else {
                // Without an intent the screen finishes straight away.
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Volume is written back first, then vibration is cancelled, both before super.onDestroy.
        restoreVolume();
        stopVibration();
        super.onDestroy();
    }

}
