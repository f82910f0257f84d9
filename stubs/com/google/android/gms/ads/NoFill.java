// Stand-in for Google Mobile Ads, which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Reports every load as "no fill" on the main thread, as a real load that finds no ad does. */
public final class NoFill {
    public static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {}

    public static LoadAdError error() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    public static void report(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
