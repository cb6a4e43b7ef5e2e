/*
 * Mutes the Google Mobile Ads and AppLovin SDKs, but only when both the AppHarbr configuration and
 * the adapter registry allow it. A missing configuration counts as disabled, and muteAdSdks checks
 * this itself.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AppHarbr
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import p.haeg.ads.ClassUtils.isClassAvailable

internal object AdMuteHelper {
    fun isMutingEnabled(): Boolean {
        return AppHarbr.getAHSdkConfiguration()?.shouldMuteAds() == true && AdapterRegistry.getInstance().isMuteAdsEnabled()
    }

    fun muteAdSdks() {
        if (!isMutingEnabled()) return
        try {
            // Each SDK is used only if isClassAvailable finds its classes. Any exception is logged
            // and swallowed.
            if (isClassAvailable("com.google.android.gms.ads.MobileAds")) {
                MobileAds.setAppMuted(true)
            }
            if (isClassAvailable("com.applovin.sdk.AppLovinSdk") &&
                isClassAvailable("com.applovin.sdk.AppLovinSdkSettings")
            ) {
                AppLovinSdk.getInstance(AppHarbr.getContext()).settings.setMuted(true)
            }
        } catch (e: Exception) {
            Logger2.log(e)
        }
    }
}
