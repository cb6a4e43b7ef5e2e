/*
 * Watches a full-screen ad's activity and closes it when it stays on screen past a time limit.
 * start checks the configuration and returns this monitor, now active, or null. reset builds the
 * subscriptions that drive the monitor: the displayed-activity event arms a timer, and the close
 * and block events disarm it. When the timer fires, onTimeout looks for an activity whose class
 * name equals activityClassName, closes it, and publishes onFullScreenAdExceededLimitDuration with
 * the limit in seconds. dispose cancels the timer and drops the activity, the subscriptions and
 * the bus.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class FullScreenAdMonitor implements  Disposable , EventSubscription {

    public final AdSdk sdk;
    public final AdFormat format;
    @Nullable public final String activityClassName;

    public EventBus listener;
    public WeakReference<Activity> activityRef;
    public long timeoutSeconds = 0;
    public ScheduledFuture<?> timeoutTask;
    public boolean active;
    /**
     * Null until reset runs and again after dispose; getListeners returns it as is.
     */
    public List<EventBusParams<?>> subscriptions;

    public FullScreenAdMonitor(@NonNull EventBus eventBus, AdSdk sdk, AdFormat format, @Nullable String activityClassName) {
        this.listener = eventBus;
        this.sdk = sdk;
        this.format = format;
        this.activityClassName = activityClassName;
    }

    @Override
    public void reset() {
        subscriptions = new ArrayList<>();
        subscriptions.add(new EventBusParams<>(AdEvent.onAdActivityDisplayed, (event -> onActivityDisplayed((Activity) event))));
        subscriptions.add(new EventBusParams<>(AdEvent.onAdClosed, (adCloseEvent -> onAdEvent(adCloseEvent))));
        subscriptions.add(new EventBusParams<>(AdEvent.onAdBlocked,(blockReasons -> onAdBlocked((AdBlockReason[]) blockReasons))));
    }


    @Override
    public void dispose() {
        cancelAndReset();
        if (activityRef != null) activityRef.clear();
        if (subscriptions != null) subscriptions.clear();
        subscriptions = null;
        listener = null;
    }

    @NonNull
    @Override
    public List<EventBusParams<?>> getListeners() {
        return subscriptions;
    }

    @Nullable
    public Disposable start() {
        // Cleared first, so a refused start leaves the monitor inert: onActivityDisplayed,
        // scheduleTimeout and onTimeout all return early while active is false.
        active = false;
        if (!AdapterRegistry.getInstance().isForceCloseEnabled()) return null;
        // Returns null when there is no configuration, when e() is below 1, or when this format is
        // not in a().
        if (AppHarbr.getAHSdkConfiguration() == null || AppHarbr.getAHSdkConfiguration().e() < 1L || !ClassUtils.contains(AppHarbr.getAHSdkConfiguration().a(), format)) {
            return null;
        }
        AdSdk[] sdks = AppHarbr.getAHSdkConfiguration().f();
        // An empty f() array lets every SDK through; a non-empty one must contain this sdk.
        if (sdks.length > 0 && !ClassUtils.contains(sdks,sdk)) {
            return null;
        }
        // onTimeout matches activities by this name, so the class must be named and loadable.
        if (TextUtils.isEmpty(activityClassName) || !ClassUtils.isClassAvailable(activityClassName) ) {
            return null;
        }
        // The larger value wins. For example, 5 from the configuration and 8 from the registry
        // give an 8-second timer.
        timeoutSeconds = Math.max(AppHarbr.getAHSdkConfiguration().e(), AdapterRegistry.getInstance().getFullScreenTimeout());
        active = true;
        return this;
    }

    public final Unit onActivityDisplayed(@Nullable Activity activity) {
        if (!active) return null;
        if (activity != null) activityRef = new WeakReference<>(activity);
        scheduleTimeout();
        return Unit.INSTANCE;
    }

    public final Unit onAdEvent(@Nullable Object event) {
        cancelAndReset();
        return Unit.INSTANCE;
    }

    public final Unit onAdBlocked(@NonNull AdBlockReason[] blockReasons) {
        cancelAndReset();
        return Unit.INSTANCE;
    }

    public final void scheduleTimeout() {
        if (!active) return;
        // Cancelling first means a second displayed-activity event restarts the countdown instead
        // of adding another pending timer.
        cancelTimer();
        scheduleTimer();
    }

    public final void cancelAndReset() {
        active = false;
        cancelTimer();
    }

    public final void scheduleTimer() {
        timeoutTask = TaskExecutor.getInstance().scheduleBackgroundFuture(new WebTask(this::onTimeout), timeoutSeconds, TimeUnit.SECONDS);
    }

    public final void cancelTimer() {
        if (timeoutTask == null) return;
        // cancel(false) lets a timeout that is already running finish rather than interrupting it.
        timeoutTask.cancel(false);
        timeoutTask = null;
    }

    // Force-closes the ad activity once it has been shown longer than the allowed time
    public final void onTimeout(){
        if (!active) return;
        if (activityRef != null && activityRef.get() != null) {
            // A held activity of another class is dropped, so the close targets only the ad's
            // activity class.
            if (!activityRef.get().getClass().getName().equals(activityClassName)) activityRef.clear();
        }
        if (activityRef == null || activityRef.get() == null) {
            // Falls back to the current activity, but gives up unless that activity's class name
            // matches.
            Activity activity = ReflectionUtils.getCurrentActivity();
            if (activity != null && activity.getClass().getName().equals(activityClassName)) {
                activityRef = new WeakReference<>(activity);
            }else return;
        }
        // This local shadows the field and holds whether the close succeeded; the event is
        // published only in that case.
        boolean active = ClassUtils.closeActivity(activityRef);
        Logger2.info("Ad was forced closed by AdSentry: "+active,true);
        if (active && listener != null) {
            listener.publish(AdEvent.onFullScreenAdExceededLimitDuration, timeoutSeconds);
        }
    }
}
