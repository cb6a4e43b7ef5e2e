/*
 * Holds the player settings that Gson parses from the "player" object of an ad config JSON.
 * playerConfig stays null when the JSON or that object is absent, and subclasses read their own
 * sections from the same JSON.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefPlayerConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

open class PlayerAdConfig(jsonObject: JSONObject?) {

    var playerConfig: RefPlayerConfigAdNetworksDetails? = null
        private set

    init {
        jsonObject?.optJSONObject("player")?.let { playerObj ->
            playerConfig = Gson().fromJson(playerObj.toString(), RefPlayerConfigAdNetworksDetails::class.java)
        }
    }
}
