/*
 * Drives MainActivity under Robolectric with a recording activity manager shadow. It covers the
 * running-app list, the kill panel and its batched kills, the memory line, the first-start
 * usage-access prompt, the rating prompt, the shortcut dialog and icon loading. Most tests first
 * store one ignored package, because with an empty ignored set the screen asks for usage access
 * and shows no rows until it resumes. Kill tests wait for the panel's adapter to empty and for
 * RunningProcesses.killing to clear before asserting, since killing runs off the main thread.
 */
package com.fennero.taskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Intent;
import android.provider.Settings;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingActivityManager.class)
public class MainScreenTest extends TestSupport {
    @Test
    public void listShowsRunningAppsButNotIgnoredProtectedOrOwn() {
        // Of these five, the ignored package, the system phone package and the app's own package
        // must all stay off the list.
        running("com.example.alpha", "com.example.beta", "com.example.kept", "com.android.phone", "com.fennero.taskkiller");
        Prefs.addIgnoredPackage(app, "com.example.kept");
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.main_task_list);
        // Rows appear after an asynchronous load, so the test waits for exactly two children.
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
            names.add(((TextView) row.findViewById(R.id.app_name)).getText().toString());
        }
        // The expected order puts beta ahead of alpha.
        assertEquals(List.of("App beta", "App alpha"), names);
        // With rows present, the empty-list text stays invisible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.device_good_text).getVisibility());
    }

    @Test
    public void killEmptiesPanelAndListInBatchesAndCountsFreedMemory() {
        String[] pkgs = {"com.example.a1", "com.example.a2", "com.example.a3", "com.example.a4",
                "com.example.a5", "com.example.a6", "com.example.a7"};
        running(pkgs);
        Prefs.addIgnoredPackage(app, "com.example.none");
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.main_task_list);
        // Waits on the adapter count rather than child views, since all seven rows need not be
        // laid out.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 7));

        long total = Prefs.getTotalMemory(app);
        // Available memory of a twentieth of the total means 95 percent used before the kill.
        setMemory(total, total / 20);
        main.findViewById(R.id.kill_button).performClick();
        // After the click, 300 MiB more is available (300 shifted left by 20 is 314,572,800
        // bytes), which the panel should report as 300.
        setMemory(total, total / 20 + (300L << 20));
        KillPanel panel = main.killPanel;
        // Each recorded kill is tagged with the panel's item count at that moment.
        RecordingActivityManager.listSize = () -> panel.adapter.getItemCount();
        // Five apps go while the panel still lists all seven, the last two after it has dropped
        // the first batch.
        List<String> expected = new ArrayList<>();
        for (AppEntry entry : panel.adapter.getProcesses()) {
            // Entries are expected in the panel's own order, with the size suffix switching after
            // the fifth.
            expected.add(entry.getAppName() + "@" + (expected.size() < 5 ? 7 : 2));
        }
        ViewGroup container = main.findViewById(R.id.kill_panel_parent);
        // The panel's view is the container's first child while killing runs.
        assertEquals(panel.getPanelView(), container.getChildAt(0));
        // Killing is over only when the panel is empty and the shared flag has cleared.
        assertTrue(waitFor(() -> panel.adapter.getItemCount() == 0 && !RunningProcesses.killing.get()));
        assertEquals(expected, RecordingActivityManager.killed);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(RunningProcesses.getCachedProcesses().isEmpty());
        // The result text is set after the kills, so the test waits for it separately.
        assertTrue(waitFor(() -> panel.resultText.getText().toString().equals(main.getString(R.string.kill_result, "300"))));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back first closes the panel instead of leaving the screen.
        assertEquals(0, container.getChildCount());
        int percent = MemoryUtils.getUsedPercent(main);
        // Used memory started at 95 percent and 300 MiB more is now free, so the new figure must
        // be lower.
        assertTrue(percent < 95);
        // The progress bar is awaited because it may update after the panel closes.
        assertTrue(waitFor(() -> main.<ProgressBar>findViewById(R.id.memory_progress).getProgress() == percent));
        assertTrue(main.<TextView>findViewById(R.id.memory_info).getText().toString().startsWith("Memory used: " + percent + "%"));
    }

    @Test
    public void killEndsWhenBatchIsHandledBeforeWorkerWaitsAndNothingFreedStillShowsResult() {
        // Two apps fit in a single batch, so one pass of the worker handles them all.
        running("com.example.b1", "com.example.b2");
        Prefs.addIgnoredPackage(app, "com.example.none");
        MainActivity main = startMain();
        assertTrue(waitFor(() -> main.<RecyclerView>findViewById(R.id.main_task_list).getAdapter().getItemCount() == 2));

        main.findViewById(R.id.kill_button).performClick();
        KillPanel panel = main.killPanel;
        boolean[] shown = {false};
        KillPanel.KillListener screen = panel.listener;
        // Wraps the screen's listener so the two kill callbacks still reach the screen while the
        // result callback is only recorded.
        panel.listener = new KillPanel.KillListener() {
            public void onAppKilled(AppEntry entry) { screen.onAppKilled(entry); }
            public void onKillFinished() { screen.onKillFinished(); }
            public void onResultShown() { shown[0] = true; }
        };
        // Holding the lock keeps the worker out of its wait until the batch has been handled.
        synchronized (panel.killTask.lock) {
            // With the lock held, the batch finishes and a further 3 seconds of clock pass before
            // the worker can wait.
            assertTrue(waitFor(() -> panel.adapter.getItemCount() == 0));
            idle(3000);
        }
        assertTrue(waitFor(() -> !RunningProcesses.killing.get()));
        // Kills arrive in the reverse of the order the packages were given.
        assertEquals(List.of("App b2@-1", "App b1@-1"), RecordingActivityManager.killed);
        assertTrue(waitFor(() -> shown[0]));
        // Nothing was freed because available memory never changed, yet the result is still shown
        // and reads 0.
        assertEquals(main.getString(R.string.kill_result, "0"), panel.resultText.getText().toString());
    }

    @Test
    public void noRunningAppsShowsDeviceGoodText() {
        Prefs.addIgnoredPackage(app, "com.example.none");
        MainActivity main = startMain();
        // With no running apps, the empty-list text becomes visible once loading ends.
        assertTrue(waitFor(() -> main.findViewById(R.id.device_good_text).getVisibility() == View.VISIBLE));
    }

    @Test
    public void memoryLineShowsUsedPercentAndMegabytesFromMeminfo() throws Exception {
        // Reads MemTotal in kB from the host's /proc/meminfo, so the test needs a host that has
        // that file; the value is scaled to bytes below.
        Matcher memTotal = Pattern.compile("MemTotal:\\s+(\\d+) kB").matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
        assertTrue(memTotal.find());
        long total = Long.parseLong(memTotal.group(1)) * 1024;
        // Making a tenth of the memory available gives 90 percent used.
        setMemory(total, total / 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView line = main.findViewById(R.id.memory_info);
        String text = line.getText().toString();
        // Megabytes here are bytes divided by 1,048,576 and truncated; used memory is the total
        // minus the available amount.
        assertEquals(main.getString(R.string.mem_info_text, "90%", "" + (total - total / 10) / 1048576, "" + total / 1048576), text);
        // Looks for the colour span over exactly the three characters of 90%.
        ForegroundColorSpan[] colour = ((Spanned) line.getText()).getSpans(text.indexOf("90%"), text.indexOf("90%") + 3, ForegroundColorSpan.class);
        // At 90 percent used, the percentage takes memory_low_color.
        assertEquals(ContextCompat.getColor(app, R.color.memory_low_color), colour[0].getForegroundColor());
        assertEquals(90, main.<ProgressBar>findViewById(R.id.memory_progress).getProgress());
    }

    @Test
    public void backWhileKillingStopsKillingAndClosesPanel() {
        running("com.example.a1", "com.example.a2");
        Prefs.addIgnoredPackage(app, "com.example.none");
        MainActivity main = startMain();
        assertTrue(waitFor(() -> main.<RecyclerView>findViewById(R.id.main_task_list).getAdapter().getItemCount() == 2));

        main.findViewById(R.id.kill_button).performClick();
        // The kill has already started by the time performClick returns.
        assertTrue(RunningProcesses.killing.get());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back stops killing at once.
        assertFalse(RunningProcesses.killing.get());
        assertEquals(0, main.<ViewGroup>findViewById(R.id.kill_panel_parent).getChildCount());
        assertNull(main.killPanel);
        // Waits out the full timeout on purpose, so a stray worker would have time to kill
        // something before the check.
        waitFor(() -> false);
        assertTrue(RecordingActivityManager.killed.isEmpty());
        // With no panel open, back now leaves the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void everyTenthTapAsksForRatingWhileAllowed() {
        running("com.example.a1");
        Prefs.addIgnoredPackage(app, "com.example.none");
        // Starting at 9 makes the next tap the tenth.
        Prefs.setClickCount(app, 9);
        MainActivity main = startMain();
        main.findViewById(R.id.kill_button).performClick();
        idle(100);
        // On the tenth tap the rating dialog replaces the kill panel.
        assertNull(main.killPanel);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.fennero.taskkiller", store.getDataString());
        // Accepting the rating turns the prompt off in Prefs.
        assertFalse(Prefs.shouldShowRatePrompt(app));

        // The twentieth tap would prompt again, but with the prompt off the panel opens instead.
        Prefs.setClickCount(app, 19);
        main.findViewById(R.id.kill_button).performClick();
        assertNotNull(main.killPanel);
        // Stops the kill, so that it does not go on into the next test.
        main.killPanel.release();
    }

    @Test
    public void freshStartWithoutIgnoredAppsAsksForUsageAccess() {
        running("com.example.a1");
        // No ignored package is stored, so this counts as the first start.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String hint = main.getString(R.string.permit_app_usage_hint, main.getString(R.string.common_dialog_ok),
                main.getString(R.string.task_killer_app_name), main.getString(R.string.permit_usage_access));
        assertEquals(hint, ((TextView) dialog.findViewById(com.afollestad.materialdialogs.R.id.md_text_message)).getText().toString());
        // The first action button opens the usage access settings.
        dialog.getView().getButtonsLayout().getActionButtons()[0].performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        idle(6000);
        // Even six seconds later, no rows load while the ignored set is empty.
        assertEquals(0, main.<RecyclerView>findViewById(R.id.main_task_list).getAdapter().getItemCount());

        Prefs.addIgnoredPackage(app, "com.example.none");
        // Once an ignored package exists, a pause and resume is enough to load the list.
        controller.pause().resume();
        assertTrue(waitFor(() -> main.<RecyclerView>findViewById(R.id.main_task_list).getAdapter().getItemCount() == 1));
    }

    @Test
    public void shortcutDialogSendsInstallShortcutBroadcast() {
        Prefs.addIgnoredPackage(app, "com.example.none");
        MainActivity main = startMain();
        // The dialog is opened directly rather than through a menu.
        main.showShortcutDialog();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        // The shortcut goes out as the launcher install broadcast, carrying a name, an icon
        // resource and a target intent.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
        assertEquals(main.getString(R.string.task_killer_app_name), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.mipmap.task_killer_logo), icon.resourceName);
        Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void killPanelRowsGetAppIconsThroughGlide() {
        running("com.example.a1");
        Prefs.addIgnoredPackage(app, "com.example.none");
        MainActivity main = startMain();
        assertTrue(waitFor(() -> main.<RecyclerView>findViewById(R.id.main_task_list).getAdapter().getItemCount() == 1));
        main.findViewById(R.id.kill_button).performClick();
        RecyclerView kills = main.killPanel.killList;
        // Waits for both the row and its icon, since the icon is loaded asynchronously.
        assertTrue(waitFor(() -> kills.getChildCount() == 1
                && ((ImageView) kills.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null));
        Drawable icon = ((ImageView) kills.getChildAt(0).findViewById(R.id.icon)).getDrawable();
        // Glide knows no ApplicationInfo model but through the app's GlideModule.
        assertEquals(0xFF000000 | "com.example.a1".hashCode(), ((ColorDrawable) icon).getColor());
        main.killPanel.release();
    }
}
