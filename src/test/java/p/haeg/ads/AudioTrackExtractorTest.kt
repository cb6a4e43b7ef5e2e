/*
 * Tests, on virtual time, how AudioTrackPlayback searches an ad for its AudioTrack through an
 * MraidPlaybackHost bound to a TestScope. The stored config sets an initial delay of 100 ms, a
 * delay multiplier of 2, a timeout of 2 and a depth of 2. Each PlaybackResult is logged with the
 * scheduler's current time, so the assertions check when the callback fired as well as the mute
 * state.
 */
package p.haeg.ads

import android.media.AudioTrack
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The search for an ad's AudioTrack on virtual time: its backoff and its timeout. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AudioTrackExtractorTest {

    /**
     * Also installed as Main in setUp, so work sent to the main dispatcher runs on this virtual
     * clock.
     */
    private val dispatcher = StandardTestDispatcher()
    private val scope = TestScope(dispatcher)
    private val heard = mutableListOf<Pair<Long, AudioMuteState>>()

    /** An ad object whose track appears while the search runs. */
    private class Ad {
        var track: AudioTrack? = null
    }

    private val ad = Ad()

    @Before
    fun setUp() {
        Dispatchers.setMain(dispatcher)
        Prefs.init(RuntimeEnvironment.getApplication())
        // An audioTrackTimeout of 2 shows up as 2000 ms in the timeout test, so the value is in
        // seconds.
        AdapterRegistryTest.storeSdkConfig("{\"adSdks\":{\"facebook\":{\"player\":{\"audioTrackInitialDelay\":100," +
                "\"audioTrackTimeout\":2,\"audioTrackMD\":2,\"audioTrackDelayMultiplayer\":2}}}}")
    }

    @After
    fun tearDown() {
        Dispatchers.resetMain()
    }

    private fun request(playback: AudioTrackPlayback) {
        playback.requestPlayerInfo(ad, object : PlayerInfoCallback {
            override fun onPlayerInfo(playerInfo: PlaybackResult) {
                heard.add(scope.testScheduler.currentTime to playerInfo.muteState)
            }
        })
    }

    private fun playback() = AudioTrackPlayback(
        MraidPlaybackHost(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL, scope, AdSdkListenerKey.UNCACHEABLE, null)
    )

    @Test
    fun looksAgainAfterGrowingDelaysAndStartsOverOnEveryExtraction() {
        val playback = playback()
        repeat(2) {
            val start = scope.testScheduler.currentTime
            ad.track = null
            request(playback)
            // Looks at 0, 100, 200, 400 and 600 ms, then waits 800 ms.
            scope.advanceTimeBy(650)
            // Set after the look at 600 ms, so the next look, at 600 + 800 = 1400 ms, finds the
            // track.
            ad.track = MutingTest.SoundingTrack()
            scope.advanceUntilIdle()

            // The second round also expects 1400 ms from its own start, so each request restarts
            // the backoff at 100 ms; one callback per request gives the size of 2.
            assertEquals(start + 1400, heard.last().first)
        }
        assertEquals(2, heard.size)
    }

    @Test
    fun givesUpAtTheTimeoutAndCallsBackOnce() {
        request(playback())
        scope.advanceUntilIdle()

        // With no track ever set, the search stops at 2000 ms and reports Unknown exactly once.
        assertEquals(listOf(2000L to AudioMuteState.Unknown), heard)
    }
}
