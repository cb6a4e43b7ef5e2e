package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * The side of a mediation platform that hands its ads to the SDK's verifiers: the platform
 * implements it, and hears through it what became of each ad.
 */
public interface MediationEvent {

    void reset();

    void register(@NonNull Object adId, @NonNull AdFormat adFormat, int sdkId, @NonNull String sdkName);

    void verify(@NonNull Object adId, @Nullable AdQualityListener listener);

    void release();

    /** The SDK blocked one of the platform's ads (told on the main thread). */
    void onAdBlocked(@Nullable Object adObject, @Nullable String adUnitId, @NonNull AdFormat adFormat, @NonNull AdBlockReason[] reasons);

    /**
     * Like register, this takes the SDK as both an id and a name.
     */
    void onAdNotVerified(@Nullable Object adObject, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason, int sdkId, @NonNull String sdkName, long timeMs);
}
