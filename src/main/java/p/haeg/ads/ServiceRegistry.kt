/*
 * Creates each config service once, when the object is first used, and exposes the services and
 * their holders. start loads the stored SDK config on the service dispatcher, then passes all
 * three services to ConfigSynchronizer.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Global access point for the SDK's config services and their holders.
 */
internal object ServiceRegistry {

    private val blocklistHolder = ServiceHolder(BlocklistConfigService()) // ge blocklist
    /**
     * Read from the holder once at init, so this getter keeps returning that same instance.
     */
    private val blocklistService = blocklistHolder.get()
    private val configHolder = ServiceHolder(SdkConfigStore())
    private val configService = configHolder.get()
    private val eventService = WrapperScriptLoader()

    fun getBlocklistHolder(): ServiceHolder<BlocklistConfigService> = blocklistHolder
    fun getBlocklistService(): BlocklistConfigService = blocklistService

    fun getConfigHolder(): ServiceHolder<SdkConfigStore> = configHolder
    fun getConfigService(): SdkConfigStore = configService
    fun getEventService(): WrapperScriptLoader = eventService

    /**
     * Loads the stored SDK config on the service dispatcher, then starts loading all config services.
     */
    fun start(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: AhCallback,
    ) {
        AppCoroutines.scope.launch(serviceCoroutineDispatcher) {
            getConfigService().loadFromFile()
        }.invokeOnCompletion {
            ConfigSynchronizer.start(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
                getBlocklistService(),
                getConfigService(),
                getEventService(),
            )
        }
    }
}
