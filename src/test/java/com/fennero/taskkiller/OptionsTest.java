/*
 * Checks the options screen and the settings menu: which rows they show, which icons and
 * backgrounds are set, and what each tap starts. Taps are judged by the next intent the activity
 * started, with any chooser unwrapped to its inner intent. The version row is judged by its toast,
 * and the About dialog by its message.
 */
package com.fennero.taskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends TestSupport {
    /**
     * The expected target of every developer-page link on both screens.
     */
    private static final String DEVELOPER_PAGE = "market://developer?id=ExampleDeveloper";

    /** Taps the row and returns the intent it started, looking into a chooser. */
    private static Intent tap(Activity activity, View row) {
        row.performClick();
        // Taking the next started intent also removes it from the queue, so each tap sees only its
        // own.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
            // A chooser carries the real intent in its EXTRA_INTENT extra.
            return started.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // This is null when the tap started nothing.
        return started;
    }

    @Test
    public void optionsListsAutoKillIgnoreListAndBaseItemsWithActions() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        ViewGroup items = options.findViewById(com.enlightment.common.R.id.common_options_items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            // Every row must have an icon as well as a title.
            assertNotNull(((ImageView) row.findViewById(com.enlightment.common.R.id.common_option_icon)).getDrawable());
            titles.add(((TextView) row.findViewById(com.enlightment.common.R.id.common_option_title)).getText().toString());
        }
        // Two app-specific rows come first, then the shared base items, with the version row last.
        assertEquals(List.of("Auto kill", "Ignore list", "Rate this app", "Share this app", "Privacy policy",
                "More apps", "Send feedback", "Version 1.2.56"), titles);

        assertEquals(AutoKillActivity.class.getName(), tap(options, items.getChildAt(0)).getComponent().getClassName());
        assertEquals(IgnoreListActivity.class.getName(), tap(options, items.getChildAt(1)).getComponent().getClassName());
        assertEquals("market://details?id=com.fennero.taskkiller", tap(options, items.getChildAt(2)).getDataString());
        // The share text is checked only for containing the store details path.
        assertTrue(tap(options, items.getChildAt(3)).getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.fennero.taskkiller"));
        assertEquals("http://privacy-policy.example/2018/09/privacy-policy-of-task-killer.html",
                tap(options, items.getChildAt(4)).getDataString());
        // More apps opens the same developer page as the settings menu.
        assertEquals(DEVELOPER_PAGE, tap(options, items.getChildAt(5)).getDataString());
        assertEquals("mailto:", tap(options, items.getChildAt(6)).getDataString());
        items.getChildAt(7).performClick();
        // The version row shows a toast instead of starting anything.
        assertEquals("Task Killer 1.2.56", ShadowToast.getTextOfLatestToast());

        // The ad area's first child is a WebView, and its last loaded URL is checked.
        WebView ad = (WebView) ((ViewGroup) options.findViewById(com.enlightment.common.R.id.common_options_ad)).getChildAt(0);
        assertEquals("https://www.webgl-demo.example/webgl/sim2.html", shadowOf(ad).getLastLoadedUrl());
    }

    @Test
    public void settingsMenuAppliesSkinsAndOpensAboutAndRows() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The title and each row have a background once the skin is applied.
        assertNotNull(settings.findViewById(R.id.title).getBackground());
        for (int id : new int[] {R.id.activity_list, R.id.state_list, R.id.dev_list, R.id.about_dot}) {
            assertNotNull(settings.findViewById(id).getBackground());
        }
        assertEquals(IgnoreListActivity.class.getName(), tap(settings, settings.findViewById(R.id.activity_list)).getComponent().getClassName());
        assertEquals(AutoKillActivity.class.getName(), tap(settings, settings.findViewById(R.id.state_list)).getComponent().getClassName());
        // The developer row opens the same page as More apps.
        assertEquals(DEVELOPER_PAGE, tap(settings, settings.findViewById(R.id.dev_list)).getDataString());

        settings.findViewById(R.id.about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // android.R.id.message is the platform AlertDialog's message view.
        String message = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
        assertEquals("Task Killer\nVersion 1.2.56\nsupport@mail.example", message);
        ((android.app.AlertDialog) about).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's posted click handling run before the started intent is read.
        idle(100);
        assertEquals(DEVELOPER_PAGE, shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.close).performClick();
        // Close finishes the settings screen.
        assertTrue(settings.isFinishing());
    }
}
