/*
 * Settings screen for the app's battery notification. A radio group picks a battery status mode
 * and a checkbox turns the notification on or off, and both values are stored in the "rendaVel"
 * preferences. Each change starts, stops or restarts SmartBatteryManageService. On Android O and
 * later the checkbox row is hidden; a button opens the system settings for the "smt_ch_bar"
 * channel, and the outcome comes back through onActivityResult with request code 1111. When the
 * app's notifications are blocked, a dialog sends the user to the app's notification settings.
 */
package galtetia.smartPowermanagement;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import common.BaseActivity;

public class NotificationActivity extends BaseActivity {
    CheckBox notiCheckBox;
    RadioGroup modeGroup;

    /**
     * 권한 허용 유도 팝업 출력
     *
     * @return void
     * @param none
     */
    private void showPermissionDialog() {
        // The dialog is shown only while notifications are blocked for this app; otherwise the
        // call does nothing.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            try {
                if (!isFinishing()) {
                    // A new dialog is built on each call, so the isShowing check below applies
                    // only to this new instance.
                    Dialog permissionDialog = new Dialog(this);
                    permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    permissionDialog.setContentView(R.layout.dialog_view_confirm);
                    Window winOrder = permissionDialog.getWindow();
                    if(null != winOrder) {
                        winOrder.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    TextView contentView = (TextView) permissionDialog.findViewById(R.id.txtContent);
                    contentView.setText(getResources().getString(R.string.cont_45));

                    Button confirmButton = (Button) permissionDialog.findViewById(R.id.buttonConfirm);
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.buttonConfirm) {
                                if (!isFinishing()) {
                                    if (permissionDialog != null && permissionDialog.isShowing()) {
                                        // The dialog is dismissed before the settings screen
                                        // opens, so it is gone when the user returns.
                                        permissionDialog.dismiss();

                                        Intent intent = new Intent();
                                        final int apiVersion = Build.VERSION.SDK_INT;

                                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                        // On O and later the package goes in EXTRA_APP_PACKAGE; on
                                        // older versions the "app_package" and "app_uid" extras
                                        // are used.
                                        if (apiVersion >= Build.VERSION_CODES.O) {
                                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()); //O버전
                                        } else {
                                            intent.putExtra("app_package", getPackageName());
                                            intent.putExtra("app_uid", getApplicationInfo().uid); // L버전
                                        }
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    });

                    if (!isFinishing()) {
                        if (!permissionDialog.isShowing()) {
                            permissionDialog.show();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Restarts the service by stopping it and then starting it again. This runs when the
     * notification is enabled, and on O and later it runs whatever the setting is; on API 26 and
     * up the restart uses startForegroundService.
     */
    private void restartNotificationService() {
        SharedPreferences sharedPref = this.getSharedPreferences("rendaVel", MODE_PRIVATE);
        boolean isNotification = sharedPref.getBoolean("enableNoti", false);
        if (isNotification || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //알림 서비스 재시작후 저장
            Intent intent = new Intent(this, SmartBatteryManageService.class);
            stopService(intent);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, SmartBatteryManageService.class));
            } else {
                startService(new Intent(this, SmartBatteryManageService.class));
            }
        }
    }

    /**
     * activity result
     *
     * @return void
     * @param requestCode code result
     * @param resultCode code result
    * @param intent componet
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1111 is the request code used by the channel-settings button in onCreate.
        if (requestCode == 1111) {
            // NotificationManager.areNotificationsEnabled exists only from N, so on older versions
            // the returned result is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // If the user allowed notifications, the setting is saved and the service started;
                // otherwise the permission dialog is shown again.
                if (((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).areNotificationsEnabled()) {
                    savePreference("enableNoti", true);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, SmartBatteryManageService.class));
                    } else {
                        startService(new Intent(this, SmartBatteryManageService.class));
                    }
                } else {
                    showPermissionDialog();
                }
            }
        }
    }

    /**
     * 알림 허용,거부 설정 처리
     *
     * @return void
     * @param isChecked 사용자 선택값
     */
    private void setNotificationEnabled(boolean isChecked) {

        if (isChecked) {
            // From N the permission is checked first and the preference is left unchanged while
            // notifications are blocked; below N it is saved and the service started with no
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).areNotificationsEnabled()) {
                    showPermissionDialog();
                } else {
                    savePreference("enableNoti", true);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, SmartBatteryManageService.class));
                    } else {
                        startService(new Intent(this, SmartBatteryManageService.class));
                    }
                }
            } else {
                savePreference("enableNoti", true);
                startService(new Intent(this, SmartBatteryManageService.class));
            }
        } else {
            // Unchecking saves false and stops the service, then starts it again (in the
            // foreground on O and later), so the service does not stay stopped.
            savePreference("enableNoti", false);
            stopService(new Intent(this, SmartBatteryManageService.class));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, SmartBatteryManageService.class));
            } else {
                startService(new Intent(this, SmartBatteryManageService.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_notification);
        notiCheckBox = (CheckBox) findViewById(R.id.checkBox7);
        modeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Saved values are restored before either listener is attached, so restoring them saves
        // nothing and does not touch the service.
        loadSettings();
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The saved value is the button's position among the group's children; for
                // example, the second button saves 1. loadSettings uses the same position to
                // restore it.
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                int index = group.indexOfChild(radioButton);
                saveBatteryStatus(index);
            }
        });

        /**
         * 알림설정 동작 [Start]
         */
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.setting_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "smt_ch_bar");
                    startActivityForResult(intent, 1111);
                }
            });

            // The checkbox row is hidden on O and later, so the toggle cannot be used there.
            findViewById(R.id.togleLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.togleLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_layout).setVisibility(View.GONE);
        }
        /**
         * 알림설정 동작 [End]
         */

        notiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationEnabled(isChecked);
            }
        });
    }

    /**
     * 설정값 저장
     *
     * @return void
     * @param checked check selection
     */
    public void saveBatteryStatus(int checked) {
        SharedPreferences sharedPref = this.getSharedPreferences("rendaVel", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("sBatteryStatus", checked);
        // commit writes synchronously, so the new value is stored before the service is restarted.
        editor.commit();
        restartNotificationService();
    }

    /**
     * 설정값 로드
     *
     * @return void
     * @param none
     */
    public void loadSettings() {
        SharedPreferences sharedPref = this.getSharedPreferences("rendaVel", MODE_PRIVATE);
        int battery_status = sharedPref.getInt("sBatteryStatus", 0);
        // The saved index must be a valid child position in modeGroup; the default 0 selects the
        // first child.
        RadioButton bt = (RadioButton) modeGroup.getChildAt(battery_status);
        bt.setChecked(true);

        boolean iSnoti = sharedPref.getBoolean("enableNoti", false);
        notiCheckBox.setChecked(iSnoti);
    }
    /**
     * 액티비티 창닫기
     *
     * @return void
     * @param none
     */
    private void finishWithResult() {
        // Both the back key and the back button finish with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Activity 종료
     *
     * @return void
     * @param view componeents
     */
    public void onBtnBackClicked(View view) {
        finishWithResult();
    }

    /**
     * onBackPressed 설정
     *
     * @return void
     * @param none
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
