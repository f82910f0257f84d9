/*
 * Base class for the Robolectric tests. Before each test it fetches the application, sets up the
 * process lifecycle provider, clears static state (the kill flag, recorded kills and the stored
 * available memory) and gives the activity manager 4 GiB total and 1 GiB free. After each test it
 * clears the kill flag and runs the main looper for a second. Helpers install launchable apps,
 * report them to usage stats with staggered last-use times and drive the main looper's clock,
 * either for a fixed time or until a condition holds. RecordingActivityManager turns each kill
 * into a labelled record instead of acting on it.
 */
package com.fennero.taskkiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/** What the tests share: the host's part, installed and running apps, and the main looper's clock. */
public abstract class TestSupport {
    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // ProcessLifecycleOwner is initialised through this provider, so code that watches the
        // process lifecycle has an owner in tests.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // These fields are static and outlive a test in the same process, so each test starts by
        // resetting them.
        RunningProcesses.killing.set(false);
        RecordingActivityManager.killed.clear();
        MemoryUtils.availableMemory.set(0);
        // 4L << 30 is 4 GiB of total memory and 1L << 30 is 1 GiB available.
        setMemory(4L << 30, 1L << 30);
    }

    /** Records each kill, with the kill panel's list size then (set listSize to read it). */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * Each record reads label@listSize, for example App b@3. The list is synchronized, so adds
         * made off the main thread and reads by the test don't collide. It is static, so setUpHost
         * clears it.
         */
        static final List<String> killed = Collections.synchronizedList(new ArrayList<>());
        /**
         * It gives -1 until a test supplies a reader. It is volatile, so a supplier set on the
         * test thread is seen by whichever thread records the kill.
         */
        static volatile IntSupplier listSize = () -> -1;

        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            // The package is only recorded; no process is stopped.
            killed.add(label(pkg) + "@" + listSize.getAsInt());
        }
    }

    @After
    public void tearDownHost() {
        RunningProcesses.killing.set(false);
        // One second of looper time lets work posted during the test run before the next test's
        // setup.
        idle(1000);
    }

    /** Installs a launchable app with that label. */
    protected void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // OR-ing in 0xFF000000 forces full alpha, so each package gets an opaque icon coloured
        // from its hash.
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xFF000000 | pkg.hashCode()));
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        // Each app answers the launcher intent with its own Main activity, which is what makes it
        // count as launchable.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    /** Installs the apps and reports them as used in the last minute, as usage stats do. */
    protected void running(String... pkgs) {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        for (int i = 0; i < pkgs.length; i++) {
            // The app's own package is already installed, so it is only reported to usage stats.
            if (!pkgs[i].equals(app.getPackageName())) install(pkgs[i], label(pkgs[i]));
            // Daily stats spanning the last minute. lastTimeUsed drops by 1 ms per position, so
            // the first argument is the most recently used. For three packages the values are
            // now-1000, now-1001 and now-1002.
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(pkgs[i]).setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000)
                    .setLastTimeUsed(now - 1000 - i).build());
        }
    }

    /** The label that install gives an app in these tests: "App " and the package's last part. */
    protected static String label(String pkg) {
        // com.example.b gives App b. A name without dots is used whole, because lastIndexOf gives
        // -1 and the substring starts at 0.
        return "App " + pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    protected void setMemory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        // This is what ActivityManager.getMemoryInfo reports from now on.
        shadowAm().setMemoryInfo(info);
    }

    protected ShadowActivityManager shadowAm() {
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    /** Starts the main screen and lets its first refresh load the list. */
    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen marks a loaded list as pending until the worker's next refresh.
        waitFor(() -> Prefs.isKillPending(app));
        return main;
    }

    /** Runs the main looper for that many milliseconds of its clock. */
    protected static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs whatever falls due, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the looper and the worker threads run until the condition holds, for at most 30 s of clock. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // 300 rounds of 100 ms of looper time make the 30 s limit. The 5 ms real sleep gives
        // worker threads a chance to post results, which the next round then runs.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling goes on; the loop still ends on the
                // condition or the round limit.
                Thread.currentThread().interrupt();
            }
        }
        // A final check, so a condition met during the last round still gives true; false means
        // time ran out.
        return condition.getAsBoolean();
    }

    /** The activity that the given one started last, as the intent named it. */
    protected static ComponentName startedBy(Activity activity) {
        // getNextStartedActivity also takes the intent off the shadow's queue, so a second call
        // gives the activity started before it, or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent();
    }
}
