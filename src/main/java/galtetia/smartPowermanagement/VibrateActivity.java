/*
 * loadSettings copies the stored alert mode, vibration choice and battery level into the two radio
 * groups and the seek bar before any listener is attached, so loading neither saves nor vibrates.
 * Each radio choice is then stored as the position of the checked button within its group, which
 * is the same position loadSettings later passes to getChildAt. Picking a vibration starts it, and
 * a looping pattern keeps going until another pick or onDestroy cancels it. The banner ad is
 * loaded in onCreate and is paused, resumed and destroyed along with the activity.
 */
package galtetia.smartPowermanagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import common.BaseActivity;
import app.rendavel.ChargeConfig;

/**
 * Edits the alert mode, vibration pattern and nBatteryLevel settings in the "rendaVel" preferences,
 * and vibrates with a pattern as soon as it is picked.
 */
public class VibrateActivity extends BaseActivity {

    private AdView adView;

    /**
     * Shown on load when the alert mode index is above 0; after that, only picking radioButton3
     * hides it.
     */
    RelativeLayout intensityLayout;

    RadioGroup alertModeGroup;
    RadioGroup vibrateGroup;

    SeekBar batterySeekBar;
    TextView batteryText;
    /**
     * Obtained in onCreate, and cancelled on every new pick and in onDestroy.
     */
    private Vibrator vibrator;

    private void returnToSettings() {
        this.finish();
        Intent intent = new Intent(this.getApplicationContext(), SettingActivity.class);
        this.startActivity(intent);
    }

    public void loadSettings() {
        SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
        int nAlertMode = pref.getInt("nAlertMode", 0);

        // nAlertMode is a child position, as written by saveAlertMode from indexOfChild, not a
        // view id.
        RadioButton radioButton2 = (RadioButton) alertModeGroup.getChildAt(nAlertMode);
        radioButton2.setChecked(true);

        // Mode 0 leaves intensityLayout with the visibility the layout gives it.
        if(nAlertMode > 0) {
            intensityLayout.setVisibility(View.VISIBLE);
        }

        int nVibrateVal = pref.getInt("nVibrateVal", 0);
        RadioButton radioBrate = (RadioButton) vibrateGroup.getChildAt(nVibrateVal);
        radioBrate.setChecked(true);

        // An unset level defaults to 100, the top of the seek bar range set in onCreate.
        int nAlertBatteryLevel = pref.getInt("nBatteryLevel", 100);
        batterySeekBar.setProgress(nAlertBatteryLevel);
        batteryText.setText(String.valueOf(nAlertBatteryLevel) + "%");
    }

    public void saveAlertMode(int nAlertMode) {
        SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("nAlertMode", nAlertMode);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    public void cancelVibration(){
        // Stops any pattern started with a repeat index, which would otherwise keep going.
        vibrator.cancel();
    }

    public void saveVibrateValue(int nVibrateVal) {
        SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("nVibrateVal", nVibrateVal);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        returnToSettings();
    }

    public void onBtnBackClicked(View v) {
        returnToSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrate_pattern);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        alertModeGroup = (RadioGroup)findViewById(R.id.radioGroup);
        vibrateGroup = (RadioGroup)findViewById(R.id.radioGroup2);

        intensityLayout = (RelativeLayout)findViewById(R.id.relativeLayout6);

        batterySeekBar = (SeekBar) findViewById(R.id.batteryLvlSeekBar);
        batteryText = (TextView) findViewById(R.id.textView58);
        // Set before loadSettings calls setProgress, so the stored level is shown within 0 to 100.
        batterySeekBar.setMax(100);

        loadSettings();

        batterySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                batteryText.setText(String.valueOf(progress) + "%");
                // Runs for user drags and also for setProgress calls from the minus and plus
                // buttons.
                savePreference("nBatteryLevel", seekBar.getProgress());
                savePreference("nIsAlarm", false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        alertModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // The position is stored rather than checkedId, so loadSettings can select the
                // same button with getChildAt.
                int nAlertMode = group.indexOfChild(radioButton);

                saveAlertMode(nAlertMode);

                // Every mode stops a running vibration; only radioButton3 hides the intensity
                // settings.
                switch(checkedId){
                    case R.id.radioBtn1:
                        cancelVibration();
                        intensityLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radioButton3:
                        cancelVibration();
                        intensityLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radioButton4:
                        cancelVibration();
                        intensityLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        vibrateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                int nRealIdx = group.indexOfChild(radioButton);

                saveVibrateValue(nRealIdx);

                switch(checkedId){
                    case R.id.radioButton:
                        cancelVibration();
                        // Repeat index 0 makes the pattern loop from its first entry until cancel
                        // is called.
                        vibrator.vibrate(ChargeConfig.vibratePattern1, 0);
                        break;
                    case R.id.radioButton2:
                        cancelVibration();
                        vibrator.vibrate(ChargeConfig.vibratePattern2, 0);
                        break;
                    case R.id.radioButton5:
                        cancelVibration();
                        vibrator.vibrate(ChargeConfig.vibratePattern3(), 0);
                        break;
                    case R.id.radioButton6:
                        cancelVibration();
                        // A single vibration of longVibrateMillis, with no repeat.
                        vibrator.vibrate(ChargeConfig.longVibrateMillis);
                        break;
                    case R.id.radioButton7:
                        cancelVibration();
                        vibrator.vibrate(ChargeConfig.vibratePattern5(), 0);
                        break;
                }
            }
        });

        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));

        // Load ad
        adView = (AdView) findViewById(R.id.adview_alarm);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // Cancelled here so that a looping pattern does not keep running after the screen is gone.
        cancelVibration();
        super.onDestroy();
    }

    public void onMinusBtnClicked(View v) {
        int nLevelIn100 = batterySeekBar.getProgress();
        nLevelIn100 = nLevelIn100 - 1;

        // Lower bound of 0: progress 0 minus 1 gives -1, which becomes 0.
        if(nLevelIn100 < 0){
            nLevelIn100 = 0;
        }

        // When the value changes, this also fires the seek bar listener, which saves the same two
        // values that are saved below.
        batterySeekBar.setProgress(nLevelIn100);

        batteryText.setText(String.valueOf(nLevelIn100) + "%");
        savePreference("nBatteryLevel", nLevelIn100);
        savePreference("nIsAlarm", false);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The ad is paused before super.onPause, and in onResume it is resumed after
            // super.onResume.
            adView.pause();
        }
        super.onPause();
    }

    public void onPlusBtnClicked(View v) {
        int nLevelIn100 = batterySeekBar.getProgress();
        nLevelIn100 = nLevelIn100 + 1;

        // Upper bound of 100, matching the setMax call in onCreate.
        if(nLevelIn100 > 100){
            nLevelIn100 = 100;
        }

        batterySeekBar.setProgress(nLevelIn100);

        batteryText.setText(String.valueOf(nLevelIn100) + "%");
        savePreference("nBatteryLevel", nLevelIn100);
        savePreference("nIsAlarm", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }
}
