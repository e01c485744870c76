/*
 * Configures spoken and ringtone alerts for low-battery events and stores every choice in the
 * "rendaVel" preferences. onCreate binds the views, assigns the prefs field, caps the custom level
 * bar at 60 and calls loadSettings before attaching listeners, so the restored state is shown
 * without being written back. One radio group switches between the four fixed-level checkbox rows
 * and a custom level bar, and another between spoken alerts and a ringtone; both save the checked
 * child's index. The ringtone button opens the system picker with request code 777, and
 * onActivityResult stores the picked URI under "lbru" and rebuilds the ringtone summary from that
 * same key.
 */
package galtetia.smartPowermanagement;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import common.BaseActivity;
import common.TextUtil;

public class VoiceActivity extends BaseActivity {
    // 보이스 설정화면

    CheckBox ttsLowBatteryCheck;
    CheckBox ttsVeryLowCheck;
    CheckBox ttsVeryVeryLowCheck;
    CheckBox ttsFirstBatteryCheck;
    TextView lowBatteryText;
    TextView veryLowText;
    TextView veryVeryLowText;
    TextView firstBatteryText;

    TextView ringtoneNameText;
    TextView levelText;

    Button lowButton;
    RadioGroup lowModeGroup; // 알림모드 그룹
    RadioGroup lowSelectionGroup; // 시스템임계값 선택
    LinearLayout ringtoneLayout; // 벨소리 선택 레이아웃
    LinearLayout ringtoneLayout2;
    LinearLayout firstBatteryLayout;
    LinearLayout lowBatteryLayout;
    LinearLayout veryLowLayout;
    LinearLayout veryVeryLowLayout;
    LinearLayout customGaugeLayout;
    SeekBar clvlSeekBar;
    /**
     * Assigned in onCreate before loadSettings runs; getRingtoneSummary, openRingtonePicker and
     * onActivityResult read it, so none of them may run before that assignment.
     */
    SharedPreferences prefs;

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Stores the custom level and writes 0 to "nct" in the same apply, so every level change comes
     * with that reset. It is called from the bar's listener and from the +/- buttons.
     */
    public void saveLevel(int val) {

        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nClvl", val);// clvl
        editor.putInt("nct", 0);
        editor.apply();
    }

    /**
     * Saves the checkbox state under its own key. When checked it also sets the row's text from a
     * string resource; when unchecked it leaves the text as it is. The next three methods follow
     * the same pattern, each with its own key and text view.
     */
    private void setTtsLowBattery(boolean bChecked) {
        // 배터리 부족시 음성안내 설정
        boolean bRet = false;

        if (bChecked) {
            lowBatteryText.setText(getResources().getString(R.string.content_txt_30));
            bRet = true;
        }
        savePreference("nTTSModeLowBattery", bRet);
    }

    private void setTtsVeryLowBattery(boolean bChecked) {
        // 배터리 매우부족시 음성안내 설정
        boolean bRet = false;

        if (bChecked) {
            veryLowText.setText(getResources().getString(R.string.content_txt_32));
            bRet = true;
        }
        savePreference("nTTSModeVeryLowBattery", bRet);
    }

    private void setTtsVeryVeryLowBattery(boolean bChecked) {
        // 매우 매우 부족시 음성안내 설정
        boolean bRet = false;

        if (bChecked) {
            veryVeryLowText.setText(getResources().getString(R.string.cont_txt_8));
            bRet = true;
        }
        savePreference("nTTSModeVeryVeryLowBattery", bRet);
    }

    private void setTtsFirstBattery(boolean bChecked) {
        // 처음 충전 연결될때
        boolean bRet = false;

        if (bChecked) {
            firstBatteryText.setText(getResources().getString(R.string.cont_txt_30_1));
            bRet = true;
        }
        savePreference("nTTSModeFirstBattery", bRet);
    }

