/*
 * Sends debug messages to Logcat at debug level under the caller's tag.
 */
package galtetia.smartPowermanagement.common;

import android.util.Log;

/**
 * Debug logging.
 */
public class DebugLog {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
