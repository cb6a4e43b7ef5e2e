/*
 * Parses per-format config sections into their holder classes and checks both the values read and
 * the defaults kept when a section or field is missing, null or not a JSON object. It also covers
 * JsonBuilder, which finds an ad's JSON among its objects and strips listed keys, and the XmlUtils
 * text helpers.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefBaseConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConfigSectionsTest {

    /**
     * The single default every missing md falls back to in these assertions.
     */
    private static final int DEFAULT_MD = RefBaseConfigAdNetworksDetails.DEFAULT_MD;

    @Test
    public void parsesEachSectionAndDefaultsWhatIsAbsent() throws Exception {
        // data and wv are present but fview is absent, so fview keeps the default.
        AdConfigHolder banner = new AdConfigHolder(new JSONObject("{\"banner\":{\"data\":{\"me\":\"ads\",\"keys\":[\"ip\"]},\"wv\":{\"md\":4}}}"));
        assertEquals("ads", banner.getDataConfig().getMe());
        assertEquals(List.of("ip"), banner.getDataConfig().getKeys());
        assertEquals(4, banner.getWvConfig().getMd());
        assertEquals(DEFAULT_MD, banner.getFviewConfig().getMd());

        // raw is absent from the rewarded section, so its key stays null.
        RewardedConfig rewarded = new RewardedConfig(new JSONObject("{\"rewarded\":{\"cid\":{\"key\":\"crid\",\"ml\":3},\"ba\":{\"md\":2}}}"));
        assertEquals("crid", rewarded.cidConfig.getKey());
        assertEquals(Integer.valueOf(3), rewarded.cidConfig.getMl());
        assertEquals(2, rewarded.baConfig.getMd());
        assertNull(rewarded.rawConfig.getKey());

        // cid given as an array yields one details entry per element.
        BannerConfig section = new BannerConfig(new JSONObject("{\"banner\":{\"cid\":[{\"key\":\"crid\"},{\"key\":\"cid\"}],\"wv\":{\"md\":6}}}"));
        assertEquals(2, section.cidDetailsList.size());
        assertEquals(6, section.getGenericDetails().getMd());
        assertEquals(AdSdkListenerKey.UNCACHEABLE, section.adUnitType);
        // A null config still yields details, and getActualMd for an AdMob banner then returns the
        // default.
        assertEquals(DEFAULT_MD, new BannerConfig(null).getGenericDetails().getActualMd(AdSdk.ADMOB, AdFormat.BANNER));

        // Only the player section is given; webview's jsonMD falls back to the default.
        InterstitialConfig interstitial = new InterstitialConfig(new JSONObject("{\"player\":{\"audioTrackMD\":3}}"));
        assertEquals(3, interstitial.getPlayerConfig().getAudioTrackMD());
        assertEquals(DEFAULT_MD, interstitial.getWebViewConfig().getJsonMD());
    }

    @Test
    public void aSectionThatIsNoObjectLeavesTheDefaults() throws Exception {
        // A null, a string and a number in place of a section are all treated as absent.
        JSONObject config = new JSONObject("{\"banner\":null,\"native\":\"x\",\"rewarded\":1}");
        assertEquals(DEFAULT_MD, new AdConfigHolder(config).getWvConfig().getMd());
        assertEquals(DEFAULT_MD, new GamBannerConfig(config).getGenericDetails().getMd());
        // Native defaults: mediation mode 2, and placement type 1 even with a null config.
        assertEquals(2, new NativeAdConfig(config).getMediationMode());
        assertEquals(1, new NativeAdConfig(null).getPlacementType());
        assertNull(new RewardedConfig(config).cidConfig.getKey());
        assertEquals(DEFAULT_MD, new AdMobRewardedConfig(config).getGenericDetails().getMd());
    }

    @Test
    public void readsTheAdsJsonAndDropsThePrivacyFields() throws Exception {
        Prefs.init(RuntimeEnvironment.getApplication());
        // A test object from ObjectTextSearchTest whose items list holds the strings to search.
        ObjectTextSearchTest.Bag ad = new ObjectTextSearchTest.Bag();
        ad.items.add("{\"ads\":[{\"id\":1}],\"ip\":\"10.0.0.1\"}");

        // The marker is the quoted key "ads", so the object whose text contains it is parsed, and
        // ip, listed for removal, is dropped.
        JSONObject json = JsonBuilder.build(AdSdkListenerKey.UNCACHEABLE, ad, "\"ads\"", List.of("ip"), 2);

        assertEquals(1, json.getJSONArray("ads").getJSONObject(0).getInt("id"));
        assertFalse(json.has("ip"));
        // No item contains the marker, so no JSON is built and null is returned.
        assertNull(JsonBuilder.build(AdSdkListenerKey.UNCACHEABLE, ad, "\"none\"", List.of(), 2));
    }

    @Test
    public void readsTextsOutOfAdXml() throws Exception {
        // Text nodes come back as a set with entities decoded; the whitespace between the tags
        // adds no entry.
        assertEquals(Set.of("Title", "Click & go"), XmlUtils.parseHtmlText("<ad><t>Title</t> <c>Click &amp; go</c></ad>"));
        // The content inside a tns:Ad element is returned as it stands.
        assertEquals("<VAST/>", XmlUtils.extractAdContent("<tns:Ad><VAST/></tns:Ad>"));
        // Without its end marker the slice keeps everything after the start marker.
        assertEquals("rest", XmlUtils.sliceBetween("  [rest", "[", "]"));
    }
}
