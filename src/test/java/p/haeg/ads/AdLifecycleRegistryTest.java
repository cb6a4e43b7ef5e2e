/*
 * Checks that the lifecycle registry delivers destroy and hide events only to observers registered
 * for that ad. Observers are registered through the AppHarbr facade, but events are fired directly
 * through AdLifecycleRegistry.INSTANCE. The observer factory writes each event into a shared list
 * as a name-tagged string, and the assertions compare that list.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;

import com.appharbr.sdk.engine.AdLifecycleObserver;
import com.appharbr.sdk.engine.AppHarbr;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdLifecycleRegistryTest {

    /** A publisher's observer of an ad, handing out a new reference to it on each call. */
    static AdLifecycleObserver observer(Object ad, String name, List<String> heard) {
        return new AdLifecycleObserver() {
            @Override
            public WeakReference<Object> getAdReference() {
                // Each call returns a fresh WeakReference. The registry therefore has to match
                // observers by the ad they refer to, not by the identity of the reference.
                return new WeakReference<>(ad);
            }

            @Override
            public void onAdDestroyed() {
                heard.add(name + " destroyed");
            }

            @Override
            public void onAdHidden() {
                heard.add(name + " hidden");
            }
        };
    }

    @Test
    public void aDestroyedAdsObserversHearItOnceAndAnUnregisteredOneNot() {
        Object ad = new Object();
        Object other = new Object();
        List<String> heard = new ArrayList<>();
        AppHarbr.registerAdLifecycleObserver(observer(ad, "first", heard));
        AppHarbr.registerAdLifecycleObserver(observer(ad, "second", heard));
        AdLifecycleObserver gone = observer(ad, "gone", heard);
        AppHarbr.registerAdLifecycleObserver(gone);
        // This observer is unregistered before any event, so "gone" must never appear in heard.
        AppHarbr.unregisterAdLifecycleObserver(gone);
        AppHarbr.registerAdLifecycleObserver(observer(other, "other", heard));

        AdLifecycleRegistry.INSTANCE.destroyAd(ad);
        // Destroying the same ad a second time adds nothing: the expected list holds each name
        // once.
        AdLifecycleRegistry.INSTANCE.destroyAd(ad);
        // A null comparator sorts the strings in natural order, so the assertion does not depend
        // on the order in which observers are notified.
        heard.sort(null);
        assertEquals(List.of("first destroyed", "second destroyed"), heard);

        AdLifecycleRegistry.INSTANCE.hideAd(other);
        AdLifecycleRegistry.INSTANCE.destroyAd(other);
        assertEquals("other hidden", heard.get(2));
        // A size of 3 shows that destroying other after hiding it tells its observer nothing more.
        assertEquals(3, heard.size());
    }
}
