package p.haeg.ads;

import androidx.annotation.Nullable;

/**
 * Downloads the SDK config: the remote config whose id is the publisher's app key.
 */
public class ConfigDataParser extends RemoteConfigRequest {

    public ConfigDataParser(@Nullable EnrichParams enrichParams, @Nullable Class<Object> responseType, @Nullable ResultCallback<Object> callback) {
        super(AppInfo.INSTANCE.appKey(), enrichParams, responseType, callback);
    }
}
