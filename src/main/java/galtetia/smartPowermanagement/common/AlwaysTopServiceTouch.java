/*
 * Runs a floating panel over other apps: onCreate inflates a layout, attaches it to the window
 * manager and lets the user drag it. It also wires two tappable areas, one that just closes the
 * panel and one that also turns off the stored "nGameMode" flag, cancels the alarm that wakes
 * ServiceAlarmReceiver and starts SmartBatteryManageService if it isn't running. The fields wm,
 * mView and mParams are set in onCreate and then shared by the touch listener and onDestroy.
 * Stopping the service, from either tap or elsewhere, ends in onDestroy removing the panel.
 */
package galtetia.smartPowermanagement.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import galtetia.smartPowermanagement.R;
import galtetia.smartPowermanagement.SmartBatteryManageService;

public class AlwaysTopServiceTouch extends Service {

    /**
     * Window manager that adds the panel in onCreate, moves it during drags and removes it in
     * onDestroy.
     */
    private WindowManager wm;
    private View mView;
    /**
     * Position and window type of the panel; the touch listener rewrites its x and y, which with
     * TOP|LEFT gravity are pixel offsets from the screen's top-left corner.
     */
    private WindowManager.LayoutParams mParams;
    public AlwaysTopServiceTouch() {
    }

    /**
     * Scans running services for the exact class name string; any exception, such as a failed
     * system query, is reported as not running.
     */
    public boolean isServiceRunning() {
        ActivityManager manager = null;
        try {
            manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("galtetia.smartPowermanagement.SmartBatteryManageService".equals(service.service.getClassName()))
                    return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reset on each ACTION_DOWN, so it only describes the gesture in progress.
     */
    private boolean dragging = false;
    private float touchDownRawX;
    private float touchDownRawY;
    /**
     * Panel position at touch down; each move sets the position to this start plus the total
     * finger offset, so offsets never accumulate across events.
     */
    private int startViewX;
    private int startViewY;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();
                    startViewX = mParams.x;
                    startViewY = mParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    // Example: down at rawX 100 with mParams.x 50, then a move to rawX 130 gives
                    // an offset of 30 and puts the panel at x 80.
                    int newStartViewX = (int)(event.getRawX() - touchDownRawX);
                    int newStartViewY = (int)(event.getRawY() - touchDownRawY);
                    // small movements are treated as a tap, not a drag
                    if ((newStartViewX > -5 && newStartViewX < 5) && (newStartViewY > -5 && newStartViewY < 5)) {
                        // Offsets of up to 4 pixels on both axes leave the panel where it is; 5 or
                        // more on either axis counts as a drag.
                        dragging = false;
                    } else {
                        mParams.x = startViewX + newStartViewX;
                        mParams.y = startViewY + newStartViewY;
                        wm.updateViewLayout(mView, mParams);
                    }
                    break;
            }
            // Consuming every event, including ACTION_DOWN, keeps the following move and up events
            // coming to this listener.
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // No parent is given because the window manager becomes the view's parent through
            // addView.
            mView = layoutInflater.inflate(R.layout.activity_smart_game_mode, null);

            // set touch listener
            mView.setOnTouchListener(touchListener);

            // Stopping the service leads to onDestroy, which removes the panel.
            LinearLayout linearLayout3 = mView.findViewById(R.id.linearLayout3);
            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), AlwaysTopServiceTouch.class);
                    stopService(intent);
                }
            });

            LinearLayout linearLayout4 = mView.findViewById(R.id.linearLayout4);
            linearLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getSharedPreferences("rendaVel",  Activity.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("nGameMode", false);
                    // commit writes the flag synchronously before the service is stopped.
                    edit.commit();
                    Intent intent = new Intent(getApplicationContext(), AlwaysTopServiceTouch.class);
                    stopService(intent);
                    AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent myIntent = new Intent(getApplicationContext(), ServiceAlarmReceiver.class);
                    PendingIntent pendingIntent;
                    // From Android 12 a PendingIntent must declare its mutability; cancel only
                    // finds the alarm whose PendingIntent has the same request code 1018 and an
                    // equal intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1018, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1018, myIntent, 0);
                    }
                    manager.cancel(pendingIntent);
                    // The main service is started again only if the running-services scan doesn't
                    // list it.
                    boolean isRunning = isServiceRunning();
                    if(!isRunning) {
                        Intent smartIntent = new Intent(getApplicationContext(), SmartBatteryManageService.class);
                        startService(smartIntent);
                    }
                }
            });

            // LayoutParams
            mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
            // Anchors the panel to the top-left so x and y grow rightward and downward.
            mParams.gravity = Gravity.TOP | Gravity.LEFT;

            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            // If adding the overlay throws, for example without permission to draw over other
            // apps, the catch below stops the service.
            wm.addView(mView, mParams);
        }
        catch (Exception e) {
            // No overlay was attached, so there is nothing for onDestroy to remove.
            mView = null;
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mView is null when onCreate failed or the panel is already gone, so removeView is never
        // called on a view that is not attached.
        if (mView != null) {
            wm.removeView(mView);
            mView = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and shows the panel again.
        return START_STICKY;
    }
}
