/*
 * Supplies enrichment values for the tag and HTML fields of the enrich parameters, each run
 * through a Base64 decoder that falls back to the input text. The key-to-producer pairs and the
 * callback go to the base enrich method, which is given the dispatcher through the constructor.
 */
package p.haeg.ads

import android.util.Base64
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class Base64DataEnricher(
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseDataEnricher(dispatcher), DataEnricher {

    override fun enrich(params: EnrichParams, dataEnricherCallback: DataEnricherCallback) {
        enrich(
            params,
            dataEnricherCallback,
            EnricherKey.TAG to {
                Logger2.log(params.tag)
                decodeBase64IfValid(params.tag)
            },

            EnricherKey.HTML to {
                Logger2.log(params.html)
                decodeBase64IfValid(params.html)
            }
        )
    }

    /**
     * Returns null for null input. Returns decoded UTF-8 text when the string is non-empty and
     * CommonUtils.isBase64 accepts it. Otherwise it returns the original string, including when
     * decoding throws.
     */
    private fun decodeBase64IfValid(data: String?): String? {
        if (data == null) return null
        return if (data.isNotEmpty() && CommonUtils.isBase64(data)) {
            try {
                String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                Logger2.logException(e)
                data
            }
        } else {
            data
        }
    }
}
