/*
 * Settings screen for two notification options kept in the "rendaVel" preferences: a checkbox that
 * starts or stops SmartBatteryManageService, and a radio group whose selected child index is
 * stored as "sBatteryStatus". onCreate binds both views, restores them with loadSettings before
 * any listener is attached, then loads a banner ad that pauses, resumes and is destroyed along
 * with the activity. Both the back key and the back button finish this screen and open
 * SettingActivity.
 */
package galtetia.smartPowermanagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import common.BaseActivity;

public class NotiActivity extends BaseActivity {

    CheckBox notiCheckBox;
    RadioGroup batteryStatusGroup;
    private AdView adView;

    /**
     * Saves the new "enableNoti" value and starts or stops the service to match. saveBatteryStatus
     * reads this key to decide whether a restart is needed.
     */
    private void toggleNotiService(boolean enable) {
        if(enable) {
            savePreference("enableNoti", true);
            startService(new Intent(getApplicationContext(), SmartBatteryManageService.class));
        } else {
            savePreference("enableNoti", false);
            stopService(new Intent(getApplicationContext(), SmartBatteryManageService.class));
        }
    }

    /**
     * Finishing first means this screen is not left in the back stack behind SettingActivity.
     */
    private void returnToSettings() {
        finish();
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }

    /**
     * The stored index must be a valid child position, because getChildAt returns null otherwise
     * and the cast call then throws. With nothing stored, 0 checks the first button.
     */
    public void loadSettings() {
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        int sBatteryStatus = prefs.getInt("sBatteryStatus", 0);
        ((RadioButton) batteryStatusGroup.getChildAt(sBatteryStatus)).setChecked(true);
        boolean enableNoti = prefs.getBoolean("enableNoti", false);
        notiCheckBox.setChecked(enableNoti);

    }

    /**
     * The write is committed synchronously. The service is then stopped and started again only
     * while "enableNoti" is true, so a disabled service stays off.
     */
    public void saveBatteryStatus(int position) {
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sBatteryStatus", position);
        editor.commit();
        if(prefs.getBoolean("enableNoti", false)) {
            stopService(new Intent(getApplicationContext(), SmartBatteryManageService.class));
            startService(new Intent(getApplicationContext(), SmartBatteryManageService.class));
        }
    }

    public void initAds() {
        MobileAds.initialize(this.getApplicationContext(), getString(R.string.banner_ad_unit_id));
        adView = (AdView) findViewById(R.id.adViewNoti);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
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
        setContentView(R.layout.activity_noti);

        notiCheckBox = (CheckBox) findViewById(R.id.checkBox7);
        batteryStatusGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // This runs before the listeners exist, so restoring the radio button and checkbox calls
        // neither saveBatteryStatus nor toggleNotiService.
        loadSettings();
        batteryStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // The stored value is the button's position (0, 1, 2, …), which is the same index
                // loadSettings passes to getChildAt.
                int position = group.indexOfChild(radioButton);
                saveBatteryStatus(position);

            }

        });
        notiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                toggleNotiService(b);
            }
        });
        initAds();
    }

    @Override
    protected void onDestroy(){
        // adView is null if initAds never got past findViewById. The same check guards onPause and
        // onResume.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause(){
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (adView != null)
            adView.resume();
    }

}
