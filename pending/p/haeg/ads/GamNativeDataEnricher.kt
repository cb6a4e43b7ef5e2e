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
) : DataEnricher2(coroutineDispatcher), DataEnricher {
    /**
     * Cast throws if the registry holds no NativeAdConfig for GAM native.
     */
    var nativeConfig: NativeAdConfig =
        AdapterRegistry.getInstance()
            .getAdapter(AdSdk.GAM, AdFormat.NATIVE) as NativeAdConfig

    override fun enrich(
        params: EnrichParams,
        dataEnricherCallback: DataEnricherCallback
    ) {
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
            // Each missing key returns the data unchanged, so ads without video or click actions
            // pass through untouched.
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
            // Prefer the action whose type matches the configured one, otherwise the last one with a URL
            for (i in 0 until clickActionsArray.length()) {
                clickActionIter = clickActionsArray.getJSONObject(i)
                if (clickActionIter.has("url")) {
                    if (clickActionIter.optInt("type", 0) == nativeConfig.placementType) {
                        clickUrl = clickActionIter.optString("url")
                        break
                    } else {
                        clickUrl = clickActionIter.optString("url")
                    }
                }
            }
            if(TextUtils.isEmpty(clickUrl)){
                return jsonData
            }
            // The array is cut to clickActionIter, the entry the loop stopped on. When nothing
            // matched, this is the final entry, which may lack a URL even when clickUrl came from
            // an earlier one.
            jsonData.getJSONObject("tracking_urls_and_actions").put("click_actions", JSONArray().put(clickActionIter))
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
                // Only the text between the first and second "</VideoClicks>" is kept after the
                // split; any later parts are dropped.
                val splitVast = vastXml.split("</VideoClicks>").toTypedArray()
                if(splitVast.size < 2){
                    return jsonData
                }
                newVast = StringBuilder(splitVast[0])
                newVast.append("<ClickThrough><![CDATA[")
                    .append(clickUrl)
                    .append("]]></ClickThrough>")
                newVast.append("</VideoClicks>")
                newVast.append(splitVast[1])
                jsonData.getJSONObject("video").put("vast_xml", newVast.toString())
            }
            else {
                // With no VideoClicks block, one is built just before the first "</Linear>"; as
                // above, text after a second "</Linear>" is lost.
                val splitVast = vastXml.split("</Linear>").toTypedArray()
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
            Logger2.logException(exception)
        }
        return jsonData
    }
}
