package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Downloads the SDK config: the remote config whose id is the publisher's app key, as the
 * configuration holds it when the request is built.
 */
public class SdkConfigRequest extends RemoteConfigRequest {

    public SdkConfigRequest(@Nullable EnrichParams enrichParams, @Nullable Class<Object> responseType, @Nullable RequestCallback<Object> callback) {
        super(AppInfo.INSTANCE.appKey(), enrichParams, responseType, callback);
    }

    @NonNull
    @Override
    public HttpRequest<Object> buildRequest() {
        // The app key is read again when building, so a key set after construction is used.
        setConfigId(AppInfo.INSTANCE.appKey());
        return super.buildRequest();
    }
}
