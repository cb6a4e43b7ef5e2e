package com.appharbr.sdk.engine;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * The ad networks and mediation platforms the SDK knows.
 */
public enum AdSdk {
    /**
     * Each id here equals the constant's ordinal; valueFrom returns NONE for an unknown name.
     */
    NONE(0, "None"),
    ADMOB(1, "AdMob"),
    GAM(2, "GAM"),
    APPLOVIN(3, "AppLovin"),
    MAX(4, "MAX"),
    CHARTBOOST(5, "Chartboost"),
    FACEBOOK(6, "Facebook"),
    FYBER(7, "Fyber"),
    INMOBI(8, "InMobi"),
    IRONSOURCE(9, "IronSource"),
    MINTEGRAL(10, "Mintegral"),
    UNITY(11, "Unity"),
    VUNGLE(12, "Vungle"),
    ADCOLONY(13, "AdColony"),
    MESON(14, "Meson"),
    APPODEAL(15, "Appodeal"),
    XMEDIATOR(16, "XMediator");

    private final int id;
    @NonNull
    private final String displayName;

    AdSdk(int id, @NonNull String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getName() {
        // The constant's name, such as "ADMOB", not the display name "AdMob".
        return name();
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    /**
     * The version known for this network when its SDK isn't detected: none.
     */
    @NonNull
    public String getVersion() {
        return "";
    }

    /**
     * The key of this network's section in the SDK config.
     */
    @NonNull
    public String getLowerCaseName() {
        // Locale.ROOT keeps the key fixed on any device, so INMOBI gives "inmobi" even under a
        // Turkish default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The network of the given name, whatever its case; NONE for an unknown name.
     */
    @NonNull
    public static AdSdk valueFrom(@NonNull String name) {
        for (AdSdk sdk : values()) {
            // Compares with the constant name ignoring case, so both "admob" and "AdMob" give
            // ADMOB.
            if (sdk.name().equalsIgnoreCase(name)) {
                return sdk;
            }
        }
        // Unknown and empty names fall back to NONE rather than failing.
        return NONE;
    }
}
