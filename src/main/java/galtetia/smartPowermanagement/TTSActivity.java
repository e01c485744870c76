/*
 * Settings screen for four spoken-alert options. Each checkbox is restored from "rendaVel" and
 * saved through savePreference whenever the user toggles it. onCreate binds the checkboxes and
 * their label TextViews, runs loadSettings (which also recolours the layout when "sTheme" is above
 * zero), and attaches the listeners only after that. Ticking a box replaces its label with a fixed
 * string resource and saves true. Unticking saves false and leaves the label unchanged. The back
 * key and back button both finish this screen and open SettingActivity.
 */
package galtetia.smartPowermanagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.BaseActivity;

/**
 * Four speech options, each a checkbox stored as a boolean under its own "nTTSMode…" key in
 * "rendaVel".
 */
public class TTSActivity extends BaseActivity {
    /**
     * Checkboxes and labels pair up like this: low with textView15, very low with textView19,
     * very-very low with textView20, and first with txtview30.
     */
    CheckBox firstBatteryCheck;
    CheckBox lowBatteryCheck;
    CheckBox veryLowCheck;
    CheckBox veryVeryLowCheck;
    TextView firstBatteryText;
    TextView lowBatteryText;
    TextView veryLowText;
    TextView veryVeryLowText;


    /**
     * Finishing first keeps this screen out of the back stack behind SettingActivity.
     */
    private void returnToSettings() {
        finish();
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }

    /**
     * Only the enable path changes the label. Unticking saves false but keeps whatever text the
     * label already shows.
     */
    private void setLowBatteryMode(boolean enable) {
        if(enable) {
            lowBatteryText.setText(getResources().getString(R.string.content_txt_30));
            savePreference("nTTSModeLowBattery", true);
        } else {
            savePreference("nTTSModeLowBattery", false);
        }
    }

    /**
     * Applies the alternate theme colours to fixed views. Each id must exist in
     * activity_tts_setting, because findViewById returns null for a missing id and the following
     * set call would then throw. textView15, textView19, textView20 and txtview30 are the same
     * views held in the label fields.
     */
    private void applyThemeColors() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.ttsMainLayout);
        mainLayout.setBackgroundColor(getResources().getColor(R.color.colorxml_color_24));
        LinearLayout linLayout1 = (LinearLayout) findViewById(R.id.linearLayout13);
        linLayout1.setBackgroundColor(getResources().getColor(R.color.color_white_thema_2));
        RelativeLayout relLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        relLayout2.setBackgroundColor(getResources().getColor(R.color.colorxml_color_24));
        LinearLayout linLayout1_2 = (LinearLayout) findViewById(R.id.linLayout0);
        linLayout1_2.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
        LinearLayout linLayout3 = (LinearLayout) findViewById(R.id.linLayout3);
        linLayout3.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
        TextView textview1 = (TextView) findViewById(R.id.textView15);
        textview1.setTextColor(getResources().getColor(R.color.color_white_thema_2));
        TextView textview2 = (TextView) findViewById(R.id.textView19);
        textview2.setTextColor(getResources().getColor(R.color.color_white_thema_2));
        LinearLayout linLayout4 = (LinearLayout) findViewById(R.id.linLayout4);
        linLayout4.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
        TextView textview3 = (TextView) findViewById(R.id.textView20);
        textview3.setTextColor(getResources().getColor(R.color.color_white_thema_2));
        LinearLayout linefirstLayout = (LinearLayout) findViewById(R.id.linefirstLayout);
        linefirstLayout.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
        TextView txtview30 = (TextView) findViewById(R.id.txtview30);
        txtview30.setTextColor(getResources().getColor(R.color.color_white_thema_2));
    }

    private void setVeryLowBatteryMode(boolean enable) {
        if(enable) {
            veryLowText.setText(getResources().getString(R.string.content_txt_32));
            savePreference("nTTSModeVeryLowBattery", true);
        } else {
            savePreference("nTTSModeVeryLowBattery", false);
        }
    }

    private void setVeryVeryLowBatteryMode(boolean enable) {
        if(enable) {
            veryVeryLowText.setText(getResources().getString(R.string.cont_txt_8));
            savePreference("nTTSModeVeryVeryLowBattery", true);
        } else {
            savePreference("nTTSModeVeryVeryLowBattery", false);
        }
    }



    private void setFirstBatteryMode(boolean enable) {
        if(enable) {
            firstBatteryText.setText(getResources().getString(R.string.cont_txt_30_1));
            savePreference("nTTSModeFirstBattery", true);
        } else {
            savePreference("nTTSModeFirstBattery", false);
        }
    }

    /**
     * Needs setContentView and the findViewById calls in onCreate to have run, because it
     * recolours views and sets the checkbox fields. Missing keys read as false.
     */
    public void loadSettings() {
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);

        // "sTheme" defaults to 0. Any positive value selects the recoloured theme.
        if(prefs.getInt("sTheme", 0) > 0) { applyThemeColors(); }

        boolean nTTSModeLowBattery = prefs.getBoolean("nTTSModeLowBattery", false);
        lowBatteryCheck.setChecked(nTTSModeLowBattery);
        boolean nTTSModeVeryLowBattery = prefs.getBoolean("nTTSModeVeryLowBattery", false);
        veryLowCheck.setChecked(nTTSModeVeryLowBattery);
        boolean nTTSModeVeryVeryLowBattery = prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);
        veryVeryLowCheck.setChecked(nTTSModeVeryVeryLowBattery);
        boolean nTTSModeFirstBattery = prefs.getBoolean("nTTSModeFirstBattery", false);
        firstBatteryCheck.setChecked(nTTSModeFirstBattery);
    }

    @Override
    public void onBackPressed() {
        returnToSettings();
    }

    public void onBtnBackClicked(View view) {
        returnToSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_setting);

        lowBatteryCheck = (CheckBox) findViewById(R.id.checkBox3);
        veryLowCheck = (CheckBox) findViewById(R.id.checkBox5);
        veryVeryLowCheck = (CheckBox) findViewById(R.id.checkBox6);
        firstBatteryCheck = (CheckBox) findViewById(R.id.checkBox4);
        lowBatteryText = (TextView)findViewById(R.id.textView15);
        veryLowText = (TextView)findViewById(R.id.textView19);
        veryVeryLowText = (TextView)findViewById(R.id.textView20);
        firstBatteryText = (TextView)findViewById(R.id.txtview30);

        // No listener exists yet, so restoring the four states neither saves them again nor
        // changes any label. Labels therefore keep their layout text after loading.
        loadSettings();

        // Each listener passes the new checked state straight to its set…Mode method, which saves
        // it immediately.
        lowBatteryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setLowBatteryMode(isChecked);
            }
        });

        veryLowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setVeryLowBatteryMode(isChecked);
            }
        });

        veryVeryLowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setVeryVeryLowBatteryMode(isChecked);
            }
        });

        firstBatteryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setFirstBatteryMode(b);
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
