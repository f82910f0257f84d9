// Replacement for the maker's com.enlightment.admoblib library, which no registry serves.
package com.enlightment.admoblib;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class AdSizeHelper {
    /**
     * A banner as wide as the container (the screen while the container has no width yet), its
     * height 15 percent of that width, kept between 50 and 90 dp.
     */
    public static AdSize getAdaptiveBannerSize(Activity activity, View container) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthPx = container.getWidth() > 0 ? container.getWidth() : metrics.widthPixels;
        int widthDp = (int) (widthPx / metrics.density);
        int heightDp = Math.max(50, Math.min(90, Math.round(widthDp * 0.15f)));
        return new AdSize(widthDp, heightDp);
    }
}
