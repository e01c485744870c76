/*
 * Lets the user pick the "nTrickleTimes" value in the "rendaVel" preferences, in steps of 10,
 * using a seek bar and minus and plus buttons. refreshTimes loads the stored value into the seek
 * bar and the label, using 10 when nothing is stored. After that, every change is shown in the
 * label and written back through savePreference from BaseActivity. Both the back key and the
 * on-screen back button close this screen and open SettingActivity explicitly.
 */
package galtetia.smartPowermanagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import common.BaseActivity;

public class TrickleActivity extends BaseActivity {

    TextView timesText;
    SeekBar seekBar;

    /**
     * Finishes this screen first, then starts SettingActivity as a new activity.
     */
    private void returnToSettings() {
        this.finish();
        Intent intent = new Intent(this.getApplicationContext(), SettingActivity.class);
        this.startActivity(intent);
    }

    public void refreshTimes() {
        int nPercentage;
        SharedPreferences pref = getSharedPreferences("rendaVel", MODE_PRIVATE);
        nPercentage = pref.getInt("nTrickleTimes", 10);

        seekBar.setProgress(nPercentage);
        timesText.setText(String.valueOf(nPercentage) + " " + getResources().getString(R.string.cont_txt_16));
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
        setContentView(R.layout.activity_trickle_charge);

        seekBar = (SeekBar) findViewById(R.id.triLvlSeekBar);
        timesText = (TextView) findViewById(R.id.textlvl);

        // Runs before the listener is attached, so showing the stored value does not save it
        // again.
        refreshTimes();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snap to steps of 10, never below 10
                int nPercentage = Math.round(progress / 10) * 10;
                // progress / 10 is integer division, so progress 57 gives 5 and then 50, while
                // progress 0 to 9 gives 0, which is raised here to 10.
                if (nPercentage < 10) nPercentage = 10;

                timesText.setText(String.valueOf(nPercentage) + " " + getResources().getString(R.string.cont_txt_16));
                savePreference("nTrickleTimes", nPercentage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onMinusBtnClicked(View v) {
        int nLevel = seekBar.getProgress();
        nLevel = nLevel - 10;
        // Lower bound of 10: progress 15 minus 10 gives 5, which becomes 10.
        if (nLevel < 10) nLevel = 10;
        seekBar.setProgress(nLevel);
        timesText.setText(String.valueOf(nLevel)+ " " + getResources().getString(R.string.cont_txt_16));
        savePreference("nTrickleTimes", nLevel);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onPlusBtnClicked(View v) {
        int nLevel = seekBar.getProgress();
        nLevel = nLevel + 10;
        // Upper bound of 120: 115 plus 10 gives 125, which becomes 120.
        if (nLevel > 120) nLevel = 120;
        // When the value changes, setProgress also runs the seek bar listener, which saves the
        // snapped value. The save two lines down runs after it, so nLevel itself is the value that
        // stays stored.
        seekBar.setProgress(nLevel);
        timesText.setText(String.valueOf(nLevel)+ " " + getResources().getString(R.string.cont_txt_16));
        savePreference("nTrickleTimes", nLevel);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