    /**
     * Builds the two-line label shown for the ringtone: a fixed resource heading, then either the
     * default name when "lbru" is empty or the title Android reports for the stored URI. Any
     * exception, including a null Ringtone for a URI that cannot be resolved, yields an empty
     * string, so the label goes blank instead of propagating the error.
     */
    private String getRingtoneSummary() {

        try {
            if (TextUtil.isEmpty(prefs.getString("lbru", ""))) { return getResources().getString(R.string.content_txt_49) + '\n' + "Default music(frog)"; }

            Uri ringtoneUri = Uri.parse(prefs.getString("lbru", ""));
            android.media.RingtoneManager ringtoneManager = new android.media.RingtoneManager(this);
            android.media.Ringtone myRingtone = ringtoneManager.getRingtone(this, ringtoneUri);
            return getResources().getString(R.string.content_txt_49) + '\n' + myRingtone.getTitle(this);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens the system ringtone picker preselected on the stored URI, with the silent entry hidden
     * and the default entry shown. Request code 777 ties the result to onActivityResult. If
     * starting the picker throws, for example when no activity handles the picker action, a guide
     * dialog shows the reason for two seconds instead.
     */
    private void openRingtonePicker() {
        try {
            Uri uri = Uri.parse(prefs.getString("lbru", ""));
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.cont_22));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
            startActivityForResult(intent, 777);
        } catch (Exception error) {
            showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.cont_24), 2000);
        }
    }

    /**
     * Shows a title-less dialog with the given text and closes it after time milliseconds. Nothing
     * is shown once the activity is finishing, and any exception while building the dialog is
     * swallowed, so a failure only means no dialog appears.
     */
    public void showGuideDialog(String title, String message, final int time) {
        // 가이드 대화상자 알림
        try {
            if (!isFinishing()) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 없애기
                dialog.setContentView(R.layout.dialog_smart_guide);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView timeNotice = (TextView) dialog.findViewById(R.id.txtContent);
                TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                dialogTitle.setText(title);
                timeNotice.setText(message);
                dialog.show();
                // A one-shot Timer runs the dismissal on its own thread, and cancelling it inside
                // run lets that thread end after the single task. The dismissal is skipped if the
                // activity is finishing or the dialog is already closed.
                final java.util.Timer t = new java.util.Timer();
                t.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        t.cancel();
                        // time 밀리초 뒤에 대화상자 닫기
                        if (!isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } // TimerTask 를 상속받은 익명클래스로 run()오버라이딩
                }, time);
            } // end if
        } catch (Exception e) {

        }
    }

    /**
     * Restores all saved choices into the views. Listeners are attached only afterwards, so
     * checking boxes and radio buttons here calls neither the setTts methods nor the save methods.
     * The checkboxes default to unchecked, the custom level to 5 and both radio groups to their
     * first child.
     */
    public void loadSettings() {
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);

        boolean bTTS = prefs.getBoolean("nTTSModeLowBattery", false);
        ttsLowBatteryCheck.setChecked(bTTS);

        bTTS = prefs.getBoolean("nTTSModeVeryLowBattery", false);
        ttsVeryLowCheck.setChecked(bTTS);

        bTTS = prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);
        ttsVeryVeryLowCheck.setChecked(bTTS);

        bTTS = prefs.getBoolean("nTTSModeFirstBattery", false);
        ttsFirstBatteryCheck.setChecked(bTTS);

        int lowbSelection = prefs.getInt("lowsel", 0);
        // The saved index must be a valid child position, because the button from getChildAt is
        // used without a null check. Index 0 keeps the layout file's visibility; any other index
        // switches to the custom level layout.
        RadioButton lbRadioButton = (RadioButton) lowSelectionGroup.getChildAt(lowbSelection);
        lbRadioButton.setChecked(true);

        if (lowbSelection > 0) {
            firstBatteryLayout.setVisibility(View.GONE);
            lowBatteryLayout.setVisibility(View.GONE);
            veryLowLayout.setVisibility(View.GONE);
            veryVeryLowLayout.setVisibility(View.GONE);
            customGaugeLayout.setVisibility(View.VISIBLE);
        }

        // With no saved value the bar shows 5, and the label is the cont_35 format filled with
        // "5%".
        int cVal = prefs.getInt("nClvl", 5);
        clvlSeekBar.setProgress(cVal);
        levelText.setText(String.format(getResources().getString(R.string.cont_35), String.valueOf(cVal) + '%'));

        int lowbMode = prefs.getInt("lowbMode", 0);
        // Index 0 leaves both ringtone layouts at their layout-file visibility; any other saved
        // mode shows them.
        RadioButton modeRadioBtn = (RadioButton) lowModeGroup.getChildAt(lowbMode);
        modeRadioBtn.setChecked(true);
        if (lowbMode > 0) {
            ringtoneLayout.setVisibility(View.VISIBLE);
            ringtoneLayout2.setVisibility(View.VISIBLE);
        }

        // Depends on the prefs field, which onCreate assigns before calling this method.
        ringtoneNameText.setText(getRingtoneSummary());
    }

    public void saveLowMode(int lowbMode) { // 알림모드 저장
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lowbMode", lowbMode);
        editor.apply();
    }

    /**
     * Saves the checked index of the fixed/custom group and, like saveLevel, writes 0 to "nct".
     */
    public void saveLowSelection(int lowSelection) { // 시스템임계값 선택
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lowsel", lowSelection);
        editor.putInt("nct", 0);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled. A missing intent or a null picked URI leaves
        // "lbru" and the label unchanged; otherwise the URI string is committed synchronously
        // before the label is rebuilt from it.
        if (requestCode == 777) {
            if (data != null) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (uri != null) {
                    String path = uri.toString();
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("lbru", path);
                    prefsEditor.commit();
                    ringtoneNameText.setText(getRingtoneSummary());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    public void onBtnBackClicked(View view) {
        finishWithResult();
        setResult(RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_voice_setting);

        // 음성설정
        ttsLowBatteryCheck = (CheckBox) findViewById(R.id.checkBox3); // 배터리 부족시 음성안내 체크박스
        ttsVeryLowCheck = (CheckBox) findViewById(R.id.checkBox5); // 배터리 매우부족시 음성안내 체크박스
        ttsVeryVeryLowCheck = (CheckBox) findViewById(R.id.checkBox6); // 배터리 매우매우 부족시 음성안내 체크박스
        ttsFirstBatteryCheck = (CheckBox) findViewById(R.id.checkBox4); // 처음 충전될때 체크박스
        lowBatteryText = findViewById(R.id.textView15); // 배터리 부족 텍스트
        veryLowText = findViewById(R.id.textView19); // 배터리 매우 부족 텍스트
        veryVeryLowText = findViewById(R.id.textView20); // 배터리 매우매우 부족 텍스트
        firstBatteryText = findViewById(R.id.txtview30); // 처음 충전 텍스트

        ringtoneLayout = findViewById(R.id.nsLayout); // 벨소리 선택 레이아웃
        ringtoneLayout2 = findViewById(R.id.nsLayout2); // 벨소리 선택 관련 레이아웃
        lowModeGroup = (RadioGroup) findViewById(R.id.radioGrouplb); // 알림모드 그룹
        lowSelectionGroup = (RadioGroup) findViewById(R.id.radioGroups); // 시스템 임계값 선택
        firstBatteryLayout = (LinearLayout) findViewById(R.id.linefirstLayout); // 처음 충전
        lowBatteryLayout = (LinearLayout) findViewById(R.id.linLayout0); // 배터리 부족
        veryLowLayout = (LinearLayout) findViewById(R.id.linLayout3); // 배터리 매우부족
        clvlSeekBar = (SeekBar) findViewById(R.id.seekBar2); // 설정
        levelText = (TextView) findViewById(R.id.textView4); // 설정
        veryVeryLowLayout = (LinearLayout) findViewById(R.id.linLayout4); // 배터리 매우매우부족
        customGaugeLayout = (LinearLayout) findViewById(R.id.gageLayout); // 사용자설정임계값 레이아웃
        ringtoneNameText = (TextView) findViewById(R.id.ringtoneName); // 선택된 벨소리 이름

        lowButton = (Button) findViewById(R.id.lowbtn);
        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRingtonePicker();
            }
        });

        prefs = getSharedPreferences("rendaVel", MODE_PRIVATE); // SharedPreferences getter
        // The cap is set before loadSettings, so a saved level above 60 is shown as 60 rather than
        // on the default scale.
        clvlSeekBar.setMax(60);
        // Loaded before the listeners are attached, so showing the saved level does not save it
        // again and reset "nct".
        loadSettings(); // 설정값 로딩
        clvlSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every change, whether dragged or set by the +/- buttons, refreshes the label and
                // saves the level, which also resets "nct".
                levelText.setText(String.format(getResources().getString(R.string.cont_35), String.valueOf(seekBar.getProgress()) + "%"));
                saveLevel(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        /****************************************************************************************************/
        //// 부족시, 매우부족시, 매우매우부족시, 처음충전시 음성안내 체크 상태 변경 시
        ttsLowBatteryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTtsLowBattery(isChecked);
            }
        });

        ttsVeryLowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTtsVeryLowBattery(isChecked);
            }
        });

        ttsVeryVeryLowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTtsVeryVeryLowBattery(isChecked);
            }
        });

        ttsFirstBatteryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTtsFirstBattery(isChecked);
            }
        });

        //// 시스템임계값 라디오 그룹
        lowSelectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                RadioButton button = (RadioButton) radioGroup.findViewById(selectedId);
                // The saved value is the checked button's position among the group's children; the
                // switch uses the view id only to swap layouts, with rbbas showing the four
                // fixed-level rows and hiding the custom bar, and rbcust doing the reverse.
                int selectedValue = radioGroup.indexOfChild(button);
                saveLowSelection(selectedValue);

                switch (selectedId) {
                    case R.id.rbbas: // 베이직
                    {
                        firstBatteryLayout.setVisibility(View.VISIBLE);
                        lowBatteryLayout.setVisibility(View.VISIBLE);
                        veryLowLayout.setVisibility(View.VISIBLE);
                        veryVeryLowLayout.setVisibility(View.VISIBLE);
                        customGaugeLayout.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.rbcust: // 사용자설정
                    {
                        firstBatteryLayout.setVisibility(View.GONE);
                        lowBatteryLayout.setVisibility(View.GONE);
                        veryLowLayout.setVisibility(View.GONE);
                        veryVeryLowLayout.setVisibility(View.GONE);
                        customGaugeLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                } // end switch
            } // end onCheckedChanged()
        }); // end setOnCheckedChangeListener()

        //// 알림모드 라디오 그룹
        lowModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                RadioButton button = (RadioButton) radioGroup.findViewById(selectedId);
                // Uses the same child-index scheme; in the switch below, rbttl hides both ringtone
                // layouts and rbringtone shows them.
                int selectedValue = radioGroup.indexOfChild(button);
                saveLowMode(selectedValue);

                switch (selectedId) {
                    case R.id.rbttl: {
                        ringtoneLayout.setVisibility(View.GONE);
                        ringtoneLayout2.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.rbringtone: { // 벨소리
                        ringtoneLayout.setVisibility(View.VISIBLE);
                        ringtoneLayout2.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Steps the custom level down by one with a floor of 1, so 1 becomes 0 and is reset to 1.
     * Because the listener is attached, setProgress also saves when the value changes; the
     * explicit saveLevel covers the case where it does not, such as pressing minus at 1.
     */
    public void onMinusBtnClicked(View v) {
        // -버튼 클릭시
        int nProgress = clvlSeekBar.getProgress();
        if (--nProgress < 1) {
            nProgress = 1;
        }

        clvlSeekBar.setProgress(nProgress);
        levelText.setText(String.format(getResources().getString(R.string.cont_35), String.valueOf(nProgress) + "%"));
        saveLevel(nProgress);
    }

    /**
     * Steps up by one with a ceiling of 60, matching the bar's max; at 60 the value stays 60 and
     * only the explicit save below runs.
     */
    public void onPlusBtnClicked(View v) {
        // +버튼 클릭시
        int nProgress = clvlSeekBar.getProgress();
        if (++nProgress > 60) {
            nProgress = 60;
        }

        clvlSeekBar.setProgress(nProgress);
        levelText.setText(String.format(getResources().getString(R.string.cont_35), String.valueOf(nProgress) + "%"));
        saveLevel(nProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
