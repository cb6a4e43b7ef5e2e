/*
 * Contract for an ad-verification controller: show, dispose or reset it, give it the ad context,
 * and read back its ad object, result and state.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;

public interface AdController {

    void show();

    void dispose();

    void reset();

    @Nullable
    Object getAdObject();

    AdResult getAdResult();

    AdStateResult getAdState();

    void setAdContext(@Nullable Object ad);

}
