package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class VastContentEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(
        params: EnrichParams,
        dataEnricherCallback: DataEnricherCallback,
    ) {
        // The enriched content is stored under EnricherKey.CONTENT and is computed by the base
        // class on the injected dispatcher.
        enrich(params, dataEnricherCallback,
            EnricherKey.CONTENT to { stripHtmlResources(params.jsonData) })
    }

    // Removes every <HTMLResource> block from the VAST content
    private fun stripHtmlResources(input: JSONObject?): JSONObject? {
        return input?.let {
            // A missing field becomes an empty string, so the key is written back even when it was
            // absent.
            val content = it.optString("ge_vast_content", "")
            // The non-greedy pattern removes each block separately; because dot does not match
            // newlines on its own, DOT_MATCHES_ALL is set, so blocks that span lines go too.
            val filteredContent = content.replace(
                "<HTMLResource>.*?</HTMLResource>".toRegex(RegexOption.DOT_MATCHES_ALL)
            ) { matchedResult ->
                matchedResult.value.replace(matchedResult.value, "")
            }
            // put mutates the input object and returns it, so the caller's JSON is changed in
            // place.
            it.put("ge_vast_content", filteredContent)
        }
    }
}
