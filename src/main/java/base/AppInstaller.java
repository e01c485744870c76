package base;

import android.content.Context;

/**
 * Install hook that the Application calls first when its base context is attached. Nothing in
 * the app depends on it doing more, so it installs nothing.
 */
public class AppInstaller {
    public static void install(Context context) {
    }
}
