/*
 * Boots the app under Robolectric the way a launcher would and prints what the main screen ends up
 * showing, rather than asserting anything. It resolves the package's launcher activity and runs it
 * until it starts another activity. It then builds that next activity from the very intent the
 * splash sent. The output reports the memory line, any visible dialog, each laid-out row and the
 * adapter's row count.
 */
package com.fennero.taskkiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as its host does and prints the main screen; the README's start command runs
 * it (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Runs the main looper and the app's worker threads for about that many seconds of clock. */
    private static void run(Activity activity, int seconds) throws InterruptedException {
        // Each pass advances the paused main looper by 100 ms of clock, so 10 seconds is 100
        // passes. The loop ends early once the activity is finishing, and a null activity always
        // runs the full count.
        for (int i = 0; i < seconds * 10 && (activity == null || !activity.isFinishing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives background threads, which the looper clock does not
            // drive, time to make progress.
            Thread.sleep(5);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the provider that initialises the process-wide lifecycle before any activity
        // starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
        System.out.println("started " + launcher.activityInfo.name);
        run(splash, 10);
        // If the splash started nothing within the ten seconds, the next line fails with a
        // NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash handed over to " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        run(null, 8);

        System.out.println("memory: " + ((TextView) main.findViewById(R.id.memory_info)).getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(com.afollestad.materialdialogs.R.id.md_text_message);
            System.out.println("dialog: " + (message != null ? message.getText() : dialog));
        }
        RecyclerView list = main.findViewById(R.id.main_task_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row: " + ((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText());
        }
        TextView empty = main.findViewById(R.id.device_good_text);
        if (empty.getVisibility() == View.VISIBLE) System.out.println("list: " + empty.getText());
        // Only rows that were laid out are printed above, so this count can be larger than the
        // number of printed rows.
        System.out.println("rows: " + list.getAdapter().getItemCount());
    }
}
