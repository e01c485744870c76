/*
 * Builds MainActivity with setup().visible(), so its views are laid out and sized. Takes the
 * service intent that onCreate started and runs create and onStartCommand on it. Then sends one
 * discharging battery broadcast and idles the main looper so receivers see it. The printout walks
 * the screen's view tree, then shows the foreground notice's small-icon resource name and the
 * texts of its custom view.
 */
package galtetia.smartPowermanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does (README): MainActivity from the manifest's launcher intent,
 * then the battery service it starts, fed one battery broadcast. Prints what the screen and the
 * battery notice show and writes target/main-screen.png. Run it alone with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; null if the package declares none.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();

        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // onStartCommand runs with flags 0 and start id 1.
        SmartBatteryManageService service = Robolectric.buildService(SmartBatteryManageService.class, serviceIntent)
                .create().startCommand(0, 1).get();
        // Level over scale gives 76%. Temperature comes in tenths of a degree, so 290 is 29.0 °C,
        // and voltage in millivolts, so 4100 is 4.1 V.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true).putExtra(BatteryManager.EXTRA_LEVEL, 76)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 290)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The broadcast reaches registered receivers only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen " + main.getClass().getSimpleName() + " (" + main.getTitle() + "):");
        print(main.getWindow().getDecorView(), "  ");
        // The notice passed to startForeground. It is null if the service never called it.
        Notification notice = shadowOf(service).getLastForegroundNotification();
        System.out.println("Battery notice: " + app.getResources().getResourceEntryName(notice.getSmallIcon().getResId()));
        // apply inflates the notice's custom RemoteViews into a real view tree, so its texts can
        // be printed like the screen's.
        print(notice.contentView.apply(app, null), "  ");

        View root = main.getWindow().getDecorView();
        // createBitmap throws on a width or height of 0, which is why the activity was made
        // visible and laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/main-screen.png");
    }

    private static void print(View view, String indent) {
        // Only the view's own visibility is checked, not that of its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Depth-first over all children, with one indent for every level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
