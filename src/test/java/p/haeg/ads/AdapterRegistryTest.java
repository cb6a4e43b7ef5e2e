/*
 * Checks how AdapterRegistry turns the stored SDK config into per-network, per-format configs and
 * SDK-wide settings. storeSdkConfig writes the JSON into Prefs under the file name and flags a
 * download uses, then makes the config service reload from that file. Results are read back
 * through getAdapter and the registry's settings getters. The tests cover depth overrides by
 * network and format, defaults for missing sections, mediation sections, and reuse of a config
 * versus rebuilding it after a change.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterRegistryTest {

    /**
     * One registry serves all the tests, so each test stores its own config before reading.
     */
    private final AdapterRegistry registry = AdapterRegistry.getInstance();

    @Before
    public void setUp() {
        Prefs.init(RuntimeEnvironment.getApplication());
    }

    /** Stores the SDK config as a download would and loads it, as the start does. */
    static void storeSdkConfig(String json) {
        Prefs.getInstance().saveRawData("sdk_c.json", json, "ge_sdk_c_exist", "sdk_c_last_update");
        // The reload is what lets the registry see the newly written JSON, as the rebuild test
        // relies on.
        ServiceRegistry.INSTANCE.getConfigService().loadFromFile();
    }

    @Test
    public void servesTheNetworkConfigWithItsDepthPerFormat() {
        storeSdkConfig("{\"adSdks\":{\"facebook\":{\"interstitial\":{\"wv\":{\"md\":3,\"amd\":{\"admob\":6,\"admob_interstitial\":7}}}}}}");

        InterstitialConfig config = (InterstitialConfig) registry.getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
        RefGenericConfigAdNetworksDetails webView = config.getWebViewConfig();

        // amd maps admob to 6 and admob_interstitial to 7. ADMOB with INTERSTITIAL therefore takes
        // the format-specific 7, ADMOB with BANNER falls back to the network's 6, and FACEBOOK,
        // which has no amd entry, gets the section's md of 3.
        assertEquals(7, webView.getActualMd(AdSdk.ADMOB, AdFormat.INTERSTITIAL));
        assertEquals(6, webView.getActualMd(AdSdk.ADMOB, AdFormat.BANNER));
        assertEquals(3, webView.getActualMd(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL));
        // No "max_adview" in the section: its defaults, not a failure.
        assertEquals(RefGenericConfigAdNetworksDetails.DEFAULT_MD, config.getMaxAdViewConfig().getMd());
        assertTrue(registry.isSupported(AdSdk.FACEBOOK));
        assertFalse(registry.isSupported(AdSdk.UNITY));
        // While the config is unchanged, a second call returns the very same object.
        assertSame(config, registry.getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL));
    }

    @Test
    public void withoutASectionTheConfigFallsBackToItsDefaults() {
        storeSdkConfig("{\"adSdks\":{\"admob\":{}}}");

        InterstitialConfig config = (InterstitialConfig) registry.getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);

        assertEquals(RefGenericConfigAdNetworksDetails.DEFAULT_MD, config.getWebViewConfig().getActualMd(AdSdk.ADMOB, AdFormat.INTERSTITIAL));
        // An absent player section yields null, whereas an absent web view section yields a config
        // filled with defaults.
        assertNull(config.getPlayerConfig());
        // For this network and format pair there is no adapter at all, so getAdapter returns null
        // instead of a default config.
        assertNull(registry.getAdapter(AdSdk.XMEDIATOR, AdFormat.BANNER));
    }

    @Test
    public void readsAMediationSectionAndRebuildsWhenTheConfigChanges() {
        // A mediation-only config: type becomes the placement type, and nt_obj's md becomes the
        // mediation mode.
        storeSdkConfig("{\"mediations\":{\"gam\":{\"native\":{\"type\":3,\"nt_obj\":{\"md\":4}}}}}");
        NativeAdConfig first = (NativeAdConfig) registry.getAdapter(AdSdk.GAM, AdFormat.NATIVE);
        assertEquals(3, first.getPlacementType());
        assertEquals(4, first.getMediationMode());

        storeSdkConfig("{\"adSdks\":{\"gam\":{\"native\":{}}}}");
        NativeAdConfig second = (NativeAdConfig) registry.getAdapter(AdSdk.GAM, AdFormat.NATIVE);

        // A newly stored config makes the registry build a new object. With an empty native
        // section, placement type and mode fall back to 1 and 2.
        assertNotSame(first, second);
        assertEquals(1, second.getPlacementType());
        assertEquals(2, second.getMediationMode());
    }

    @Test
    public void readsTheSdkWideSettings() {
        // pss maps to maxStatsSize. fcs.e enables force close, and fcs.mt gives the full-screen
        // timeout. ana.mna and ana.ri give the ads per creative and the reset interval, and mute.e
        // turns muting on.
        storeSdkConfig("{\"pss\":3,\"f\":{\"fcs\":{\"e\":true,\"mt\":20},\"ana\":{\"mna\":7,\"ri\":5000},\"mute\":{\"e\":true}}}");

        assertEquals(3, registry.maxStatsSize());
        assertTrue(registry.isForceCloseEnabled());
        assertEquals(20, registry.getFullScreenTimeout());
        assertEquals(7, registry.getMaxAdsPerCreative());
        assertEquals(5000, registry.getResetIntervalMs());
        assertTrue(registry.isMuteAdsEnabled());

        storeSdkConfig("{}");
        // An empty config restores the defaults: 10 stats, muting off, and a reset interval of one
        // day, 24 × 60 × 60 × 1000 = 86,400,000 ms.
        assertEquals(10, registry.maxStatsSize());
        assertFalse(registry.isMuteAdsEnabled());
        assertEquals(24 * 60 * 60 * 1000L, registry.getResetIntervalMs());
    }
}
