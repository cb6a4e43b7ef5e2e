/*
 * Enriches GAM native ad data by rewriting its JSON content: it picks one URL from the click
 * actions under tracking_urls_and_actions, cuts that array down to the chosen action, and writes
 * the URL into the video's VAST XML as a ClickThrough element. The public enrich hands the
 * base-class enrich a single CONTENT step that calls injectClickThrough on params.jsonData. The
 * preferred click-action type comes from the NativeAdConfig registered for GAM native ads, read
 * once when the enricher is built. The JSON object is changed in place and returned, and any
 * missing key ends the work early.
 */
package p.haeg.ads

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GamNativeDataEnricher @JvmOverloads constructor(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {
    /**
     * Its placementType is the click-action type that injectClickThrough prefers over the other
     * actions.
     */
    var nativeConfig: NativeAdConfig =
        AdapterRegistry.getInstance()
            .getAdapter(AdSdk.GAM, AdFormat.NATIVE) as NativeAdConfig

    override fun enrich(
        params: EnrichParams,
        dataEnricherCallback: DataEnricherCallback
    ) {
        // The lambda reads params.jsonData only when it is invoked, so the rewrite acts on the
        // object the params hold at that moment.
        enrich(params,dataEnricherCallback,
            EnricherKey.CONTENT to { injectClickThrough(params.jsonData) },
        )
    }

    // Keeps a single click action and writes its URL into the VAST XML as a ClickThrough
    private fun injectClickThrough(jsonData: JSONObject?): JSONObject?{
        if(jsonData == null){
            return null
        }
        try {
            if(!jsonData.has("video")){
                return jsonData
            }
            if(!jsonData.has("tracking_urls_and_actions")){
                return jsonData
            }
            if(!jsonData.getJSONObject("tracking_urls_and_actions").has("click_actions")){
                return jsonData
            }
            val clickActionsArray = jsonData.getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions")
            if(clickActionsArray.length() < 1){
                return jsonData
            }
            var clickUrl: String? = null
            var clickActionIter = JSONObject()
            var clickAction = JSONObject()
            // Prefer the action whose type matches the configured one, otherwise the last one with a URL
            for (i in 0 until clickActionsArray.length()) {
                clickActionIter = clickActionsArray.getJSONObject(i)
                if (clickActionIter.has("url")) {
                    clickAction = clickActionIter
                    // Example: with placementType 2 and actions [{type 1, url A}, {url B}, {type
                    // 2, url C}], C is taken and the loop stops. With placementType 3, C is still
                    // taken, as the last action with a url. A missing type counts as 0.
                    if (clickActionIter.optInt("type", 0) == nativeConfig.placementType) {
                        clickUrl = clickActionIter.optString("url")
                        break
                    } else {
                        clickUrl = clickActionIter.optString("url")
                    }
                }
            }
            // This covers both cases where no action has a url and where the chosen url is an
            // empty string; the click_actions array is then left untouched.
            if(TextUtils.isEmpty(clickUrl)){
                return jsonData
            }
            // The array is cut to the action whose URL was taken.
            jsonData.getJSONObject("tracking_urls_and_actions").put("click_actions", JSONArray().put(clickAction))
            val videoObj = jsonData.getJSONObject("video")
            if(!videoObj.has("vast_xml")){
                return jsonData
            }
            val vastXml = videoObj.getString("vast_xml")
            if(vastXml.contains("<ClickThrough")){ // already has click through, shouldn't modify
                return jsonData
            }
            var newVast: StringBuilder
            if(vastXml.contains("<VideoClicks>")){
                // Split at the first "</VideoClicks>" only, so the rest of the VAST is kept whole.
                val splitVast = vastXml.split("</VideoClicks>", limit = 2).toTypedArray()
                // The opening tag was found but the closing tag was not, so there is no place to
                // insert and the VAST is left as it was.
                if(splitVast.size < 2){
                    return jsonData
                }
                newVast = StringBuilder(splitVast[0])
                // The ClickThrough goes just before the closing tag, so any elements already
                // inside VideoClicks stay ahead of it.
                newVast.append("<ClickThrough><![CDATA[")
                    .append(clickUrl)
                    .append("]]></ClickThrough>")
                newVast.append("</VideoClicks>")
                newVast.append(splitVast[1])
                jsonData.getJSONObject("video").put("vast_xml", newVast.toString())
            }
            else {
                // With no VideoClicks block, one is built just before the first "</Linear>".
                val splitVast = vastXml.split("</Linear>", limit = 2).toTypedArray()
                // When there is no closing Linear tag, the VAST is kept, but click_actions has
                // already been cut to the chosen action.
                if(splitVast.size < 2){
                    return jsonData
                }
                newVast = StringBuilder(splitVast[0])
                newVast.append("<VideoClicks>")
                newVast.append("<ClickThrough>")
                    .append("<![CDATA[")
                    .append(clickUrl)
                    .append("]]>")
                    .append("</ClickThrough>")
                newVast.append("</VideoClicks>")
                newVast.append("</Linear>")
                newVast.append(splitVast[1])
                jsonData.getJSONObject("video").put("vast_xml", newVast.toString())
            }

        } catch (exception: JSONException) {
            // The exception is logged and not rethrown, so the object is returned with whatever
            // edits were already made.
            Logger2.logException(exception)
        }
        return jsonData
    }
}
