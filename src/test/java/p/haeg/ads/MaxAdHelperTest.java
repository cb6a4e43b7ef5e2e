/*
 * Checks three MaxAdHelper lookups against fixed inputs: the placement key in a credentials
 * Bundle, an AppLovin zone id from ad JSON, and which AppLovin versions are supported.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MaxAdHelper's rules: the placement key of a network's credentials, an AppLovin ad's zone id, the
 * AppLovin versions whose playback is followed through AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxAdHelperTest {

    @Test
    public void placementKeyIsTheFirstNamingAPlacementElseTheDefault() {
        Bundle credentials = new Bundle();
        credentials.putString("app_id", "a");
        credentials.putString("Ad_Placement_Id", "p");
        // app_id is passed over in favour of Ad_Placement_Id. Once that key is removed, or when
        // there is no Bundle at all, the default passed in is returned.
        assertEquals("Ad_Placement_Id", MaxAdHelper.INSTANCE.findPlacementKey(credentials, "placement"));
        credentials.remove("Ad_Placement_Id");
        assertEquals("zone", MaxAdHelper.INSTANCE.findPlacementKey(credentials, "zone"));
        assertEquals("zone", MaxAdHelper.INSTANCE.findPlacementKey(null, "zone"));
    }

    @Test
    public void zoneIdIsGivenElseBuiltFromSizeAndType() throws Exception {
        assertEquals("z-1", MaxAdHelper.INSTANCE.getZoneId(new JSONObject("{\"zone_id\":\"z-1\",\"ad_size\":\"BANNER\"}")));
        // Without zone_id, the id is built from ad_size and ad_type, lower-cased and joined with
        // an underscore, so BANNER and Native give banner_native.
        assertEquals("banner_native", MaxAdHelper.INSTANCE.getZoneId(new JSONObject("{\"ad_size\":\"BANNER\",\"ad_type\":\"Native\"}")));
    }

    @Test
    public void versionsFrom11_0_5AreSupported() {
        assertTrue(MaxAdHelper.INSTANCE.isVersionSupported("11.0.5"));
        assertTrue(MaxAdHelper.INSTANCE.isVersionSupported("11.1"));
        assertTrue(MaxAdHelper.INSTANCE.isVersionSupported("12.4.0"));
        assertFalse(MaxAdHelper.INSTANCE.isVersionSupported("11.0.4"));
        assertFalse(MaxAdHelper.INSTANCE.isVersionSupported("9.15.3"));
        // A null or unparsable version counts as supported, while 11.0.4 and 9.15.3 do not.
        assertTrue(MaxAdHelper.INSTANCE.isVersionSupported(null));
        assertTrue(MaxAdHelper.INSTANCE.isVersionSupported("beta"));
    }
}
