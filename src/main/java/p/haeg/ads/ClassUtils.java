package p.haeg.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Small checks and thread hops that the whole SDK uses.
 */
public class ClassUtils {

    /**
     * One handler on the main looper serves every hop to the main thread. It needs no looper on
     * the thread that loads this class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True when the class can be loaded, that is when the host app ships the library that holds it.
     */
    public static boolean isClassAvailable(@NonNull String className) {
        try {
            // forName also runs the class's static initializer. A LinkageError there, or a missing
            // dependency, reads as unavailable rather than reaching the caller.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * False with no context. On Android 11 and later, a package hidden from this app by package
     * visibility also throws NameNotFoundException and reads as not installed.
     */
    public static boolean isPackageInstalled(@Nullable Context context, @NonNull String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the app holds the given permission.
     */
    public static boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // Inside a binder call this grants when either the calling process or this app holds the
        // permission.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs at once on the main thread, or posts there from another thread.
     */
    public static void runOnMainThread(@NonNull Runnable runnable) {
        // Comparing loopers tells the main thread apart without a Handler; any other thread always
        // posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(new WebTask(runnable));
        }
    }

    /**
     * Always posts, even from the main thread, so the runnable never runs inside the caller. The
     * delay is in milliseconds.
     */
    public static void runOnUiThreadDelayed(@NonNull Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(new WebTask(runnable), delayMillis);
    }

    /**
     * Finishes the activity, if it is still there and not already finishing; true when it was
     * closed.
     */
    public static boolean closeActivity(@Nullable WeakReference<Activity> activityRef) {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Off the main thread finish is only posted, so true means the finish was requested, not
        // done.
        runOnMainThread(activity::finish);
        return true;
    }

    /**
     * Follows the activity's life: once it is destroyed, the reference is cleared.
     */
    public static void observeActivity(@Nullable WeakReference<Activity> activityRef) {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            return;
        }
        // Each call registers one more callback. It holds only the weak reference, so it never
        // keeps the activity alive.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(@NonNull Activity destroyed) {
                // Identity against the referent at destroy time: destroys of other activities are
                // ignored.
                if (destroyed == activityRef.get()) {
                    activityRef.clear();
                    destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity a, @Nullable Bundle state) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity a) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity a) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity a) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle state) {
            }
        });
    }

    /**
     * True for a share of the calls given by rate: never at 0, always at 1.
     */
    public static boolean isSampled(double rate) {
        // Math.random is in [0, 1). Rate 0.25 gives true for about a quarter of calls, rate <= 0
        // never, rate >= 1 always.
        return Math.random() < rate;
    }

    /**
     * The names of the object's keys; none for null.
     */
    @NonNull
    public static Set<String> parseKeys(@Nullable JSONObject json) {
        // A new set on each call, so the caller may change it.
        Set<String> keys = new HashSet<>();
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        return keys;
    }

    /**
     * A version such as "12.4.1" as one number that orders like the version: three parts of up to
     * three digits each; what isn't a digit is skipped.
     */
    public static int parseVerToInt(@Nullable String version) {
        // "12.4.1" gives 12,004,001 and "1.2" gives 1,002,000. "10.0.0-beta" gives 10,000,000. A
        // longer part keeps its first three digits: "1.2345" gives 1,234,000. Null gives 0.
        int value = 0;
        String[] parts = version == null ? new String[0] : version.split("\\.");
        for (int i = 0; i < 3; i++) {
            String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
            // At most three digits, so the largest value, 999,999,999, fits an int.
            int part = digits.isEmpty() ? 0 : Integer.parseInt(digits.length() > 3 ? digits.substring(0, 3) : digits);
            value = value * 1000 + part;
        }
        return value;
    }

    public static <T> boolean contains(@Nullable T[] array, @Nullable T item) {
        if (array == null) {
            return false;
        }
        for (T element : array) {
            // The identity test lets a null item match a null element; otherwise the element's
            // equals decides.
            if (element == item || (element != null && element.equals(item))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for the types whose values hold nothing worth searching: primitives, numbers,
     * booleans, characters, classes and enums.
     */
    public static boolean isSystemType(@NonNull Class<?> type) {
        // String is not among these, so strings stay searchable. Number covers the boxed numbers
        // and any other subclass.
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Character.class || type == Class.class || type.isEnum();
    }

    /**
     * True for the fields that are not an object's own state: static fields, and the runtime's
     * shadow fields.
     */
    public static boolean isSystemField(@NonNull Field field) {
        // On Android's runtime, java.lang.Object carries fields named shadow$_klass_ and
        // shadow$_monitor_.
        return Modifier.isStatic(field.getModifiers()) || field.getName().startsWith("shadow$");
    }
}
