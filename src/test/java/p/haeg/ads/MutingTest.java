/*
 * Checks muting from AppHarbr's start: whether Google Mobile Ads and the AppLovin SDK are muted
 * for each pairing of the publisher's setMuteAds and the config's mute flag, and whether an ad's
 * AudioTrack reached through the event bus is muted with its sounded start posted to "/api/event".
 * setUp clears pending requests, starts the backend and sets both SDKs to unmuted, and start()
 * then writes the config and waits for initialization. showVideoAd wires AdEventSubscriptions and
 * AudioTrackPlayback to a fresh EventBus. It publishes onAdDisplayed, waits for a player duration
 * and then publishes onParamsReady.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Muting from the facade's start: the ad SDKs told to mute, and an ad's AudioTrack found, muted
 * and its start reported. The network's part is played here: an ad object holding its track, and
 * the display announced on the ad's event bus as a handler does.
 */
@RunWith(RobolectricTestRunner.class)
public class MutingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private Context context;

    /** An ad's own AudioTrack, with its volume kept where a run can read it. */
    static class SoundingTrack extends AudioTrack {
        /**
         * Starts at 1 and holds the last gain passed to setVolume, so a test can read whether the
         * track was muted.
         */
        float volume = 1f;

        SoundingTrack() {
            // A streaming 44100 Hz mono 16-bit PCM track with a 4096-byte buffer.
            super(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096, MODE_STREAM);
        }

        @Override
        public int setVolume(float gain) {
            volume = gain;
            return super.setVolume(gain);
        }
    }

    /** A video ad whose player holds the track one level down. */
    static class VideoAd {
        /**
         * The track sits in a field of an anonymous object under "player", so the search must
         * descend one level from the ad to reach it.
         */
        final Object player;

        VideoAd(AudioTrack track) {
            player = new Object() {
                final AudioTrack audioTrack = track;
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Both SDKs' mute flags are process-wide, so they are set to unmuted before each test,
        // giving the mute tests a known starting point.
        MobileAds.setAppMuted(false);
        AppLovinSdk.getInstance(context).getSettings().setMuted(false);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void start(boolean publisherMutes, boolean configMutes) throws Exception {
        // configMutes goes in as the mute flag, and the facebook player entry is what the
        // AudioTrack tests run under.
        BackendRun.writeConfig(folder.getRoot(), "{\"f\":{\"mute\":{\"e\":" + configMutes + "}},"
                + "\"adSdks\":{\"facebook\":{\"player\":{\"audioTrackMD\":3}}}}");
        List<PollStatus> results = new CopyOnWriteArrayList<>();
        AppHarbr.initialize(context, new AHSdkConfiguration(BackendRun.APP_KEY).setMuteAds(publisherMutes), results::add);
        assertTrue(BackendRun.await(() -> !results.isEmpty()));
    }

    private boolean sdksMuted() {
        // True only when both SDKs are muted.
        return MobileAds.isAppMuted() && AppLovinSdk.getInstance(context).getSettings().isMuted();
    }

    @Test
    public void adSdksAreMutedOnceTheConfigIsInWhenBothAllowIt() throws Exception {
        start(true, true);

        // Muting needs both the publisher's request and the config's flag.
        assertTrue(sdksMuted());
    }

    @Test
    public void adSdksAreNotMutedWhenThePublisherDoesNotAskIt() throws Exception {
        start(false, true);

        // If either one is false, neither SDK may be muted.
        assertFalse(MobileAds.isAppMuted() || AppLovinSdk.getInstance(context).getSettings().isMuted());
    }

    @Test
    public void adSdksAreNotMutedWhenTheSdkConfigForbidsIt() throws Exception {
        start(true, false);

        assertFalse(MobileAds.isAppMuted() || AppLovinSdk.getInstance(context).getSettings().isMuted());
    }

    /**
     * Shows a video ad through the event subscriptions, as an interstitial handler builds them,
     * and once its player is known, hands on the ad's params as the page's controller does.
     */
    private void showVideoAd(VideoAd ad) throws Exception {
        // A fresh bus for each show, so no earlier subscription hears this ad.
        EventBus bus = new EventBus(AppCoroutines.INSTANCE.getScope());
        List<Object> durations = new CopyOnWriteArrayList<>();
        // A duration arriving is the sign that the ad's player has been found.
        bus.subscribe(AdEvent.onPlayerDuration, duration -> {
            durations.add(duration);
            return kotlin.Unit.INSTANCE;
        });
        // Nothing keeps the instance, so the subscriptions its constructor makes on the bus are
        // what carry the rest of the flow.
        new AdEventSubscriptions(bus, AppCoroutines.INSTANCE.getScope(), AdSdk.FACEBOOK, AdFormat.INTERSTITIAL, null,
                new AudioTrackPlayback(new MraidPlaybackHost(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL,
                        AppCoroutines.INSTANCE.getScope(), AdSdkListenerKey.UNCACHEABLE, null)));
        bus.publish(AdEvent.onAdDisplayed, ad);
        // Params are published only once the player is known, matching the order in which the
        // page's controller hands them on.
        assertTrue(BackendRun.await(() -> !durations.isEmpty()));
        // The "video" in this HTML is what the reporting test looks for in the event body.
        bus.publish(AdEvent.onParamsReady, new EnrichParams("<html>video</html>", null));
    }

    /** The host's part: the device's media volume. */
    private void setMediaVolume(int volume) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Test
    public void videoAdStartingWithSoundIsMutedAndReportedAsAutoPlaySound() throws Exception {
        start(true, true);
        // A media volume of 7 means the ad starts with sound, so an event is expected and the
        // track's gain should drop to 0.
        setMediaVolume(7);
        SoundingTrack track = new SoundingTrack();

        showVideoAd(new VideoAd(track));

        assertTrue(BackendRun.await(() -> !run.backend.received("/api/event").isEmpty()));
        assertTrue(run.backend.received("/api/event").get(0).body.contains("video"));
        assertEquals(0f, track.volume, 0f);
    }

    @Test
    public void videoAdStartingMutedIsNotReported() throws Exception {
        start(true, true);
        // At volume 0 the ad starts muted; the test waits a second, then checks that no event was
        // sent.
        setMediaVolume(0);

        showVideoAd(new VideoAd(new SoundingTrack()));

        Thread.sleep(1000);
        BackendRun.await(() -> true);
        assertTrue(run.backend.received("/api/event").isEmpty());
    }
}
