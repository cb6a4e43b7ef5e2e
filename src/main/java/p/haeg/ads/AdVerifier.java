/*
 * Declares the verification calls an ad controller offers. One returns a verification status for
 * an ad and its identifiers, and another reports through an optional quality listener instead. A
 * third pair registers and unregisters an ad object for a format.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public interface AdVerifier extends AdController {
    /**
     * Returns the status directly. Only the ad object, the SDK and the mediation event are
     * required; each identifier and the parameter map may be null.
     */
    VerificationStatus verifyAd(@NonNull Object object, @Nullable String adNetworkName,
                                @NonNull AdSdk sdk, @Nullable String placement,
                                @Nullable String adUnitId, @Nullable String adSlot,
                                @Nullable String creativeId, @Nullable Map<String, Object> adParams,
                                @NonNull MediationEvent mediationEvent);

    /**
     * Takes the same inputs without a mediation event and reports through the listener, which may
     * be null.
     */
    void verifyAdWithListener(@NonNull Object object, @Nullable String adNetworkName,
                              @NonNull AdSdk sdk, @Nullable String placement,
                              @Nullable String adUnitId, @Nullable String adSlot,
                              @Nullable String creativeId, @Nullable Map<String, Object> adParams,
                              @Nullable AdQualityListener adQualityListener);

    void registerAd(@NonNull Object object, @NonNull AdFormat adFormat);

    void unregisterAd(@NonNull Object object, @NonNull AdFormat adFormat);

}
