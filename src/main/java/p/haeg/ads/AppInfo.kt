package p.haeg.ads

import android.Manifest
import com.appharbr.sdk.engine.AppHarbr
import java.util.UUID

/**
 * What the SDK knows of the host app: its package, the publisher's app key, and whether the
 * publisher's account is active (the blocklist service records that).
 */
object AppInfo {

    /** The permission a retry of queued requests needs. */
    @JvmField
    val RETRY_CONDITION: Lazy<String> = lazy { Manifest.permission.INTERNET }

    /**
     * Empty when the SDK has no configuration yet.
     */
    fun appKey(): String = AppHarbr.getAHSdkConfiguration()?.apiKey ?: ""

    fun packageName(): String = AppHarbr.getContext()?.packageName ?: ""

    /**
     * Made once per process, so each run of the app gets a new id.
     */
    private val puuid: UUID = UUID.randomUUID()

    /**
     * This run's id: abnormal-ad records of an earlier run carry another, and only those are sent
     * or marked killed.
     */
    fun getPuuid(): UUID = puuid

    /**
     * False when the stored "client_active" flag was never written.
     */
    fun isActive(): Boolean = Prefs.getInstance().getBoolean("client_active", false)
}
