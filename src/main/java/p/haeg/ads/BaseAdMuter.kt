/*
 * Looks up the player configuration of the adapter registered for the host's ad SDK and format,
 * once at construction, and falls back to a default configuration object.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefPlayerConfigAdNetworksDetails

internal abstract class BaseAdMuter(playerMuterParams: MraidPlaybackHost) {
    val adNetworkDetails: RefPlayerConfigAdNetworksDetails
    init {
        // Stays the default when the adapter is not a PlayerAdConfig, when its playerConfig is
        // null, or when the lookup throws.
        var playerConfig = RefPlayerConfigAdNetworksDetails()
        try {
            (AdapterRegistry.getInstance().getAdapter(
                playerMuterParams.adSdk,
                playerMuterParams.adFormat
            ) as? PlayerAdConfig)?.playerConfig?.let {
                playerConfig = it
            }
        }catch (ex: Exception){
            Logger2.logException(ex)
        }
        adNetworkDetails = playerConfig
    }

}
