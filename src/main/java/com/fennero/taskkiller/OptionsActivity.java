/*
 * Settings screen built on the base options activity. It adds an auto-kill item and an ignore-list
 * item, supplies their icons, titles and click targets, and passes every other id to the base
 * class. onCreate registers the items, picks a native ad or a web ad depending on whether a given
 * package is installed, and styles the screen.
 */
package com.fennero.taskkiller;

import android.content.Intent;
import android.os.Bundle;

import com.enlightment.common.BaseOptionsActivity;
import com.enlightment.common.commonutils.CommonUtilities;

public class OptionsActivity extends BaseOptionsActivity {

    /**
     * Ids 6 and 7 lie above the base screen's items 0..5, so the overrides can pick out these two
     * and pass every other id to super.
     */
    private static final int ITEM_AUTO_KILL = 6;
    private static final int ITEM_IGNORE_LIST = 7;


    @Override
    protected String getDeveloperName() {
        return "ExampleDeveloper";
    }

    /**
     * Each item hook answers only for ids 6 and 7 and defers every other id to super.
     */
    @Override
    protected int getItemIcon(int itemId) {
        if(itemId == ITEM_AUTO_KILL) return R.drawable.ic_auto_kill;
        else if(itemId == ITEM_IGNORE_LIST) return R.drawable.ic_ignore_list;
        return super.getItemIcon(itemId);
    }

    @Override
    protected String getPrivacyPolicyUrl() {
        return "http://privacy-policy.example/2018/09/privacy-policy-of-task-killer.html";
    }


    @Override
    protected String getItemTitle(int itemId) {
        if(itemId == ITEM_AUTO_KILL) return this.getResources().getString(R.string.auto_kill);
        else if(itemId == ITEM_IGNORE_LIST) return this.getResources().getString(R.string.ignored_list);
        return super.getItemTitle(itemId);
    }

    @Override
    protected void onItemClick(int itemId) {
        // Id 6 opens AutoKillActivity and id 7 opens IgnoreListActivity.
        if(itemId == ITEM_AUTO_KILL) {
            startActivity(new Intent(this, AutoKillActivity.class));
        }
        else if(itemId == ITEM_IGNORE_LIST) {
            startActivity(new Intent(this, IgnoreListActivity.class));
        }
        else super.onItemClick(itemId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addItem(ITEM_AUTO_KILL);
        addItem(ITEM_IGNORE_LIST);
        // items provided by the base options screen
        addItem(ITEM_RATE);
        addItem(ITEM_SHARE);
        addItem(ITEM_PRIVACY);
        addItem(ITEM_MORE_APPS);
        addItem(ITEM_FEEDBACK);
        addItem(ITEM_VERSION);

        // The native ad takes its colors from this app's resources; when the package is absent, a
        // web page ad is shown instead.
        if (CommonUtilities.isAppInstalled(this, "com.enlightment.fluidwallpaper"))
            showNativeAd("YOUR_NATIVE_AD_UNIT_ID", R.color.my_native_ad_bg, R.color.my_native_titile,
                    R.color.my_native_body, R.color.my_native_call_to_action_text, R.color.my_native_call_to_action_bg,
                    R.color.my_native_other_text);
        else {
            showWebAd("https://www.webgl-demo.example/webgl/sim2.html", 0xFF808080);
        }

        // getSupportActionBar can return null, e.g. under a theme without an action bar; the
        // exception is swallowed and the title is skipped.
        try {
            getSupportActionBar().setTitle(R.string.task_killer_app_name);
        } catch (Throwable e) {
        }

        setOptionsBackground(R.drawable.light_gray_background);
        setOptionTitleColor(getResources().getColor(R.color.setting_title_text_color));
        setItemStyle(R.drawable.light_gray_tile, getResources().getColor(R.color.setting_title_text_color));
    }
}
