/*
 * Listener for completion of Google Mobile Ads SDK initialization; it stores the MainActivity
 * passed to its constructor and takes no action when the completion callback arrives.
 */
package galtetia.smartPowermanagement;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdInitCompleteListener implements OnInitializationCompleteListener {

    final MainActivity mainActivity;

    AdInitCompleteListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }

}
