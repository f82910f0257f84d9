package com.fennero.taskkiller;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import com.enlightment.common.commonutils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central repository for discovering running processes and killing them.
 * <p>
 * Process enumeration is chosen per platform:
 * <ul>
 *   <li>recently used apps via {@link UsageStatsManager}, looking back at most 10 minutes</li>
 *   <li>running services via {@code ActivityManager.getRunningServices()}</li>
 *   <li>otherwise {@code ActivityManager.getRunningAppProcesses()}</li>
 * </ul>
 * <p>
 * Also maintains a static cache of discovered processes.
 */
public class RunningProcesses {
    /** Number of processes killed per progress update batch. */
    public static final int BATCH_SIZE = 5;
    /** True while a kill operation is in progress; checked by background threads. */
    public static AtomicBoolean killing = new AtomicBoolean(false);
    /** Cache of the last discovered process list. */
    private static ArrayList<AppEntry> cachedProcesses = new ArrayList<>();

    /**
     * Returns a list of currently running processes, adapted per platform.
     * Each returned {@link RunningAppProcessInfo} may contain pkgList entries
     * and pid/uid values; some fields may be zero.
     *
     * @return the running process list
     */
    public static List<RunningAppProcessInfo> getRunningProcesses(Context context) {
        List<RunningAppProcessInfo> processes;
        if(CommonUtilities.shouldUseUsageStats()) {
            /* Use UsageStatsManager to query which apps were recently active. */
            processes = new ArrayList<>();
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if(usm == null) return processes;
            long startTime = 0, endTime = 0;
            long lastKill = Prefs.getLastKillTime(context);
            long curTime = System.currentTimeMillis();
            long timeDiff = curTime - lastKill;
            /* Look back since the last kill, but use a 10-minute window if that
               is longer ago or the timestamp lies in the future. */
            if(timeDiff > 10*60*1000 || timeDiff < 0) {
                startTime = curTime - 10 * 60 * 1000;
                endTime = curTime;
            }
            else {
                startTime = lastKill;
                endTime = curTime;
            }
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
            if(stats != null) {
                // Sorted by last-used time, so iteration runs from oldest to newest; packages
                // with the same timestamp are all kept.
                List<UsageStats> sorted = new ArrayList<>(stats);
                Collections.sort(sorted, (x, y) -> Long.compare(x.getLastTimeUsed(), y.getLastTimeUsed()));
                if(!sorted.isEmpty()) {
                    for(UsageStats stat : sorted) {
                        String pkgName = stat.getPackageName();
                        // These entries carry pid 0 and no uid, so later code sees zeros in those
                        // fields.
                        RunningAppProcessInfo info = new RunningAppProcessInfo(pkgName, 0, null);
                        info.pkgList = new String[] {pkgName};
                        processes.add(info);
                    }
                }
            }
        }
        else if(CommonUtilities.shouldUseRunningServices()) {
            /* Enumerate running services. Each service is converted to a
               RunningAppProcessInfo so downstream code sees a uniform API. */
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 256 services are returned. Several services of one package each produce
            // their own entry.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(256);
            processes = new ArrayList<>();
            for(ActivityManager.RunningServiceInfo info : services) {
                RunningAppProcessInfo procInfo = new RunningAppProcessInfo(info.process, info.pid, null);
                procInfo.uid = info.uid;
                procInfo.pkgList = new String[] {info.service.getPackageName()};
                processes.add(procInfo);
            }
        }
        else {
            /* Otherwise use the running app processes API. */
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            processes = am.getRunningAppProcesses();
        }
        return processes;
    }

    /**
     * Returns a thread-safe snapshot of the cached process list.
     */
    public static ArrayList<AppEntry> getCachedProcesses() {
        synchronized(cachedProcesses) {
            // The copy is shallow: callers get a new list that shares the same AppEntry objects.
            return (ArrayList<AppEntry>) cachedProcesses.clone();
        }
    }

    /**
     * Terminates a single running process via ActivityManager and removes it from the cache.
     *
     * @param target the process to kill
     */
    public static void killProcess(Context context, AppEntry target) {
        ActivityManager am = ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        // killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES permission. The cache
        // entry is removed by equals() match.
        am.killBackgroundProcesses(target.getPackageName());
        synchronized(cachedProcesses) {
            cachedProcesses.remove(target);
        }
    }

    /**
     * Scans running processes and refreshes the cached list.
     * <p>
     * Protected packages are flagged via Prefs. Duplicates and ourselves are
     * excluded. Skips the refresh entirely if a kill is already in progress.
     *
     * @return true if the cache was updated (items added or removed), false otherwise
     */
    public static boolean refreshProcessList(Context context) {
        // The cache is not rebuilt while a kill is running, so it is not reshuffled mid-run.
        if(killing.get()) return false;

        ArrayList<AppEntry> freshList = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pkgMgr = context.getApplicationContext().getPackageManager();

        List<RunningAppProcessInfo> runningProcesses = RunningProcesses.getRunningProcesses(context.getApplicationContext());
        String ourPkg = context.getApplicationContext().getPackageName();
        for (RunningAppProcessInfo runProcessInfo : runningProcesses) {
            /* Skip our own package. */
            if(runProcessInfo.pkgList != null && runProcessInfo.pkgList.length > 0) {
                if(ourPkg.equals(runProcessInfo.pkgList[0])) continue;
            }
            AppEntry appEntry = new AppEntry();
            appEntry.setProcessName(runProcessInfo.processName);
            appEntry.setUid(runProcessInfo.uid);
            appEntry.setPid(runProcessInfo.pid);

            try {
                appEntry.setPackageName(runProcessInfo.pkgList[0]);

                /* Packages in the protected list are marked as checked. */
                if(Prefs.isProtectedPackage(context, appEntry.getPackageName()))
                    appEntry.setChecked(true);
                else
                    appEntry.setChecked(false);

                // For a package that is not installed, getApplicationInfo throws
                // NameNotFoundException, and the entry is skipped.
                appEntry.setAppName(pkgMgr.getApplicationInfo(appEntry.getPackageName(), PackageManager.GET_META_DATA)
                        .loadLabel(pkgMgr).toString());

                /* Per-process memory is only queried below API 26. */
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    int[] pids = new int[1];
                    pids[0] = runProcessInfo.pid;
                    Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
                    // The total PSS of the process, in kilobytes.
                    appEntry.setMemory(memoryInfo[0].getTotalPss());
                }
                // Within one scan, only the first entry equal to another is kept.
                if (!freshList.contains(appEntry)) {
                    freshList.add(appEntry);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /* Synchronized merge of the freshly scanned list into the cache:
           add new entries, then drop entries that are no longer running. */
        boolean modified = false;
        synchronized(cachedProcesses) {
            for(AppEntry appEntry : freshList) {
                // New entries are appended, so entries already cached keep their relative order.
                if (!cachedProcesses.contains(appEntry)) {
                    cachedProcesses.add(appEntry);
                    modified = true;
                }
            }
            // Iterating backwards lets remove(i) run without skipping the element after each
            // removal.
            for(int i = cachedProcesses.size() - 1; i >= 0;i--) {
                AppEntry appEntry = cachedProcesses.get(i);
                if(!freshList.contains(appEntry)) {
                    cachedProcesses.remove(i);
                    modified = true;
                }
            }
        }
        return modified;
    }
}
