/*
 * Tests DataEnricher implementations that change an EnrichParams in place. enrichNow runs enrich,
 * waits up to five seconds for the completion callback and hands back the same params for
 * assertions. The cases cover base64 decoding of tag and html, rewriting of file URLs, and removal
 * of HTMLResource blocks from VAST content. They also check that a second call on one enricher can
 * reuse an earlier result. Last, template() builds native template data, and GamNativeDataEnricher
 * must fold its click actions into the VAST.
 */
package p.haeg.ads

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EnrichersTest {

    /**
     * Returns the very object passed in, since the enrichers write their results into it. A
     * completion callback missing for five seconds fails the test.
     */
    private fun DataEnricher.enrichNow(params: EnrichParams): EnrichParams {
        val done = CountDownLatch(1)
        enrich(params) { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return params
    }

    @Test
    fun base64TagAndHtmlAreDecodedAndPlainTextKept() {
        val params = EnrichParams(false).apply {
            // NO_WRAP keeps the encoded tag free of line breaks.
            tag = Base64.encodeToString("<script>ad()</script>".toByteArray(), Base64.NO_WRAP)
            html = "<p>plain</p>"
        }
        Base64DataEnricher().enrichNow(params)
        assertEquals("<script>ad()</script>", params.tag)
        // "<p>plain</p>" has characters outside the base64 alphabet, so the enricher leaves it
        // unchanged.
        assertEquals("<p>plain</p>", params.html)
    }

    @Test
    fun fileUrlsAreRewrittenAndVastHtmlResourcesStripped() {
        val params = EnrichParams(false).apply { html = "<img src=\"file:///android_asset/ad.png\">" }
        MobileFileUrlEnricher().enrichNow(params)
        assertEquals("<img src=\"mobile-sdk-file://android_asset/ad.png\">", params.html)

        val vast = EnrichParams(false).apply {
            jsonData = JSONObject().put("ge_vast_content", "<Ad><HTMLResource>x</HTMLResource><Linear/><HTMLResource><![CDATA[\n<p>y</p>\n]]></HTMLResource></Ad>")
        }
        VastContentEnricher().enrichNow(vast)
        // Both HTMLResource elements go, including one whose CDATA spans newlines, and the rest of
        // the VAST keeps its order.
        assertEquals("<Ad><Linear/></Ad>", vast.jsonData!!.getString("ge_vast_content"))
    }

    @Test
    fun laterCallsGetTheCachedResultOrARunOfTheirOwn() {
        val enricher = MobileFileUrlEnricher()
        enricher.enrichNow(EnrichParams(false).apply { tag = "file:///a/b.js" })
        val second = enricher.enrichNow(EnrichParams(false).apply { tag = "other" })
        // The second call's own tag "other" is ignored. It gets the rewritten tag from the first
        // run on the same enricher.
        assertEquals("mobile-sdk-file://a/b.js", second.tag)

        val empty = Base64DataEnricher()
        empty.enrichNow(EnrichParams(false))
        // A first run that had nothing to decode is not reused: the later call runs itself and
        // keeps "<b>", which is not base64.
        assertEquals("<b>", empty.enrichNow(EnrichParams(false).apply { html = "<b>" }).html)
    }

    /**
     * Builds jsonData with tracking_urls_and_actions.click_actions as objects of type and url.
     * putOpt leaves out a null url, and video.vast_xml is added only for a non-null vast.
     */
    private fun template(vast: String?, vararg actions: Pair<Int, String?>): EnrichParams = EnrichParams(false).apply {
        jsonData = JSONObject().put("tracking_urls_and_actions", JSONObject().put("click_actions",
            JSONArray(actions.map { JSONObject().put("type", it.first).putOpt("url", it.second) })))
            .apply { if (vast != null) put("video", JSONObject().put("vast_xml", vast)) }
    }

    private fun EnrichParams.clickActions() = jsonData!!.getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions")

    @Test
    fun customTemplateClickUrlGoesIntoTheVastOnce() {
        // The configured type (1) wins; only the first VideoClicks gets it.
        val typed = GamNativeDataEnricher().enrichNow(template("<VideoClicks><ClickTracking>t</ClickTracking></VideoClicks><VideoClicks></VideoClicks>",
            2 to "https://other.example", 1 to "https://land.example", 2 to "https://late.example"))
        // The ClickThrough is wrapped in CDATA and goes after the existing ClickTracking of the
        // first VideoClicks. The second VideoClicks stays empty.
        assertEquals("<VideoClicks><ClickTracking>t</ClickTracking><ClickThrough><![CDATA[https://land.example]]></ClickThrough></VideoClicks><VideoClicks></VideoClicks>",
            typed.jsonData!!.getJSONObject("video").getString("vast_xml"))
        // The click_actions array now starts with the chosen action's URL.
        assertEquals("https://land.example", typed.clickActions().getJSONObject(0).getString("url"))
        // Else the last action with a URL is kept, though a later one lacks it.
        val last = GamNativeDataEnricher().enrichNow(template("<Linear></Linear>", 3 to "https://last.example", 4 to null))
        // Of the two actions, only the one of type 3 with a URL is kept, though the type 4 action
        // comes later.
        assertEquals(1, last.clickActions().length())
        assertEquals("https://last.example", last.clickActions().getJSONObject(0).getString("url"))
        // Without VideoClicks, the first Linear gets them and the rest of the VAST is kept.
        assertEquals("<Linear><VideoClicks><ClickThrough><![CDATA[a]]></ClickThrough></VideoClicks></Linear><Linear></Linear>",
            GamNativeDataEnricher().enrichNow(template("<Linear></Linear><Linear></Linear>", 1 to "a")).jsonData!!.getJSONObject("video").getString("vast_xml"))
        // A VAST with its ClickThrough, or no video at all, is left as it is.
        val vast = "<VideoClicks><ClickThrough>x</ClickThrough></VideoClicks>"
        assertEquals(vast, GamNativeDataEnricher().enrichNow(template(vast, 1 to "a")).jsonData!!.getJSONObject("video").getString("vast_xml"))
        // With no video object, both click actions stay in the array.
        assertEquals(2, GamNativeDataEnricher().enrichNow(template(null, 1 to "a", 1 to "b")).clickActions().length())
    }
}
