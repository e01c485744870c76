/*
 * Lets the user pick an alert mode, a vibration pattern and a battery warning threshold, and keeps
 * each choice in the "rendaVel" preferences. onCreate binds the views, sets the threshold bar's
 * range to 0–100, loads the saved values and only then attaches listeners, so restoring the screen
 * neither rewrites preferences nor starts a vibration. Radio choices are stored as the checked
 * button's child index and read back with getChildAt, so the stored numbers follow the order of
 * children in the layout. Choosing a vibration option plays it as a preview, each preview path
 * cancels the previous one first, and onDestroy cancels whatever is still running.
 */
package galtetia.smartPowermanagement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import common.BaseActivity;

import app.rendavel.ChargeConfig;

public class SoundVibrateActivity extends BaseActivity {
    // 사운드설정화면
    private Vibrator vibrator;

    RadioGroup alertModeGroup;
    RadioGroup vibrateGroup;
    RelativeLayout alertModeLayout;
    SeekBar batteryLevelSeekBar;
    TextView batteryLevelText;

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Restores the three saved settings into the views, so it must run after onCreate has bound
     * them. A saved index has to be a valid child position of its group, because the button
     * returned by getChildAt is used directly.
     */
    public void loadSettings() {
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);

        // 경고모드키기
        int alertMode = prefs.getInt("nAlertMode", 0);
        RadioButton alertModeRadioBtn = (RadioButton) alertModeGroup.getChildAt(alertMode);
        alertModeRadioBtn.setChecked(true);
        // A saved index of 0 leaves the extra layout at the visibility the layout file gives it;
        // any other saved mode shows it.
        if (alertMode > 0) {
            alertModeLayout.setVisibility(View.VISIBLE);
        }

        int vibrateValue = prefs.getInt("nVibrateVal", 0);
        // Uses the same child-index scheme as the alert mode, read from "nVibrateVal" with 0 as
        // the default.
        RadioButton alertModeRadioBtn2 = (RadioButton) vibrateGroup.getChildAt(vibrateValue);
        alertModeRadioBtn2.setChecked(true);

