package com.appharbr.sdk.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlinx.coroutines.Dispatchers;
import p.haeg.ads.AhCallback;
import p.haeg.ads.Prefs;
import p.haeg.ads.ServiceRegistry;

/**
 * The SDK's public facade: the start, and what the rest of the SDK reads of it.
 */
public final class AppHarbr {

    @Nullable
    private static volatile Context context;
    @Nullable
    private static volatile AHSdkConfiguration configuration;
    private static volatile boolean initialized;

    private AppHarbr() {
    }

    /**
     * Starts the SDK: keeps the context and configuration, loads the stored configs and starts
     * fetching and polling them; the callback hears each round's result on the main thread.
     */
    public static synchronized void initialize(@NonNull Context context, @NonNull AHSdkConfiguration configuration, @NonNull AhCallback callback) {
        AppHarbr.context = context.getApplicationContext();
        AppHarbr.configuration = configuration;
        Prefs.init(AppHarbr.context);
        initialized = true;
        ServiceRegistry.INSTANCE.start(Dispatchers.getIO(), Dispatchers.getMain(), callback);
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    @Nullable
    public static AHSdkConfiguration getAHSdkConfiguration() {
        return configuration;
    }
}
