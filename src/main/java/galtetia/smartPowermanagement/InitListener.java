package galtetia.smartPowermanagement;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Completion callback for Mobile Ads initialisation. It keeps the activity reference but currently
 * does nothing with it.
 */
class InitListener implements OnInitializationCompleteListener{

    final SettingActivity activity;

    InitListener(SettingActivity activity){
        this.activity = activity;
    }
    /**
     * Called when the mobile ads initialization is complete.
     *
     * @param initializationStatus The mobile ads initialization status.
     */
    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
