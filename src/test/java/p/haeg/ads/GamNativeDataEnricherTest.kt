package p.haeg.ads

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The GAM custom-template enricher: the kept click action's URL goes into the VAST as a ClickThrough. */
@RunWith(RobolectricTestRunner::class)
class GamNativeDataEnricherTest {

    private fun enrich(vast: String?, vararg actions: JSONObject): JSONObject {
        val data = JSONObject().put("tracking_urls_and_actions", JSONObject().put("click_actions", JSONArray(actions.toList())))
        if (vast != null) data.put("video", JSONObject().put("vast_xml", vast))
        val params = EnrichParams(false).apply { jsonData = data }
        val done = CountDownLatch(1)
        GamNativeDataEnricher().enrich(params) { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return params.jsonData!!
    }

    private fun action(type: Int, url: String?) = JSONObject().put("type", type).putOpt("url", url)

    @Test
    fun theConfiguredTypesUrlIsWrittenIntoVideoClicks() {
        val data = enrich("<Linear><VideoClicks><ClickTracking>t</ClickTracking></VideoClicks></Linear><Linear><VideoClicks></VideoClicks></Linear>",
            action(2, "https://other.example"), action(1, "https://land.example"), action(2, "https://late.example"))
        assertEquals("<Linear><VideoClicks><ClickTracking>t</ClickTracking><ClickThrough><![CDATA[https://land.example]]></ClickThrough></VideoClicks>"
            + "</Linear><Linear><VideoClicks></VideoClicks></Linear>", data.getJSONObject("video").getString("vast_xml"))
        val kept = data.getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions")
        assertEquals(1, kept.length())
        assertEquals("https://land.example", kept.getJSONObject(0).getString("url"))
    }

    @Test
    fun withoutVideoClicksABlockIsBuiltFromTheLastActionWithAUrl() {
        val data = enrich("<Creative><Linear><MediaFiles/></Linear></Creative>", action(3, "https://last.example"), action(4, null))
        assertEquals("<Creative><Linear><MediaFiles/><VideoClicks><ClickThrough><![CDATA[https://last.example]]></ClickThrough></VideoClicks></Linear></Creative>",
            data.getJSONObject("video").getString("vast_xml"))
        assertEquals("https://last.example", data.getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions").getJSONObject(0).getString("url"))
    }

    @Test
    fun aVastWithAClickThroughOrNoVideoIsLeftAsItIs() {
        val vast = "<Linear><VideoClicks><ClickThrough>x</ClickThrough></VideoClicks></Linear>"
        assertEquals(vast, enrich(vast, action(1, "https://land.example")).getJSONObject("video").getString("vast_xml"))
        assertEquals(2, enrich(null, action(1, "a"), action(1, "b")).getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions").length())
    }
}
