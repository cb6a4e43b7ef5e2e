/*
 * Holds a fixed width and height for an ad. They are either given directly or looked up per ad
 * format in the registry's size config, and swapped when the device is in landscape.
 */
package p.haeg.ads;

import android.content.res.Configuration;

import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class AdSize {

    public final int width;

    public final int height;

    public AdSize(AdFormat adFormat) {
        // Without an SDK context the size is 0 by 0.
        if (AppHarbr.getContext() == null) {
            this.width = 0;
            this.height = 0;
            return;
        }

        // Orientation values below landscape (undefined or portrait) keep the configured width and
        // height, while landscape swaps them, so a 320 by 50 config gives width 50 and height 320.
        if (AppHarbr.getContext().getResources().getConfiguration().orientation < Configuration.ORIENTATION_LANDSCAPE) {
            this.width = AdapterRegistry.getInstance().getSizeConfig().getWidth(adFormat);
            this.height = AdapterRegistry.getInstance().getSizeConfig().getHeight(adFormat);
        } else {
            this.width = AdapterRegistry.getInstance().getSizeConfig().getHeight(adFormat);
            this.height = AdapterRegistry.getInstance().getSizeConfig().getWidth(adFormat);
        }
    }

    public AdSize(Integer width, Integer height) {
        // A null dimension becomes 0.
        this.width = width != null ? width : 0;
        this.height = height != null ? height : 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