        // 배터리 임계값
        int batteryLvlVal = prefs.getInt("nBatteryLevel", 100);// 0~100%,배터리경고 설정 구간값,조작가능
        // With no saved value the bar starts at 100 and the label reads "100%".
        batteryLevelSeekBar.setProgress(batteryLvlVal);
        batteryLevelText.setText(String.valueOf(batteryLvlVal) + '%');
    }

    /**
     * Writes with commit, which finishes the write before returning, unlike the apply calls in
     * VoiceActivity.
     */
    public void saveAlertMode(int alertMode) {
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nAlertMode", alertMode);
        editor.commit();
    }

    public void saveVibrateValue(int val) {
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nVibrateVal", val);
        editor.commit();
    }

    /**
     * Stops any running vibration, including a pattern started with vibrate(pattern, 0), which
     * otherwise loops with no end.
     */
    public void cancelVibration() {
        vibrator.cancel();
    }

    /**
     * The back key and the on-screen back button both end the screen with RESULT_OK, so the caller
     * sees the same result either way.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    public void onBtnBackClicked(View view)
    {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_sound);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); // 진동 서비스

        alertModeGroup = (RadioGroup) findViewById(R.id.radioGroup); // 경고모드 라디오그룹
        vibrateGroup = (RadioGroup) findViewById(R.id.radioGroup2); // 진동모드 라디오그룹
        alertModeLayout = (RelativeLayout) findViewById(R.id.relativeLayout6); // 경고진동 레이아웃
        batteryLevelSeekBar = (SeekBar) findViewById(R.id.batteryLvlSeekBar); // 배터리 경고단계 시크바
        batteryLevelText = (TextView) findViewById(R.id.textView58); // 배터리경고단계 텍스트

        // The range is set before loadSettings so the saved threshold is placed on a 0–100 scale.
        batteryLevelSeekBar.setMax(100);
        loadSettings(); // 배터리 경고단계 설정

        //// 배터리 경고임계값 시크바 변경 이벤트 처리
        batteryLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                batteryLevelText.setText(String.valueOf(i) + '%');
                // Every change, whether dragged or set through setProgress by the +/- buttons,
                // passes the new threshold and a false "nIsAlarm" to the inherited savePreference.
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

        /// 알림모드 라디오그룹 클릭
        alertModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                // The stored value is the checked button's position among the group's children,
                // not its view id; the switch below uses the id only to choose visibility.
                RadioButton button = (RadioButton) radioGroup.findViewById(selectedId);
                int selectedValue = radioGroup.indexOfChild(button);
                saveAlertMode(selectedValue);

                // radioBtn1 and radioButton4 show the extra layout and radioButton3 hides it; each
                // case also stops any preview vibration left over from the other group.
                switch (selectedId) {
                    case R.id.radioBtn1:
                        alertModeLayout.setVisibility(View.VISIBLE);
                        cancelVibration();
                        break;
                    case R.id.radioButton3:
                        alertModeLayout.setVisibility(View.GONE);
                        cancelVibration();
                        break;
                    case R.id.radioButton4:
                        alertModeLayout.setVisibility(View.VISIBLE);
                        cancelVibration();
                        break;
                }
            }
        });

        /// 진동 주기 라디오 그룹 클릭
        vibrateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                RadioButton button = (RadioButton) radioGroup.findViewById(selectedId);
                int selectedValue = radioGroup.indexOfChild(button);
                saveVibrateValue(selectedValue);


                switch (selectedId) {
                    case R.id.radioButton: {
                        // Cancelling first keeps two previews from overlapping; repeat index 0
                        // loops the pattern from its start until it is cancelled.
                        cancelVibration();
                        vibrator.vibrate(ChargeConfig.vibratePattern1, 0);
                        break;
                    }
                    case R.id.radioButton2: {
                        cancelVibration();
                        vibrator.vibrate(ChargeConfig.vibratePattern2, 0);
                        break;
                    }
                    case R.id.radioButton5: {
                        cancelVibration();
                        vibrator.vibrate(ChargeConfig.vibratePattern3(), 0);
                        break;
                    }
                    case R.id.radioButton6: { // 1회 진동
                        cancelVibration();
                        // Unlike the other options, this one plays a single vibration of a fixed
                        // length and does not loop, so it ends on its own.
                        vibrator.vibrate(ChargeConfig.longVibrateMillis);
                        break;
                    }
                    case R.id.radioButton7: {
                        cancelVibration();
                        vibrator.vibrate(ChargeConfig.vibratePattern5(), 0);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Steps the threshold down by one and stops at 0. setProgress fires the listener only when the
     * value changes: from 50, both the listener and the explicit writes below store 49, while at 0
     * the value stays 0 and only the explicit writes run.
     */
    public void onMinusBtnClicked(View v) {
        int nProgress = batteryLevelSeekBar.getProgress();
        if (--nProgress < 0) {
            nProgress = 0;
        }

        batteryLevelSeekBar.setProgress(nProgress);
        batteryLevelText.setText(String.valueOf(nProgress) + '%');
        savePreference("nBatteryLevel", nProgress);

        savePreference("nIsAlarm", false);
    }

    /**
     * Mirrors onMinusBtnClicked, stepping up and stopping at 100; at 100 the bar does not change,
     * so only the explicit writes below store 100.
     */
    public void onPlusBtnClicked(View v) {
        int nProgress = batteryLevelSeekBar.getProgress();
        if (++nProgress > 100) {
            nProgress = 100;
        }

        batteryLevelSeekBar.setProgress(nProgress);
        batteryLevelText.setText(String.valueOf(nProgress) + '%');
        savePreference("nBatteryLevel", nProgress);

        savePreference("nIsAlarm", false);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before teardown keeps a looping preview from running on after the screen
        // closes.
        cancelVibration();
        super.onDestroy();
    }
}
