/*
 * Builds a report POST request. The URL is "https:" followed by the stored apiUrl and
 * reportEndpoint values. The body is made from the stored timestamp. Results are only logged, and
 * the response is never cached.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportRequest extends BaseConfigRequest<GatewayResponse> {
    /**
     * Fixed at construction. buildRequest turns it into the report body.
     */
    public final long reportTimestamp;

    public ReportRequest(long reportTimestamp, @NonNull EnrichParams enrichParams) {
        // The callback is null, so the outcome of this request reaches only the log.
        super(enrichParams, GatewayResponse.class, null);
        this.reportTimestamp = reportTimestamp;
    }

    @NonNull
    @Override
    public HttpRequest<GatewayResponse> buildRequest() {
        return new HttpRequest<>(
                HttpMethod.POST, "https:" + ServiceRegistry.INSTANCE.getBlocklistHolder().getString("apiUrl", "//gateway.example/api/") +
                ServiceRegistry.INSTANCE.getBlocklistHolder().getString("reportEndpoint", "report"), parentContainer.getReportBody(reportTimestamp),
                new ResponseCallback<GatewayResponse>() {
                    @Override
                    public void onSuccess(@NonNull String url, @NonNull String requestUrl, @Nullable GatewayResponse responseModel) {
                        Logger2.log("On Success For Url: " + requestUrl + "\nresponse:" + (responseModel != null ? responseModel : "null"), true);
                    }

                    @Override
                    public void onFailure(String url, int responseCode, @NonNull String callbackError) {
                        Logger2.log("onFailure For Url: " + url + "\tcode:" + responseCode + ",\n message: " + callbackError, true);
                    }
                });

    }

    @Nullable
    @Override
    public Class<GatewayResponse> getResponseType() {
        return GatewayResponse.class;
    }


    @Override
    public boolean isCacheable() {
        return false;
    }
}
