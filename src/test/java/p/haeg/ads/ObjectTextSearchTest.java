/*
 * Tests a reflective search that walks an object graph for texts containing a query, and the path
 * cache it fills per listener key. The search reaches into fields, list items, map keys and
 * values, array elements, JSON keys and view children. Each test builds a small graph, some of
 * them cyclic, from Ad, Response and Bag. It then calls ObjectTextSearch or ObjectFieldSearch and
 * checks the hits, their containers and paths, and whether a path was cached.
 * ObjectTextSearch.searchHelper is static, so a path cached in one test is still there in the
 * next.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.utils.CachedFieldType;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ObjectTextSearchTest {

    /** A network's ad: its response refers back to it. */
    static class Ad {
        /**
         * Together with Response.owner this makes a cycle, and the searches in these tests still
         * have to return through it.
         */
        Response response;
    }

    /**
     * The markup is a small JSON text with the creative id under "crid". The tests expect the
     * whole markup string back, not just the id.
     */
    static class Response {
        Ad owner;
        String markup;
    }

    /**
     * A container with one field of each kind the search is expected to descend into: a list, a
     * map (both keys and values), an object array, a JSONObject, a nested Bag, a ViewGroup and an
     * untyped tag.
     */
    static class Bag {
        List<Object> items = new ArrayList<>();
        Map<Object, Object> map = new HashMap<>();
        Object[] array;
        JSONObject json;
        /**
         * Tests set this to the bag itself to make a cycle, or to a chain of new bags to put a
         * text deeper down.
         */
        Bag inner;
        ViewGroup group;
        Object tag;
    }

    @Before
    public void setUp() {
        // Cached paths are stored in and restored from Prefs, which the restart case relies on.
        // Prefs is therefore set up with the Robolectric application before each test.
        Prefs.init(RuntimeEnvironment.getApplication());
    }

    /**
     * For creativeId "c-1" the markup is {"crid":"c-1","w":320}, the exact string the assertions
     * compare against.
     */
    private static Ad ad(String creativeId) {
        Ad ad = new Ad();
        ad.response = new Response();
        ad.response.owner = ad;
        ad.response.markup = "{\"crid\":\"" + creativeId + "\",\"w\":320}";
        return ad;
    }

    @Test
    public void findsTheCreativeIdByItsKeyCachesThePathAndKeepsItAcrossARestart() throws Exception {
        // The SDK has its context, as after the host's initialize, so the paths are stored.
        java.lang.reflect.Field context = AppHarbr.class.getDeclaredField("context");
        // The field is not public, so access must be opened before it is set; the target is null
        // because the field is static.
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // The stored config gives GAM native a cid entry whose key is "crid" with its quotes, plus
        // md 3. The adapter fetched next is built from this entry.
        AdapterRegistryTest.storeSdkConfig("{\"adSdks\":{\"gam\":{\"native\":{\"cid\":[{\"key\":\"\\\"crid\\\"\",\"md\":3}]}}}}");
        // The cast holds only if the registry built a NativeAdConfig for GAM native from the
        // config just stored.
        NativeAdConfig config = (NativeAdConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.GAM, AdFormat.NATIVE);

        // The single hit is the markup holding the quoted key, and because there was only one, its
        // path is then cached under GAM_NATIVE_CID.
        assertEquals("{\"crid\":\"c-1\",\"w\":320}", config.resolveCidData(ad("c-1"), AdSdk.GAM, AdFormat.NATIVE));
        assertTrue(ObjectTextSearch.searchHelper.contains(AdSdkListenerKey.GAM_NATIVE_CID));

        // The next ad is read straight along the cached path.
        SearchResult next = ObjectFieldSearch.findMatch(AdSdkListenerKey.GAM_NATIVE_CID, String.class, ad("c-2"), ObjectTextSearch.searchHelper, "\"crid\"", false);
        assertTrue(next.isFound());
        assertEquals("{\"crid\":\"c-2\",\"w\":320}", next.getValue());
        assertEquals("{\"crid\":\"c-2\",\"w\":320}", config.resolveCidData(ad("c-2"), AdSdk.GAM, AdFormat.NATIVE));

        // After a restart the path comes back from Prefs, unresolved, and still leads there.
        AdCache restarted = new AdCache(false, AdSdkListenerKey.GAM_NATIVE_CID);
        SearchResult afterRestart = ObjectFieldSearch.findMatch(AdSdkListenerKey.GAM_NATIVE_CID, String.class, ad("c-3"), restarted, "\"crid\"", false);
        assertEquals("{\"crid\":\"c-3\",\"w\":320}", afterRestart.getValue());
    }

    @Test
    public void matchesCaseBlindInListsMapsArraysAndJsonKeys() throws Exception {
        Bag bag = new Bag();
        bag.items.add("item CREATIVE-a");
        bag.map.put("key creative-b", 1);
        bag.map.put(2, "value creative-c");
        bag.array = new Object[]{"array creative-d"};
        bag.json = new JSONObject().put("json creative-e", 1);
        // The bag refers to itself, yet the expected set below has each text once and the call
        // returns.
        bag.inner = bag;

        // UNCACHEABLE is used so no path is stored for this broad search. The query "Creative"
        // also matches "CREATIVE-a" and "creative-b", so case does not matter.
        Set<AdResponse<String>> found = ObjectTextSearch.findAllTexts(AdSdkListenerKey.UNCACHEABLE, bag, "Creative", null, null);

        Set<String> texts = new java.util.HashSet<>();
        for (AdResponse<String> hit : found) {
            texts.add(hit.getText());
        }
        // The map's number key and number value are not texts and do not appear. Only the five
        // strings do, one from each container kind.
        assertEquals(Set.of("item CREATIVE-a", "key creative-b", "value creative-c", "array creative-d", "json creative-e"), texts);
    }

    @Test
    public void leavesOutTextsTooShortOrTooDeep() {
        Bag outer = new Bag();
        outer.inner = new Bag();
        outer.inner.inner = new Bag();
        // The deep text sits two Bag levels below outer, under outer.inner.inner.items.
        outer.inner.inner.items.add("deep crid-12345");
        outer.items.add("crid-1");

        // With no minimum length and depth 0, only outer's own contents are searched, and "crid-1"
        // is found there.
        assertEquals("crid-1", ObjectTextSearch.findFirstText(outer, "crid", null, 0).getText());
        // "crid-1" has 6 characters, under the minimum of 8, and depth 1 does not reach the deep
        // text, so nothing is returned.
        assertNull(ObjectTextSearch.findFirstText(outer, "crid", 8, 1));
        // Depth 2 reaches outer.inner.inner, whose text has 15 characters, over the minimum of 8.
        assertEquals("deep crid-12345", ObjectTextSearch.findFirstText(outer, "crid", 8, 2).getText());
        // An empty query finds nothing, even though every text contains it.
        assertNull(ObjectTextSearch.findFirstText(outer, "", null, 2));
    }

    @Test
    public void cachesAPathOnlyForASingleHit() {
        Bag two = new Bag();
        two.items.add("cid one");
        two.items.add("cid two");
        // Two texts match under this key, so the test expects no path to be cached for it.
        ObjectTextSearch.findAllTexts(AdSdkListenerKey.FYBER_REWARDED_CID, two, "cid", null, null);
        // This relies on no earlier test having cached FYBER_REWARDED_CID in the static
        // searchHelper.
        assertFalse(ObjectTextSearch.searchHelper.contains(AdSdkListenerKey.FYBER_REWARDED_CID));

        Bag one = new Bag();
        one.items.add("cid one");
        // The same key with exactly one matching text does get a cached path.
        ObjectTextSearch.findAllTexts(AdSdkListenerKey.FYBER_REWARDED_CID, one, "cid", null, null);
        assertTrue(ObjectTextSearch.searchHelper.contains(AdSdkListenerKey.FYBER_REWARDED_CID));
    }

    /**
     * Steps are pushed in the order given, with the outermost field first; for example response
     * (on Ad) comes before markup (on Response).
     */
    private static SafeStack<PathStep> path(PathStep... steps) {
        SafeStack<PathStep> path = new SafeStack<>();
        for (PathStep step : steps) {
            path.push(step);
        }
        return path;
    }

    @Test
    public void aCachedPathIsWalkedFastOnlyOnceEveryStepIsResolvedAndKeepsToTheText() throws Exception {
        PathStep response = new PathStep(Ad.class.getDeclaredField("response"), CachedFieldType.REGULAR);
        PathStep markup = new PathStep(Response.class.getDeclaredField("markup"), CachedFieldType.REGULAR);
        // Clearing the resolved fields makes the steps look like a path read back from Prefs,
        // which has to be resolved on a walk before the fast walk is used.
        response.setField(null);
        markup.setField(null);
        AdCache cache = new AdCache(false);
        // The path is written straight into the cache's map under the key, with no search having
        // produced it.
        cache.cache.put(AdSdkListenerKey.GAM_NATIVE_CID, path(response, markup));

        // An ad without its response resolves the first step only; the next ad still gets its text.
        assertFalse(ObjectFieldSearch.findMatch(AdSdkListenerKey.GAM_NATIVE_CID, String.class, new Ad(), cache, null, false).isFound());
        // A full ad resolves the second step too, and the text at the end of the path is returned.
        assertEquals("{\"crid\":\"c-4\",\"w\":320}", ObjectFieldSearch.findMatch(AdSdkListenerKey.GAM_NATIVE_CID, String.class, ad("c-4"), cache, null, false).getValue());
        // Resolved now: the fast walk takes a text the value holds, and no other.
        assertTrue(ObjectFieldSearch.findMatch(AdSdkListenerKey.GAM_NATIVE_CID, String.class, ad("c-4"), cache, "C-4", false).isFound());
        // The path still leads to a string, but it does not contain "c-5", so the result is not
        // found.
        assertFalse(ObjectFieldSearch.findMatch(AdSdkListenerKey.GAM_NATIVE_CID, String.class, ad("c-4"), cache, "c-5", false).isFound());
    }

    @Test
    public void aHitInAnArrayOrAChildViewCarriesThatContainer() throws Exception {
        Bag bag = new Bag();
        bag.array = new Object[]{"in the array"};
        bag.group = new FrameLayout(RuntimeEnvironment.getApplication());
        bag.group.addView(new TextView(RuntimeEnvironment.getApplication()));
        // The OBJECT_ARRAY step means the hit is an element of this array field rather than the
        // field's own value.
        SafeStack<PathStep> toArray = path(new PathStep(Bag.class.getDeclaredField("array"), CachedFieldType.OBJECT_ARRAY));
        // The CHILD_VIEW step means the hit is a child view of this ViewGroup field, here the
        // TextView.
        SafeStack<PathStep> toChild = path(new PathStep(Bag.class.getDeclaredField("group"), CachedFieldType.CHILD_VIEW));
        AdCache cache = new AdCache(false);

        // The result's container is the array instance itself, not a copy.
        assertSame(bag.array, ObjectFieldSearch.findInFieldPath(AdSdkListenerKey.UNCACHEABLE, String.class, bag, cache, toArray, null, false).getContainer());
        // For a child view the container is the ViewGroup that holds it.
        assertSame(bag.group, ObjectFieldSearch.findInFieldPath(AdSdkListenerKey.UNCACHEABLE, TextView.class, bag, cache, toChild, null, false).getContainer());
        // The variant without a resolver, given no cache, reports the same container.
        assertSame(bag.group, ObjectFieldSearch.findInFieldPathWithoutResolver(AdSdkListenerKey.UNCACHEABLE, TextView.class, bag, null, toChild, false).getContainer());
    }

    @Test
    public void eachHitKeepsOnlyItsOwnPath() {
        Bag bag = new Bag();
        bag.items.add("cid one");
        bag.map.put("cid two", 2);
        bag.array = new Object[]{"cid three"};

        // The three texts sit in three different containers, each one field below bag.
        Set<AdResponse<String>> found = ObjectTextSearch.findAllTexts(AdSdkListenerKey.UNCACHEABLE, bag, "cid", null, null);

        assertEquals(3, found.size());
        for (AdResponse<String> hit : found) {
            // Each hit's path holds exactly one step, so steps from another hit's search do not
            // leak in. The text is the failure message, to tell which hit broke.
            assertEquals(hit.getText(), 1, hit.getFieldPath().size());
        }
    }

    @Test
    public void findsWithoutADepthAndMatchesHiddenTextsCaseBlindAndLongEnough() {
        Bag bag = new Bag();
        bag.items.add("cid one");
        bag.tag = new StringBuilder("Creative-9");

        // This overload takes the key and no depth, and still finds the list item.
        assertEquals("cid one", ObjectTextSearch.findFirstText(AdSdkListenerKey.UNCACHEABLE, bag, "cid", null).getText());
        // The tag holds a StringBuilder rather than a String, and its text is still found and
        // matched case-blind.
        assertEquals("Creative-9", ObjectTextSearch.findFirstText(AdSdkListenerKey.UNCACHEABLE, bag, "creative", true, 3).getText());
        // "Creative-9" has 10 characters, under the 20 given here, so nothing is returned.
        assertNull(ObjectTextSearch.findFirstText(AdSdkListenerKey.UNCACHEABLE, bag, "creative", true, 20, 3));
    }
}
