package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Rewrites file URLs in the tag and the HTML.
 */
class MobileFileUrlEnricher (
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: EnrichParams, dataEnricherCallback: DataEnricherCallback) {
        enrich(params, dataEnricherCallback,
            EnricherKey.TAG to { rewriteFileUrls(params.tag) },
            EnricherKey.HTML to { rewriteFileUrls(params.html) }
        )
    }

    companion object {
        fun rewriteFileUrls(input: String?): String? {
            return input?.replace(Regex("file:///[\\w\\d./_-]+\\."), { matchResult ->
                matchResult.value.replace("file:///", "mobile-sdk-file://")
            })
        }
    }
}
