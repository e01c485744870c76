/*
 * Receives the Google Mobile Ads SDK's initialization-complete callback for the charge-history
 * screen. It keeps a reference to that activity, but its callback does nothing.
 */
package galtetia.smartPowermanagement;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdInitializationListener implements OnInitializationCompleteListener {

        final NewHistoryChargeActivity activity;

        /**
         * 생성자
         */
        AdInitializationListener(NewHistoryChargeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {

        }

    }
