/*
 * Receives the completion callback of the Mobile Ads SDK initialization. It keeps the activity
 * passed to it but does nothing when initialization finishes.
 */
package galtetia.smartPowermanagement;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** AdInit Listener */
class AdInitListener implements OnInitializationCompleteListener {
    final SongSettingActivity activity;

    AdInitListener(SongSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
