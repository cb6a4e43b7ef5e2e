/*
 * Holds the SDK, format, scope, listener key and first candidate view used for MRAID playback.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

class MraidPlaybackHost(
    val adSdk: AdSdk,
    val adFormat: AdFormat,
    val scope: CoroutineScope,
    val reflectionId: AdSdkListenerKey,
    val firstOptionView: Any?,
) {
    /**
     * Always Dispatchers.Main, whatever scope is passed in.
     */
    val dispatcher: MainCoroutineDispatcher = Dispatchers.Main
}
