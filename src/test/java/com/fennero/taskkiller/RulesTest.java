/*
 * Checks the rules the app's jobs rest on, one area per test. The areas are reading meminfo bytes
 * and turning stored total and available memory into used figures, and merging usage-stats results
 * into the running-process cache. The others are idle and auto-kill timing against the stored last
 * kill time, the three list adapters that read and edit the ignored-package set, and entry
 * equality. Each test starts from TestSupport's setup, so the kill flag is off, no kills are
 * recorded and the available memory reads 0 until a test sets it.
 */
package com.fennero.taskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TestSupport {
    /**
     * Keeps the list's order, so an assertion on the result checks order as well as membership.
     */
    private static List<String> packages(List<AppEntry> entries) {
        return entries.stream().map(AppEntry::getPackageName).collect(Collectors.toList());
    }

    /**
     * An entry with a display name as well as a package, for the name-sort and equality checks.
     */
    private static AppEntry entry(String pkg, String name) {
        AppEntry entry = new AppEntry(pkg);
        entry.setAppName(name);
        return entry;
    }

    @Test
    public void meminfoParsingAndPercentages() {
        // The first line is 27 bytes with its newline, so the second starts at 27. Offset 7 falls
        // inside the label, yet 702350 is still read and multiplied by 1024, so the parse skips
        // ahead to the digits on its line. Offset 27 + 7 lands on the colon of MemFree:, whose
        // line has no digits before the newline.
        byte[] meminfo = "MemTotal:        702350 kB\nMemFree: kB\n12 kB\n".getBytes(StandardCharsets.US_ASCII);
        assertTrue(MemoryUtils.matchesAt(meminfo, 0, "MemTotal"));
        // The match is tried at that exact offset only: from offset 1 the bytes read emTotal, so
        // it fails.
        assertFalse(MemoryUtils.matchesAt(meminfo, 1, "MemTotal"));
        assertEquals(702350L * 1024, MemoryUtils.parseKilobytes(meminfo, 7));
        // A line without digits gives 0 rather than the next line's number.
        assertEquals(0, MemoryUtils.parseKilobytes(meminfo, 27 + 7));

        // With a stored total of 0, and the available memory at 0 from setup, both the percentage
        // and the used bytes come out 0.
        Prefs.setTotalMemory(app, 0);
        assertEquals(0, MemoryUtils.getUsedPercent(app));
        assertEquals(0, MemoryUtils.getUsedMemory(app));
        // 4 GiB total and 1 GiB available: used is 4 - 1 = 3 GiB, and 3 of 4 is 75 percent.
        Prefs.setTotalMemory(app, 4L << 30);
        MemoryUtils.availableMemory.set(1L << 30);
        assertEquals(75, MemoryUtils.getUsedPercent(app));
        assertEquals(3L << 30, MemoryUtils.getUsedMemory(app));
        // A stored total is kept; /proc/meminfo is read only while none is stored.
        MemoryUtils.loadTotalMemory(app);
        assertEquals(4L << 30, Prefs.getTotalMemory(app));
    }

    @Test
    public void processCacheMergeAddsNewDropsGoneAndSkipsOwnUninstalledAndWhileKilling() {
        // Each later package gets a last use 1 ms older, so a is newest, then b, then phone, then
        // the app's own package. The own package is reported but does not reach the cache, and the
        // rest come out oldest first.
        running("com.example.a", "com.example.b", "com.android.phone", "com.fennero.taskkiller");
        assertTrue(RunningProcesses.refreshProcessList(app));
        List<AppEntry> cache = RunningProcesses.getCachedProcesses();
        // Usage stats list the least recently used first.
        assertEquals(List.of("com.android.phone", "com.example.b", "com.example.a"), packages(cache));
        assertTrue(cache.get(0).isChecked());
        assertFalse(cache.get(1).isChecked());
        // The same stats again change nothing, and the refresh reports false, so its result tells
        // whether the cache changed.
        assertFalse(RunningProcesses.refreshProcessList(app));

        // Only b and c are reported now: a has gone and c is new.
        ShadowUsageStatsManager.reset();
        running("com.example.b", "com.example.c");
        // While the kill flag is set, the refresh reports false. The merge shows up only on the
        // first refresh after the flag is cleared.
        RunningProcesses.killing.set(true);
        assertFalse(RunningProcesses.refreshProcessList(app));
        RunningProcesses.killing.set(false);
        assertTrue(RunningProcesses.refreshProcessList(app));
        // c's last use is 1 ms older than b's, so oldest-first order alone would put c first. b
        // stays ahead because the entry already in the cache keeps its place and the new one comes
        // after it.
        assertEquals(List.of("com.example.b", "com.example.c"), packages(RunningProcesses.getCachedProcesses()));

        ShadowUsageStatsManager.reset();
        running("com.example.c");
        // c is still in usage stats but no longer installed, so the merge leaves it out and the
        // cache ends empty.
        shadowOf(app.getPackageManager()).removePackage("com.example.c");
        RunningProcesses.refreshProcessList(app);
        assertTrue(RunningProcesses.getCachedProcesses().isEmpty());
    }

    @Test
    public void idleAndAutoKillIntervalChecks() {
        Prefs.addIgnoredPackage(app, "com.example.none");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        long now = System.currentTimeMillis();
        // 46 s since the last kill counts as idle, and 10 s does not.
        Prefs.setLastKillTime(app, now - 46 * 1000);
        assertTrue(main.hasBeenIdle());
        Prefs.setLastKillTime(app, now - 10 * 1000);
        assertFalse(main.hasBeenIdle());
        // A last kill in the future (a clock set back) is moved to now.
        Prefs.setLastKillTime(app, now + 60 * 60 * 1000);
        assertFalse(main.hasBeenIdle());
        assertTrue(Prefs.getLastKillTime(app) <= System.currentTimeMillis());

        // The last kill was 2 minutes ago: a timeout of 1 counts as elapsed, 3 does not, and 0
        // never reports elapsed here.
        Prefs.setLastKillTime(app, now - 2 * 60 * 1000);
        Prefs.setAutoKillTimeout(app, 0);
        assertFalse(main.isAutoKillIntervalElapsed());
        Prefs.setAutoKillTimeout(app, 1);
        assertTrue(main.isAutoKillIntervalElapsed());
        Prefs.setAutoKillTimeout(app, 3);
        assertFalse(main.isAutoKillIntervalElapsed());
    }

    @Test
    public void ignoreListAdapterKeepsUntickedDropsTickedAndNeverTicksOwnApp() {
        install("com.example.a", "A");
        install("com.example.b", "B");
        for (String pkg : new String[] {"com.example.a", "com.example.b", "com.fennero.taskkiller", "com.example.gone"}) {
            Prefs.addIgnoredPackage(app, pkg);
        }
        IgnoreListAdapter adapter = new IgnoreListAdapter(app);
        // Excluded and uninstalled packages are not listed.
        assertEquals(2, adapter.getCount());
        // The list holds a and b with b at index 1. Saving with b ticked takes b out of the stored
        // set. The unticked a stays, and the unlisted own and uninstalled packages are left as
        // stored.
        adapter.setItemChecked(1, true);
        adapter.saveChanges();
        assertEquals(Set.of("com.example.a", "com.example.gone", "com.fennero.taskkiller"), Prefs.getIgnoredPackages(app));

        // Saving also dropped b from the adapter, so a is now at index 0. removeIgnored removes it
        // from both the adapter and the stored set.
        adapter.setItemChecked(0, true);
        adapter.removeIgnored();
        assertEquals(0, adapter.getCount());
        assertEquals(Set.of("com.example.gone", "com.fennero.taskkiller"), Prefs.getIgnoredPackages(app));

        AppEntry own = new AppEntry("com.fennero.taskkiller");
        own.setChecked(true);
        // getApp is overridden so that getView binds the app's own entry. It arrives ticked and
        // binding clears the tick, so the own package can't be chosen for removal.
        IgnoreListAdapter ownOnly = new IgnoreListAdapter(app) {
            @Override
            public synchronized AppEntry getApp(int index) {
                return own;
            }
        };
        ownOnly.getView(0, null, new FrameLayout(app));
        assertFalse(own.isChecked());
    }

    @Test
    public void addListOffersLaunchableAppsNotIgnoredAndStoresOnlyTicked() {
        install("com.example.a", "A");
        install("com.example.b", "B");
        install("com.example.ignored", "I");
        Prefs.addIgnoredPackage(app, "com.example.ignored");
        AppListAdapter adapter = new AppListAdapter(app);
        List<String> offered = new ArrayList<>();
        // Gathered into a set because the offer order is not what this test checks.
        for (int i = 0; i < adapter.getCount(); i++) offered.add(adapter.getAppAt(i).getPackageName());
        assertEquals(Set.of("com.example.a", "com.example.b"), Set.copyOf(offered));

        // indexOf maps the package to its row whatever the order. Only the ticked b is added,
        // beside the package that was already ignored, and the unticked a is not.
        adapter.setItemChecked(offered.indexOf("com.example.b"), true);
        adapter.ignoreCheckedApps();
        assertEquals(Set.of("com.example.b", "com.example.ignored"), Prefs.getIgnoredPackages(app));
    }

    @Test
    public void taskAdapterLeavesOutIgnoredAndProtectedCopiesAndSortsByName() {
        running("com.example.alpha", "com.example.zed", "com.example.ignored", "com.android.phone");
        Prefs.addIgnoredPackage(app, "com.example.ignored");
        RunningProcesses.refreshProcessList(app);
        TaskAdapter adapter = new TaskAdapter(app, null);
        adapter.loadItems();
        // loadItems keeps the cache's oldest-first order, in which zed was used 1 ms before alpha.
        // It leaves out the ignored package and com.android.phone; sorting is a separate step.
        assertEquals(List.of("com.example.zed", "com.example.alpha"), packages(adapter.getAppList()));

        // getAppList hands out a copy: clearing it leaves the adapter's two items.
        ArrayList<AppEntry> copy = adapter.getAppList();
        copy.clear();
        assertEquals(2, adapter.getItemCount());
        adapter.sort();
        assertEquals(List.of("com.example.alpha", "com.example.zed"), packages(adapter.getAppList()));
        // A fresh entry carrying only the package removes the listed one, because entries compare
        // by package name.
        adapter.removeItem(new AppEntry("com.example.alpha"));
        assertEquals(List.of("com.example.zed"), packages(adapter.getAppList()));

        // Names sort without regard to case, so Alpha comes before beta. The app's own entry goes
        // last even though its name aaa would sort first.
        TaskAdapter named = new TaskAdapter(app, List.of(entry("com.fennero.taskkiller", "aaa"),
                entry("com.example.b", "beta"), entry("com.example.a", "Alpha")));
        named.sort();
        assertEquals(List.of("com.example.a", "com.example.b", "com.fennero.taskkiller"), packages(named.getAppList()));
    }

    @Test
    public void appEntriesAreEqualByPackageNameOnly() {
        // Only the package name counts: entries with different names are equal when their packages
        // match.
        assertEquals(entry("com.example.a", "One"), entry("com.example.a", "Two"));
        assertNotEquals(entry("com.example.a", "One"), entry("com.example.b", "One"));
        // An entry made without a package equals itself but not another such entry, and an entry
        // is not equal to a plain string holding its package.
        AppEntry unnamed = new AppEntry();
        assertEquals(unnamed, unnamed);
        assertNotEquals(unnamed, new AppEntry());
        assertNotEquals(new AppEntry("com.example.a"), "com.example.a");
    }
}
