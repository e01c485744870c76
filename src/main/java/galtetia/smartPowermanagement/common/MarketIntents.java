package galtetia.smartPowermanagement.common;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open the app store.
 */
public class MarketIntents {
    /**
     * Opens the store page of the given package.
     */
    public static Intent createMarketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
