// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.enlightment.admoblib.NativeAdHelper;
import com.enlightment.common.commonutils.CommonUtilities;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a list of option rows. Items 0 to 5 are the base screen's own: rate, share, more
 * apps, privacy policy, feedback and version; a subclass adds its own ids and overrides the
 * item methods for them.
 */
public class BaseOptionsActivity extends LanguageActivity {
    public static final int ITEM_RATE = 0;
    public static final int ITEM_SHARE = 1;
    public static final int ITEM_MORE_APPS = 2;
    public static final int ITEM_PRIVACY = 3;
    public static final int ITEM_FEEDBACK = 4;
    public static final int ITEM_VERSION = 5;

    private final List<View> rows = new ArrayList<>();
    private int itemBackground = 0;
    private int itemTextColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_options);
    }

    protected String getDeveloperName() {
        return getString(R.string.common_developer_name);
    }

    protected String getPrivacyPolicyUrl() {
        return null;
    }

    protected int getItemIcon(int itemId) {
        switch (itemId) {
            case ITEM_RATE: return R.drawable.common_ic_rate;
            case ITEM_SHARE: return R.drawable.common_ic_share;
            case ITEM_MORE_APPS: return R.drawable.common_ic_more_apps;
            case ITEM_PRIVACY: return R.drawable.common_ic_privacy;
            case ITEM_FEEDBACK: return R.drawable.common_ic_feedback;
            case ITEM_VERSION: return R.drawable.common_ic_version;
            default: return 0;
        }
    }

    protected String getItemTitle(int itemId) {
        switch (itemId) {
            case ITEM_RATE: return getString(R.string.common_option_rate);
            case ITEM_SHARE: return getString(R.string.common_option_share);
            case ITEM_MORE_APPS: return getString(R.string.common_option_more_apps);
            case ITEM_PRIVACY: return getString(R.string.common_option_privacy);
            case ITEM_FEEDBACK: return getString(R.string.common_option_feedback);
            case ITEM_VERSION: return getString(R.string.common_option_version) + " " + versionName();
            default: return "";
        }
    }

    protected void onItemClick(int itemId) {
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        switch (itemId) {
            case ITEM_RATE:
                CommonUtilities.rateApp(this);
                break;
            case ITEM_SHARE:
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.common_share_text, appName,
                                "https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(Intent.createChooser(share, getItemTitle(itemId)));
                break;
            case ITEM_MORE_APPS:
                CommonUtilities.openStore(this, "developer?id=" + Uri.encode(getDeveloperName()));
                break;
            case ITEM_PRIVACY:
                if (getPrivacyPolicyUrl() != null) CommonUtilities.openUrl(this, getPrivacyPolicyUrl());
                break;
            case ITEM_FEEDBACK:
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, appName + " " + versionName());
                startActivity(Intent.createChooser(mail, getItemTitle(itemId)));
                break;
            case ITEM_VERSION:
                Toast.makeText(this, appName + " " + versionName(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Adds a row for the item, with its icon and title; a click calls onItemClick(itemId). */
    protected void addItem(int itemId) {
        View row = getLayoutInflater().inflate(R.layout.common_option_item, itemsParent(), false);
        ((ImageView) row.findViewById(R.id.common_option_icon)).setImageResource(getItemIcon(itemId));
        ((TextView) row.findViewById(R.id.common_option_title)).setText(getItemTitle(itemId));
        row.setOnClickListener(v -> onItemClick(itemId));
        styleRow(row);
        rows.add(row);
        itemsParent().addView(row);
    }

    private ViewGroup itemsParent() {
        return findViewById(R.id.common_options_items);
    }

    private void styleRow(View row) {
        if (itemBackground == 0) return;
        row.setBackgroundResource(itemBackground);
        ((TextView) row.findViewById(R.id.common_option_title)).setTextColor(itemTextColor);
    }

    protected void setOptionsBackground(int drawableId) {
        findViewById(R.id.common_options_root).setBackgroundResource(drawableId);
    }

    protected void setOptionTitleColor(int color) {
        ((TextView) findViewById(R.id.common_options_title)).setTextColor(color);
    }

    /** Gives every row, now and later, this background and text colour. */
    protected void setItemStyle(int drawableId, int textColor) {
        itemBackground = drawableId;
        itemTextColor = textColor;
        for (View row : rows) styleRow(row);
    }

    /** Loads a native ad into the ad area, drawn in the given colours (no other text is shown). */
    protected void showNativeAd(String adUnitId, int backgroundColorId, int titleColorId, int bodyColorId,
                                int actionTextColorId, int actionBackgroundColorId, int otherTextColorId) {
        new AdLoader.Builder(this, adUnitId).forNativeAd(ad -> {
            if (isDestroyed()) {
                ad.destroy();
                return;
            }
            NativeAdView adView = new NativeAdView(this);
            NativeAdHelper.populateNativeAdView(ad, adView);
            adView.setBackgroundColor(ContextCompat.getColor(this, backgroundColorId));
            ((TextView) adView.findViewWithTag(NativeAdHelper.TAG_HEADLINE)).setTextColor(ContextCompat.getColor(this, titleColorId));
            ((TextView) adView.findViewWithTag(NativeAdHelper.TAG_BODY)).setTextColor(ContextCompat.getColor(this, bodyColorId));
            TextView action = adView.findViewWithTag(NativeAdHelper.TAG_CALL_TO_ACTION);
            action.setTextColor(ContextCompat.getColor(this, actionTextColorId));
            action.setBackgroundColor(ContextCompat.getColor(this, actionBackgroundColorId));
            adArea().removeAllViews();
            adArea().addView(adView);
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /** Shows the page in a web view in the ad area. */
    protected void showWebAd(String url, int backgroundColor) {
        WebView webView = new WebView(this);
        webView.setBackgroundColor(backgroundColor);
        webView.getSettings().setJavaScriptEnabled(true);
        adArea().removeAllViews();
        adArea().addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    private ViewGroup adArea() {
        return findViewById(R.id.common_options_ad);
    }
}
