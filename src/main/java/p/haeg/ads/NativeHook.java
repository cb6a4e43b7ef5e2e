package p.haeg.ads;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the parts of an ad that render natively rather than in a WebView.
 */
public class NativeHook {

    /**
     * Gives the callback, on the main thread, the views within md levels of root that draw
     * themselves (no view group and no WebView).
     */
    public static void attach(@Nullable Object root, @Nullable Integer md, @NonNull Callback<Set<View>> callback) {
        // View hierarchies are read on the main thread, so the walk and the callback both run
        // there.
        ClassUtils.runOnMainThread(() -> {
            // Keeps the walk's order and holds each view once.
            Set<View> views = new LinkedHashSet<>();
            // A null md still calls back, with an empty set.
            if (md != null) {
                for (View view : AdViewFactory.findObjects(View.class, root, md)) {
                    if (!(view instanceof ViewGroup) && !(view instanceof WebView)) {
                        views.add(view);
                    }
                }
            }
            callback.onResult(views);
        });
    }
}
