/*
 * Edits the integer stored as "nTrickleTimes" in the "rendaVel" preferences, using a SeekBar and
 * plus and minus buttons. refreshLevel loads the stored value (default 10) into the bar and the
 * label. Every change rewrites the label and saves the new value at once. Leaving by back or the
 * back button returns RESULT_OK.
 */
package galtetia.smartPowermanagement;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import common.BaseActivity;

public class SmartSettingActivity extends BaseActivity
{
    SeekBar levelSeekBar;
    TextView levelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trickle_charge);

        levelSeekBar = (SeekBar)findViewById(R.id.triLvlSeekBar);
        levelText = (TextView)findViewById(R.id.textlvl);

        // This runs before the listener is attached, so loading the stored value does not trigger
        // a save.
        refreshLevel();
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int nLvl = 10;
                // Integer division truncates before Math.round, so 27 becomes 20, and 5 becomes 0,
                // which is then raised to 10. This callback also fires for setProgress calls from
                // the plus and minus buttons.
                nLvl = Math.round(progress / 10) * 10;
                if(nLvl < 10){
                    nLvl = 10;
                }
                levelText.setText((String.valueOf(nLvl) + " " + getResources().getString(R.string.cont_txt_16)));
                savePreference("nTrickleTimes", nLvl);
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

    @Override
    public void onBackPressed() {
        closeWithResult();
    }
    public void onBtnBackClicked(View view) {
        closeWithResult();
    }
    private void closeWithResult(){
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void onPlusBtnClicked(View view) {
        // Steps up by 10 and caps at 30; for example, 25 becomes 35 and is then cut back to 30.
        int nLvl = levelSeekBar.getProgress();
        nLvl += 10;
        if(nLvl > 30)
        {
            nLvl = 30;
        }
        levelSeekBar.setProgress(nLvl);
        levelText.setText(String.valueOf(nLvl) + " " + getResources().getString(R.string.cont_txt_16));
        savePreference("nTrickleTimes", nLvl);
    }

    public void onMinusBtnClicked(View view) {
        // Steps down by 10 with a floor of 10; for example, 15 becomes 5 and is then raised to 10.
        int nLvl = levelSeekBar.getProgress();
        nLvl -= 10;
        if(nLvl < 10)
        {
            nLvl = 10;
        }
        levelSeekBar.setProgress(nLvl);
        levelText.setText(String.valueOf(nLvl) + " " + getResources().getString(R.string.cont_txt_16));
        savePreference("nTrickleTimes", nLvl);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * The stored value is shown as it is, without the rounding applied on drag.
     */
    public void refreshLevel() {
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        int lvl = prefs.getInt("nTrickleTimes", 10);
        levelSeekBar.setProgress(lvl);
        levelText.setText(String.valueOf(lvl) + " " + getResources().getString(R.string.cont_txt_16));
    }
}
