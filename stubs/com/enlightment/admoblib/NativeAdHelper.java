// Replacement for the maker's com.enlightment.admoblib library, which no registry serves.
package com.enlightment.admoblib;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdHelper {
    public static final String TAG_HEADLINE = "headline";
    public static final String TAG_BODY = "body";
    public static final String TAG_CALL_TO_ACTION = "call_to_action";

    /** Shows the ad's headline, body and call to action in the ad view, found by these tags. */
    public static void populateNativeAdView(NativeAd ad, NativeAdView adView) {
        LinearLayout content = new LinearLayout(adView.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView headline = new TextView(adView.getContext());
        headline.setTag(TAG_HEADLINE);
        headline.setText(ad.getHeadline());
        TextView body = new TextView(adView.getContext());
        body.setTag(TAG_BODY);
        body.setText(ad.getBody());
        Button action = new Button(adView.getContext());
        action.setTag(TAG_CALL_TO_ACTION);
        action.setText(ad.getCallToAction());
        content.addView(headline);
        content.addView(body);
        content.addView(action);
        adView.removeAllViews();
        adView.addView(content);
        adView.setNativeAd(ad);
    }
}
