package common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Media item checks.
 */
public class MediaUriUtil {
    /**
     * Whether the media item still resolves to a row. Never throws.
     */
    public static boolean exists(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        }
    }
}
