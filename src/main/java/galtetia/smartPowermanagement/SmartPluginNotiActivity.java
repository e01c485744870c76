/*
 * Shows a battery percentage as text and a fading five-bar gauge, optionally over the lock screen,
 * then closes itself. onCreate reads the launching intent. Only the action "start" triggers the
 * gauge, a short vibration, clearing of the app's notifications and the timed close. The close is
 * chained: a Handler runs finishAfterDelay after 500 ms, which has a Timer call finish 2000 ms
 * later, so the screen closes about 2.5 s after launch. Back or the close button finishes at once,
 * and onDestroy cancels any vibration through the vibrator field.
 */
package galtetia.smartPowermanagement;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import common.BaseActivity;

public class SmartPluginNotiActivity extends BaseActivity
{
    RelativeLayout relLayout1;
    RelativeLayout batteryRelLayout;
    KeyguardManager keyguardManager; //잠금화면 매니저

    Button bar1Button;
    Button bar2Button;
    Button bar3Button;
    Button bar4Button;
    Button bar5Button;

    TextView ratioText;

    Vibrator vibrator;
    ImageView imageView2;
    ImageView imageView9;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_noti_plugin);

        keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);

        // Passing the same three flags as value and mask switches all three on, so the window
        // shows above the lock screen, wakes the display and dismisses a non-secure keyguard.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        relLayout1 = findViewById(R.id.relLayout1);
        batteryRelLayout = findViewById(R.id.batteryRelayout);
        bar1Button = findViewById(R.id.bar1);
        bar2Button = findViewById(R.id.bar2);
        bar3Button = findViewById(R.id.bar3);
        bar4Button = findViewById(R.id.bar4);
        bar5Button = findViewById(R.id.bar5);
        ratioText = findViewById(R.id.ratioTxt);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        imageView2 = findViewById(R.id.imageView2);
        imageView9 = findViewById(R.id.imageView9);

        prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);

        try{
            Intent intent = getIntent();
            if(intent != null){
                String action = intent.getStringExtra("action");
                // A missing extra gives 0, so the text reads "0%" and the lowest bar is chosen.
                int ratio = intent.getIntExtra("ratio", 0);
                ratioText.setText(String.valueOf(ratio) + "%");
                // With any other action, or none, only the percentage text is set and the screen
                // stays open until closed by hand.
                if(action != null && action.equals("start")){
                    showLevelBar(ratio);
                    Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    if(vib != null){
                        vib.vibrate(100);
                    }

                    // 잠시 후 종료 예약
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Adds 2000 ms on top of this 500 ms post before finish runs.
                            finishAfterDelay();
                        }
                    }, 500);

                    // Runs only on API levels above P; NotificationManager.cancelAll removes every
                    // notification this app is currently showing.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                    {
                        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                    }
                }
            }else{
                finish();
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onDestroy() {
        stopVibration();
        super.onDestroy();
    }

    /**
     * Picks one bar per 20-point band, clears the backgrounds of all bars above it and animates
     * it; for example, 45 clears bar5 and bar4 and animates bar3. Negative values fall into the
     * last branch.
     */
    private void showLevelBar(int ratio)
    {
        try{
            relLayout1.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }catch (Exception e){
        }

        // At exactly 100 the layout fades in, but no bar animates and no background is cleared.
        if(ratio == 100){
            return;
        }

        if(ratio >= 80){
            startBarAnimation(bar5Button);
        }
        else if(ratio >= 60)
        {
            bar5Button.setBackground(null);
            startBarAnimation(bar4Button);
        }
        else if(ratio >= 40)
        {
            bar5Button.setBackground(null);
            bar4Button.setBackground(null);
            startBarAnimation(bar3Button);
        }
        else if(ratio >= 20)
        {
            bar5Button.setBackground(null);
            bar4Button.setBackground(null);
            bar3Button.setBackground(null);
            startBarAnimation(bar2Button);
        }
        else if(ratio < 20)
        {
            bar5Button.setBackground(null);
            bar4Button.setBackground(null);
            bar3Button.setBackground(null);
            bar2Button.setBackground(null);
            startBarAnimation(bar1Button);
        }
    }

    private void finishAfterDelay()
    {
        scheduleFinish(2000);
    }

    /**
     * Attaches the bar_fade animation to the button.
     */
    private void startBarAnimation(Button button)
    {
        button.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bar_fade));
    }

    /**
     * Closes at once, with no timer, and prints any exception instead of throwing it.
     */
    private void closeActivity(){
        try{
            finish();

        }catch (SecurityException se){
            se.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The delay is in milliseconds. finish() is invoked from the Timer's background thread, not
     * the main thread, and the Timer then ends.
     */
    private void scheduleFinish(int delay)
    {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                finish();
            }
        }, delay);
    }

    /**
     * If the vibrator field is null, the resulting exception is swallowed here, so onDestroy still
     * reaches super.onDestroy.
     */
    public void stopVibration(){
        try{
            if(vibrator.hasVibrator()){
                vibrator.cancel();
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Uses the single-View-argument form of a click handler and closes the same way as back.
     */
    public void onCloseBtnClicked(View view) {
        closeActivity();
    }
}
