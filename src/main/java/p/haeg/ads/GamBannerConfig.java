/*
 * Reads the banner section of an ad-network JSON config and turns its tag object into
 * RefJsonConfigAdNetworksDetails through the inherited Gson.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamBannerConfig extends AdConfigProvider {

	public GamBannerConfig(@Nullable JSONObject config) {
		super(AdSdkListenerKey.ADMOB_BANNER_CID);
		// With no config or no banner object, configJson keeps the value the base class gave it.
		if (config != null) {
			if (config.optJSONObject("banner") != null)
				this.configJson = config.optJSONObject("banner");
		}
		parse();
	}

	@Override
	public void parse() {
		// Base parsing runs first, then the tag details are read from the same configJson.
		super.parse();
		parseTagConfig();
	}

	public final void parseTagConfig() {
		var tagConfigJson = configJson.optJSONObject("tag");
		if (tagConfigJson == null) {
			// A missing tag object gives empty details rather than null.
			jsonDetails = new RefJsonConfigAdNetworksDetails();
			return;
		}
		jsonDetails = gson.fromJson(tagConfigJson.toString(), RefJsonConfigAdNetworksDetails.class);
	}
}
