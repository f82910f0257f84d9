/*
 * Background service that keeps a shared, static list of running user processes started from
 * launcher apps, along with memory usage figures, for other classes to read. onCreate registers a
 * package-change receiver, indexes launcher processes by process name, takes a first memory
 * reading and process scan, broadcasts the update_task_list action and starts a MonitorThread.
 * Later work arrives as start intents carrying a start_command_id extra, built by sendCommand and
 * dispatched by handleCommand. processList is guarded by synchronizing on itself, readers get a
 * copy through getTaskList, and lastUpdateTime is stamped whenever the list is rescanned or
 * trimmed.
 */
package com.fennero.taskkiller;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskKillerService extends Service {
	static long lastUpdateTime = 0;
	static long lastAutoKillTime = 0;
	private static int memPercent = 0;
	private static long memAvailable = 0;
	/**
	 * Launcher activities keyed by process name, rebuilt by refreshLauncherApps;
	 * scanRunningProcesses keeps only processes found here.
	 */
	private static Hashtable launcherProcesses = new Hashtable();
	private static ArrayList processList = new ArrayList();
	PackageChangeReceiver packageReceiver;
	ArrayList homePackages = new ArrayList();
	private Hashtable processCache = new Hashtable();
	long startTime = 0;
	int killMode = 0;
	String pendingPackage = null;
	boolean autoKillEnabled = false;
	Handler handler = new Handler();
	/**
	 * Package name to AppEntry (bitmap icon, ApplicationInfo, label), filled lazily by loadAppInfo
	 * and cleared in onDestroy. Failed lookups are not stored, so they are retried on the next
	 * call.
	 */
	public static Map appInfoCache = new HashMap();
	public static Object lock = new Object();
	
	public static int getMemPercent() {
		return memPercent;
	}

	/**
	 * Holds the map's monitor across the check and the put, so concurrent callers never build the
	 * same package twice. Any PackageManager error, such as a package that is no longer installed,
	 * yields null.
	 */
	public static AppEntry loadAppInfo(Context context, String pkgName) {
	    synchronized(appInfoCache) {
	        if(appInfoCache.containsKey(pkgName))
	                return (AppEntry)appInfoCache.get(pkgName);
	        
	        PackageManager pm = context.getPackageManager();
	        try {
	                Drawable drawable = pm.getApplicationIcon(pkgName);
	                if(drawable == null)
	                        return null;
	
	                Bitmap bmp = IconHelper.toBitmap(drawable, context);
	
	                AppEntry entry = new AppEntry();
	                entry.icon = bmp;
	                entry.appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
	                entry.label = pm.getApplicationLabel(entry.appInfo).toString();
	              
	                appInfoCache.put(pkgName, entry);
	                return entry;
	        } catch(Exception ex) {
	
	        }
	        return null;
	    }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		lastAutoKillTime = System.currentTimeMillis();
		killMode = PrefHelper.getKillMode(this);
		
		packageReceiver = new PackageChangeReceiver(this);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// The package scheme is needed for package broadcasts to match; all three actions share
		// this one filter.
		intentFilter.addDataScheme("package");
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		registerReceiver(packageReceiver, intentFilter);
		// The launcher index must exist before the first scan, because scanRunningProcesses drops
		// any process not in it.
		refreshLauncherApps();

		startTime = System.currentTimeMillis();
		
		updateMemoryInfo(this);
		scanRunningProcesses(this);
		Intent intent = new Intent("com.fennero.taskkiller.update_task_list");
		sendBroadcast(intent);
		TaskKillerService.lastUpdateTime = System.currentTimeMillis();
		MonitorThread t = new MonitorThread(this, startTime);
		t.start();
	}

	@Override
	public void onDestroy() {
		homePackages.clear();
		startTime = 0;
		appInfoCache.clear();
		unregisterReceiver(packageReceiver);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// START_STICKY lets the system recreate the service after it is killed with a null intent,
		// which handleCommand ignores.
		return START_STICKY;
	}

	/**
	 * Indexes every ACTION_MAIN/CATEGORY_LAUNCHER activity by process name; several activities
	 * sharing a process collapse to the last one seen. When auto-add is on, launcher apps that
	 * ProcessUtils reports as system apps also go on the ignore list. Afterward it clears the
	 * packages-changed flag, and on first run it seeds the ignore list with a fixed set of
	 * packages once.
	 */
	final synchronized void refreshLauncherApps() {
		boolean isAddAll = PrefHelper.isAutoAddEnabled(this);
		launcherProcesses.clear();
		
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> lst = pm.queryIntentActivities(intent, 0);
		for(ResolveInfo info: lst) {
			if(info.activityInfo != null && info.activityInfo.processName != null) {
				launcherProcesses.put(info.activityInfo.processName, info);
				if(isAddAll && ProcessUtils.isSystemApp(this, info.activityInfo.packageName)) {
					PrefHelper.addIgnoredPackage(this, info.activityInfo.packageName);
				}
			}
		}
		
		PrefHelper.setPackagesChanged(this, false);
		if(PrefHelper.isFirstRun(this)) {
			PrefHelper.addIgnoredPackage(this, "com.enlightment.appslocker");
			PrefHelper.addIgnoredPackage(this, "com.fennero.callblocker");
			PrefHelper.addIgnoredPackage(this, "com.fennero.shakeflashlight");
			PrefHelper.addIgnoredPackage(this, "com.enlightment.voicecallrecorder");
			PrefHelper.addIgnoredPackage(this, "com.enlightment.voicerecorder");
			PrefHelper.addIgnoredPackage(this, "com.enlightment.screenshot");
			PrefHelper.addIgnoredPackage(this, "com.enlightment.onetouchlocknew");
			PrefHelper.addIgnoredPackage(this, "com.fennero.bluelightfilter");
			PrefHelper.setFirstRun(this, false);
		}
	}

	public static long getMemAvailable() {
		return memAvailable;
	}
	
	public static void updateMemoryInfo(Context context) {
		long mem = ProcessUtils.getAvailableMemory(context);
		// Used memory as a truncated share of the total: with 2000 total and 500 available, (1500
		// * 100) / 2000 = 75.
		int percent = (int)((ProcessUtils.totalMemory - mem) * 100 / ProcessUtils.totalMemory);
		
		if(mem != memAvailable || memPercent != percent) {
			memAvailable = mem;
			memPercent = percent;
		}
	}
	
	public static void sendCommand(Context context, int commandId) {
		Intent intent = new Intent(context, TaskKillerService.class);
		intent.putExtra("start_command_id", commandId);
		context.startService(intent);
	}

	/**
	 * A null entry is ignored; otherwise the entry is removed under the list's lock and
	 * lastUpdateTime is stamped.
	 */
	public static void removeTask(Context context, ProcessEntry entry) {
		if(entry != null) {
			synchronized(processList) {
				processList.remove(entry);
				TaskKillerService.lastUpdateTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Reconciles processList with the running processes: stale entries go first, then each
	 * candidate either gets its memory refreshed or becomes a new entry. Before Lollipop the
	 * ActivityManager list is used; later versions go through RunningProcessCompat. Returns true
	 * when at least one process without an entry was seen, even if building its entry failed.
	 */
	private synchronized boolean scanRunningProcesses(Context context)
	{
		ActivityManager processManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		List<RunningAppProcessInfo> procList;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
			procList = processManager.getRunningAppProcesses(); 
		else 
			procList = RunningProcessCompat.getRunningAppProcesses(this);
			
		removeStaleEntries(procList);
		String packageName = context.getPackageName();
		
		synchronized(processList) {
			// Reused as the search key for indexOf; only its uid is set for each process.
			ProcessEntry searchEntry = new ProcessEntry();
			boolean changed = false;

			for(RunningAppProcessInfo procInfo: procList)
			{
				if(ProcessUtils.isSystemProcess(procInfo.processName)) {
				    continue;
				}
				
				if(!launcherProcesses.containsKey(procInfo.processName))
					continue;

				// skip this app's own process
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					if (procInfo.processName.equals(packageName))
						continue;
				} else {
					// From Lollipop on, the own-process check uses the first package in pkgList
					// instead of the process name.
					if (procInfo.pkgList != null && procInfo.pkgList.length > 0
							&& packageName.equals(procInfo.pkgList[0])) 
						continue;
				}
				
				boolean isNew = true;
				boolean isError = false;
				
				searchEntry.setUid(procInfo.uid);
				int index = processList.indexOf(searchEntry);
				if(index >= 0) {
					ProcessEntry localentry = (ProcessEntry)processList.get(index);
					// getTotalPss gives the proportional set size for that pid, used as the
					// entry's memory figure.
					android.os.Debug.MemoryInfo[] memInfos = processManager.getProcessMemoryInfo(new int[] { procInfo.pid });
					localentry.setMemory(memInfos[0].getTotalPss());
					isNew = false;
				}
				
				if(!isNew) {
					continue;
				}

                ProcessEntry entry = new ProcessEntry();
                entry.setProcessName(procInfo.processName);
                entry.setUid(procInfo.uid);
                
                try {
                    // pkgList[0] is taken as the owning package; an empty array throws here and
                    // marks the entry as an error.
                    entry.setPackageName(procInfo.pkgList[0]);
                    String label = null;
                    
                    AppEntry cached = loadAppInfo(context, entry.getPackageName());

                    if(PrefHelper.isIgnored(this, entry.getPackageName())) {
                            entry.setIgnored(true);
                    } else {
                            entry.setIgnored(false);
                    }
                    
                    // Without a cached entry, the default icon and a fresh label lookup are used;
                    // if that lookup throws, the process is skipped.
                    if(cached != null) {
                            entry.setIcon(new IconDrawable(cached.icon));
                            label = cached.label;
                    } else {
                            entry.setIcon(context.getResources().getDrawable(R.drawable.default_icon));
                            ApplicationInfo appInfo = pm.getApplicationInfo(entry.getPackageName(), PackageManager.GET_META_DATA);
                            label = appInfo.loadLabel(pm).toString();
                    }
                    
                    entry.setLabel(label);
            } catch (Exception ex) {
            	ex.printStackTrace();
                    isError = true;
            }
				
			    android.os.Debug.MemoryInfo[] memInfos = processManager.getProcessMemoryInfo(new int[] { procInfo.pid });
				entry.setMemory(memInfos[0].getTotalPss());
				
				// A failed entry is not added but still counts as a change, and since it has no
				// entry it is tried again on the next scan.
				if(!isError) {
					processList.add(entry);
				}
				changed = true;
			}
			
			return changed;
		}
	}

	/**
	 * While autoKillEnabled is set, only the auto_kill action is broadcast. Otherwise every entry
	 * not on the ignore list is killed through ProcessUtils and removed, walking backward so
	 * removing by index does not shift entries not yet visited.
	 */
	final void autoKill() {
		if(autoKillEnabled) {
			Intent intent = new Intent("com.fennero.taskkiller.auto_kill");
			sendBroadcast(intent);
			return;
		}
		
		lastAutoKillTime = System.currentTimeMillis();
		synchronized(processList) {
			for(int i = processList.size() - 1; i>= 0; i--) {
				ProcessEntry entry = (ProcessEntry)processList.get(i); 
				if(PrefHelper.isIgnored(this, entry.getPackageName())) {
					continue;
				}
				ProcessUtils.killProcess(this, entry, false);
				processList.remove(i);
			}
			TaskKillerService.lastUpdateTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * The copy lets callers iterate without holding the lock; the ProcessEntry objects themselves
	 * are shared with the service.
	 */
	public static ArrayList getTaskList(Context context) {
		synchronized(processList) {
			return (ArrayList)processList.clone();
		}
	}

	/**
	 * Command 2: rescan, refresh memory figures, stamp the time, then broadcast the
	 * update_task_list action.
	 */
	final synchronized void updateTaskList() {
		scanRunningProcesses(this);
		updateMemoryInfo(this);
		TaskKillerService.lastUpdateTime = System.currentTimeMillis();
		Intent intent = new Intent("com.fennero.taskkiller.update_task_list");
		sendBroadcast(intent);
	}

	/**
	 * Command 3: replaces the set with the package of every activity handling
	 * ACTION_MAIN/CATEGORY_HOME.
	 */
	private void collectHomePackages() {
		homePackages.clear();
		PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> lst = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

		for(int i = 0; i < lst.size(); i++) {
			ResolveInfo info = lst.get(i);
			homePackages.add(info.activityInfo.packageName);
		}
	}

	void handleCommand(Intent intent) {
		if(intent == null) {
			return;
		}
		
		// A missing extra defaults to 0, which matches no case and does nothing. Cases 4 and 5
		// toggle autoKillEnabled; 6 reloads the kill mode and restarts the auto-kill clock.
		switch(intent.getIntExtra("start_command_id", 0)) {
			case 1:
				updateMemoryInfo(this);
				break;
			case 2:
				updateTaskList();
				break;
			case 3:
				collectHomePackages();
				break;
			case 4:
				autoKillEnabled = true;
				break;
			case 5:
				autoKillEnabled = false;
				break;
			case 6:
				killMode = PrefHelper.getKillMode(this);
				lastAutoKillTime = System.currentTimeMillis();
				break;
		}
	}

	/**
	 * Drops every entry whose uid no longer appears in list, removing through the iterator so the
	 * loop stays valid; an empty list removes all entries. Returns whether anything was removed.
	 * Each entry is matched by a linear search, so cost grows with entries times running
	 * processes.
	 */
	public boolean removeStaleEntries(List list) {
		boolean changed = false;
		boolean isFound;

		synchronized(processList) {
			Iterator it = processList.iterator();

			ProcessEntry entry;

			while(it.hasNext()) {
				entry = (ProcessEntry)it.next();
				isFound = false;

				for(Object obj: list) {
					if(entry.getUid() == ((ActivityManager.RunningAppProcessInfo)obj).uid) {
						isFound = true;
						break;
					}
				}

				if(!isFound) {
					it.remove();
					changed = true;
				}
			}
		}

		return changed;
	}
}
