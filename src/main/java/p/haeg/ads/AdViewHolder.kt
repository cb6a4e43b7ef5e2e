/*
 * Holds an ad view and its activity through weak references for subclasses. setActivity starts
 * tracking on a new activity only after startTracking has already run once. release clears both
 * references and the attached flag, so the next setActivity will not start tracking by itself.
 */
package p.haeg.ads

import android.app.Activity
import android.view.ViewGroup
import java.lang.ref.WeakReference

internal abstract class AdViewHolder : AdViewContainer {
    var viewRef: WeakReference<Any?>? = null
    private var activityRef: WeakReference<Activity>? = null
    private var attached: Boolean = false

    override val view: Any?
        get() = viewRef?.get()

    override val viewGroup: ViewGroup?
        get() {
            val view = viewRef?.get()
            // A view that is not a ViewGroup yields null here.
            return if (view is ViewGroup) view else null
        }

    override fun setActivity(activity: Activity?) {
        // A null activity leaves the current reference in place.
        if (activity == null) return

        activityRef = WeakReference(activity)
        if (attached) {
            startTracking()
        }
    }

    override fun startTracking() {
        ClassUtils.observeActivity(activityRef)
        attached = true
    }

    override fun release() {
        viewRef?.let { ref ->
            (ref.get() as? ViewGroup)?.setOnHierarchyChangeListener(null)
            ref.clear()
        }
        activityRef?.clear()
        activityRef = null
        attached = false
    }

    val activity: Activity?
        get() = activityRef?.get()

    override val sourceType: AdSourceType
        get() = AdSourceType.UNKNOWN
}
