/*
 * Builds and logs a text table that compares each integrated ad network adapter with the adapter
 * versions supported for this SDK's version. printDebugTable writes one row per entry of
 * integratedAdapters, in the TreeMap's key order. It uses findCompatibleVersion to pick the
 * supported range and the mismatch map to choose the status. appendCentered and appendSpaces pad
 * every cell to its column width.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.configuration.model.SdkVersionSupport
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import java.util.TreeMap

object MismatchReporter {

    fun printDebugTable(
        integratedAdapters: TreeMap<AdSdk, String>,
        adapterCompatibleInfo: Map<AdSdk, TreeMap<Int, SdkVersionSupport>>,
        adapterMismatchInfoMap: Map<AdSdk, AdapterMismatchInfo?>,
        needToPrint: Boolean
    ) {

        // Nothing is logged when printing isn't asked for or the version config is missing.
        if (needToPrint) {
            if (SdkVersionRegistry.isConfigMissing()) {
                return
            }

            // The SDK's own version as an int, the key that findCompatibleVersion looks up.
            val sdkVersion = ClassUtils.parseVerToInt(BuildConfig.VERSION_NAME)
            // Widths of the four columns: network, adapter version, supported range and status.
            val columnWidths = intArrayOf(20, 21, 32, 23)

            val stringBuilder = StringBuilder()
            stringBuilder.append(
                """ 
                  
                     +--------------------------------------------------------------------+
                     |##########             AD NETWORKS DEBUGGER               ##########|
                     |##########                    APPHARBR                    ##########|
                     |##########                SDK Version - ${BuildConfig.VERSION_NAME}             ##########|
                     |########## API KEY - ${AppHarbr.getAHSdkConfiguration()?.apiKey} ##########|
                     +--------------------------------------------------------------------+
     +---------------------------------------------------------------------------------------------------+
     |      NETWORKS      |   Adapter Version   |   Adapter Supported Versions   |        Status         |
     -----------------------------------------------------------------------------------------------------"""
            )

            integratedAdapters.forEach { entry ->
                stringBuilder.append("\n     |")
                appendCentered(entry.key.displayName.uppercase(), columnWidths[0], stringBuilder)
                appendCentered(entry.value, columnWidths[1], stringBuilder)
                val compatibleVersion =
                    findCompatibleVersion(adapterCompatibleInfo, entry.key, sdkVersion)

                // A network with no compatible range gets only its first two cells, so its row
                // shows no range or status.
                compatibleVersion?.let {
                    appendCentered(
                        it.minVersion.toString() + " - " + it.maxVersion,
                        columnWidths[2],
                        stringBuilder
                    )
                    // containsKey decides, not the value, so a key mapped to null still shows
                    // version_mismatch.
                    if (adapterMismatchInfoMap.containsKey(entry.key)) {
                        appendCentered(
                            AdapterStatus.VERSION_MISMATCH.name.lowercase(),
                            columnWidths[3],
                            stringBuilder
                        )
                    } else {
                        appendCentered(
                            AdapterStatus.COMPLETE.name.lowercase(),
                            columnWidths[3],
                            stringBuilder
                        )
                    }
                }
            }
            stringBuilder.append("\n     +---------------------------------------------------------------------------------------------------+\n  ")

            Logger2.info(stringBuilder.toString())
        }
    }

    fun findCompatibleVersion(
        adapterCompatibleInfo: Map<AdSdk, TreeMap<Int, SdkVersionSupport>>,
        adSdk: AdSdk,
        searchSdkVersion: Int
    ): SdkVersionSupport? {
        if (!adapterCompatibleInfo.containsKey(adSdk)) return null

        val sdkVersionSupportTreeMap =
            adapterCompatibleInfo[adSdk] ?: return null

        // An exact version key wins outright.
        if (sdkVersionSupportTreeMap.containsKey(searchSdkVersion)) {
            return sdkVersionSupportTreeMap[searchSdkVersion]
        }

        // Otherwise take the entry of the closest lower version, or the lowest one known
        var previous = sdkVersionSupportTreeMap.firstEntry()?.value

        // Walks the keys in ascending order and returns the value of the last key below the
        // search. For example, with keys 100, 200 and 300, a search for 250 returns 200's value,
        // 50 returns 100's (the first entry) and 400 returns 300's.
        sdkVersionSupportTreeMap.forEach { entry ->
            if (entry.key > searchSdkVersion) {
                return previous
            }
            previous = entry.value
        }
        return previous
    }

    fun appendCentered(
        tableItem: String,
        tableItemLength: Int,
        stringBuilder: StringBuilder
    ) {
        // Example with width 20: "ab" gives padding 8, so 9 spaces, ab, 8 spaces and one more
        // space fill 20 before the bar. "abc" gives padding 7, so 8 + 3 + 7 + 1 plus the
        // odd-remainder space, which also makes 20.
        val padding = (tableItemLength - tableItem.length) / 2 - 1
        appendSpaces(stringBuilder, padding)
        stringBuilder.append(tableItem)
        appendSpaces(stringBuilder, padding - 1)
        stringBuilder.append(" ")
        if ((tableItemLength - tableItem.length) % 2 != 0) stringBuilder.append(" ")
        stringBuilder.append("|")
    }

    fun appendSpaces(stringBuilder: StringBuilder, count: Int) {
        // The range is inclusive, so count + 1 spaces are added; a count below zero adds none.
        for (i in 0..count) {
            stringBuilder.append(" ")
        }
    }

}
