package p.haeg.ads

import android.util.Base64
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

    private fun DataEnricher.enrichNow(params: EnrichParams): EnrichParams {
        val done = CountDownLatch(1)
        enrich(params) { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return params
    }

    @Test
    fun base64TagAndHtmlAreDecodedAndPlainTextKept() {
        val params = EnrichParams(false).apply {
            tag = Base64.encodeToString("<script>ad()</script>".toByteArray(), Base64.NO_WRAP)
            html = "<p>plain</p>"
        }
        Base64DataEnricher().enrichNow(params)
        assertEquals("<script>ad()</script>", params.tag)
        assertEquals("<p>plain</p>", params.html)
    }

    @Test
    fun fileUrlsAreRewrittenAndVastHtmlResourcesStripped() {
        val params = EnrichParams(false).apply { html = "<img src=\"file:///android_asset/ad.png\">" }
        MobileFileUrlEnricher().enrichNow(params)
        assertEquals("<img src=\"mobile-sdk-file://android_asset/ad.png\">", params.html)

        val vast = EnrichParams(false).apply {
            jsonData = JSONObject().put("ge_vast_content", "<Ad><HTMLResource>x</HTMLResource><Linear/></Ad>")
        }
        VastContentEnricher().enrichNow(vast)
        assertEquals("<Ad><Linear/></Ad>", vast.jsonData!!.getString("ge_vast_content"))
    }

    @Test
    fun laterCallsGetTheCachedResultOrARunOfTheirOwn() {
        val enricher = MobileFileUrlEnricher()
        enricher.enrichNow(EnrichParams(false).apply { tag = "file:///a/b.js" })
        val second = enricher.enrichNow(EnrichParams(false).apply { tag = "other" })
        assertEquals("mobile-sdk-file://a/b.js", second.tag)

        val empty = Base64DataEnricher()
        empty.enrichNow(EnrichParams(false))
        assertEquals("<b>", empty.enrichNow(EnrichParams(false).apply { html = "<b>" }).html)
    }
}
