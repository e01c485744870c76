/*
 * Lets the user pick the caution alert option from a radio group and saves the checked button's
 * index under nBatteryStatusCautionAlert in rendaVel. The saved index is checked on open, and each
 * later change is written at once. Leaving by either back path returns RESULT_OK.
 */
package galtetia.smartPowermanagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import common.BaseActivity;

public class CautionSettingActivity extends BaseActivity {
    RadioGroup optionGroup;

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    public void selectSavedOption() {
        final SharedPreferences sharedPref = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        final int nType = sharedPref.getInt("nBatteryStatusCautionAlert", 0);
        // The stored value doubles as a child index, so it must be within the group's button
        // count.
        final RadioButton button = (RadioButton) optionGroup.getChildAt(nType);
        button.setChecked(true);
    }

    public void saveCautionOption(int nAlert) {
        final SharedPreferences sharedPref = getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sharedPref.edit();
        edit.putInt("nBatteryStatusCautionAlert", nAlert);
        edit.commit();
    }

    @Override public void onBackPressed() {
        finishWithResult();
    }

    public void onBtnBackClicked(View view) {
        finishWithResult();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_settiing_caution);
        optionGroup = (RadioGroup) findViewById(R.id.radioGroup);
        selectSavedOption();

        // The listener is attached after the saved option is checked, so restoring it does not
        // write back.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                final RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // The index, not the view id, is stored, so the order of buttons in the layout
                // defines the saved values.
                int index = group.indexOfChild(rb);
                saveCautionOption(index);
            }
        });
    }
}
