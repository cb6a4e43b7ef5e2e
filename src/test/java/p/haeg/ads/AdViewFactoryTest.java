/*
 * Exercises the view-search helpers under Robolectric. AdViewFactory.findObject walks from a root
 * object to a view of the requested class within a depth limit. findView starts from an activity
 * and hands its result to a callback. NativeHook.attach collects a tree's self-drawing views. Test
 * trees are built by nest, and setUp initialises Prefs with the application context before each
 * test.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdViewFactoryTest {

    private Context context;

    /** A network's ad object: the ad's view sits behind a holder and a weak reference. */
    static class Ad {
        final Holder holder = new Holder();
        /**
         * The self-reference gives the object search a cycle to cope with.
         */
        Ad self = this;
    }

    static class Holder {
        /**
         * Weak, so the search must look through a WeakReference to reach the container.
         */
        WeakReference<ViewGroup> container;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
    }

    /** Wraps view in levels view groups. */
    private ViewGroup nest(View view, int levels) {
        View inner = view;
        for (int i = 0; i < levels; i++) {
            // Even levels are FrameLayouts and odd ones LinearLayouts. With levels 3, the root is
            // a FrameLayout holding a LinearLayout, which holds a FrameLayout, which holds the
            // view.
            ViewGroup group = i % 2 == 0 ? new FrameLayout(context) : new LinearLayout(context);
            group.addView(inner);
            inner = group;
        }
        // This cast needs levels of at least 1, unless view is itself a ViewGroup.
        return (ViewGroup) inner;
    }

    @Test
    public void findsANestedWebViewWithinTheDepthOnly() {
        WebView webView = new WebView(context);
        ViewGroup root = nest(webView, 3);

        assertSame(webView, AdViewFactory.findObject(AdSdkListenerKey.UNCACHEABLE, WebView.class, root, 3));
        // The WebView sits three levels below root, so a depth of 2 stops one level short and
        // finds nothing.
        assertNull(AdViewFactory.findObject(AdSdkListenerKey.UNCACHEABLE, WebView.class, root, 2));
        // A null root gives null rather than an exception.
        assertNull(AdViewFactory.findObject(AdSdkListenerKey.UNCACHEABLE, WebView.class, null, 3));
    }

    @Test
    public void findsAnActivitysWebViewFromTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(nest(webView, 1));
        List<View> heard = new ArrayList<>();

        // The callback is called even when nothing is found. The VideoView search passes null,
        // which is why heard ends up with two entries.
        AdViewFactory.findView(AdSdkListenerKey.UNCACHEABLE, WebView.class, activity, 6, heard::add);
        AdViewFactory.findView(AdSdkListenerKey.UNCACHEABLE, VideoView.class, activity, 6, heard::add);

        assertSame(webView, heard.get(0));
        assertNull(heard.get(1));
    }

    @Test
    public void cachesThePathAndReadsTheNextAdAlongIt() {
        Ad first = new Ad();
        WebView firstWebView = new WebView(context);
        first.holder.container = new WeakReference<>(nest(firstWebView, 1));

        // The first search under a cacheable key reaches the view through the holder's weak
        // reference, and leaves that key in ObjectTextSearch.searchHelper.
        assertSame(firstWebView, AdViewFactory.findObject(AdSdkListenerKey.GAM_BANNER_WEBVIEW, WebView.class, first, 3));
        assertTrue(ObjectTextSearch.searchHelper.contains(AdSdkListenerKey.GAM_BANNER_WEBVIEW));

        // Too deep for a depth of 1, so only the cached path reaches it.
        Ad next = new Ad();
        WebView nextWebView = new WebView(context);
        next.holder.container = new WeakReference<>(nest(nextWebView, 1));
        // next has the same field layout as first, which is what lets the path found for first
        // lead to this ad's WebView.
        assertSame(nextWebView, AdViewFactory.findObject(AdSdkListenerKey.GAM_BANNER_WEBVIEW, WebView.class, next, 1));
    }

    @Test
    public void nativeHookGivesTheViewsThatDrawThemselves() {
        FrameLayout root = new FrameLayout(context);
        TextView title = new TextView(context);
        ImageView image = new ImageView(context);
        root.addView(title);
        root.addView(new WebView(context));
        root.addView(nest(image, 2));
        List<Set<View>> heard = new ArrayList<>();

        // Depth 5 reaches the image two groups down. The expected set leaves out the WebView and
        // the groups, keeping only the TextView and the ImageView.
        NativeHook.attach(root, 5, heard::add);

        assertEquals(Set.of(title, image), heard.get(0));
    }
}
