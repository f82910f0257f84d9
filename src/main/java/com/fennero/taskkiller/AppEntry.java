/*
 * Holds one app row's data (package, label, memory, process id, uid, process name and a checked
 * flag) through plain getters and setters, plus a static map of package names seeded at class
 * load. Two entries compare equal by package name alone, so List.contains or indexOf match on
 * package whatever the other fields hold.
 */
package com.fennero.taskkiller;

import java.util.HashMap;

public class AppEntry{
	/**
	 * Static and shared by every caller; filled once by the static block below, with each key
	 * mapped to "1".
	 */
	public static HashMap<String, String> protectedPackages = new HashMap<>();
	private String packageName;
	private String appName;
	private boolean checked = false;
	private int memory;
	private int pid;
	private String processName;
	private int uid;
	
	static{
        protectedPackages.put("com.android.phone", "1");
        protectedPackages.put("android.process.acore", "1");
        protectedPackages.put("com.android.providers.telephony", "1");
        protectedPackages.put("system", "1");
	}
	
	public AppEntry(){}
	
	@Override
	public boolean equals(Object o){
		if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        AppEntry other = (AppEntry) o;
        // Both names must be non-null, so an entry whose packageName is null equals only itself,
        // even when compared with another null-named entry.
        if (packageName != null && other.packageName != null && packageName.equals(other.packageName)) {
            return true;
        }
        return false;
	}
	
	public AppEntry(String packageName)
	{
		this.packageName = packageName;
	}
	
	public String getAppName()
	{
		return appName;
	}
	public int getMemory()
	{
		return memory;
	}
	public String getPackageName()
	{
		return packageName;
	}
	public int getPid()
	{
		return pid;
	}
	public String getProcessName()
	{
		return processName;
	}
	public int getUid()
	{
		return uid;
	}
	public boolean isChecked(){
		return checked;
	}
	public void setChecked(boolean isChecked){
		checked = isChecked;
	}
	public void setAppName(String appName)
	{
		this.appName = appName;
	}
	public void setMemory(int memory)
	{
		this.memory = memory;
	}
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	public void setPid(int pid)
	{
		this.pid = pid;
	}
	public void setProcessName(String processName)
	{
		this.processName = processName;
	}
	public void setUid(int uid)
	{
		this.uid = uid;
	}
}
