/*
 * Receives the completion callback of MobileAds.initialize. The constructor ignores its activity
 * argument and the callback does nothing, so initialization ends without any follow-up.
 */
package galtetia.smartPowermanagement;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class MobileAdsInitListener implements OnInitializationCompleteListener {
    MobileAdsInitListener(SmartBatteryStatusActivity smartBatteryStatusActivity) {
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        // 초기화 완료 시 별도 처리 없음
    }
}
