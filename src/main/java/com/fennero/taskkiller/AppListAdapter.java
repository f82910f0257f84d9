package com.fennero.taskkiller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Backs the app list: one row per launchable installed app, leaving out this app and packages
 * Prefs already records as ignored. Each row's check state lives in its AppEntry, not in the row
 * view.
 */
public class AppListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Sorts this app's own package after every other entry. Other entries compare by label,
	 * ignoring case. A null label on either side compares as equal.
	 */
	private static final Comparator<AppEntry> mAlphaComparator = new Comparator<AppEntry>()
	{
		@Override
		public int compare(AppEntry object1, AppEntry object2)
		{
			if (object1.getPackageName() != null && object1.getPackageName().equals("com.fennero.taskkiller"))
				return 1;
			if (object2.getPackageName() != null && object2.getPackageName().equals("com.fennero.taskkiller"))
				return -1;
			
			if (object1.getAppName() != null && object2.getAppName() != null)
			{
				return (object1.getAppName().compareToIgnoreCase(object2.getAppName()));
			}
			
			return 0;
		}
	};
	
	private Context mContext;
	private List<AppEntry> mApps = new ArrayList<AppEntry>();
	
	public AppListAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
		
		// get all apps that have an entry in the launcher (so they also have
		// a launch icon...)
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> launchablePackages = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
		
		// exclude ourself:
		String ownPackage = context.getPackageName();
		// Keyed by package name, so a package with several launcher activities is counted once.
		HashMap<String, String> launchablePackageNames = new HashMap<>();
		for (ResolveInfo resolveInfo : launchablePackages)
		{
			String packageName = resolveInfo.activityInfo.packageName;
			launchablePackageNames.put(packageName, packageName);
		}
		List<ApplicationInfo> installedApps = mContext.getPackageManager().getInstalledApplications(0);
		
		for (ApplicationInfo appInfo: installedApps)
		{
			if (appInfo.packageName != null)
			{
				// The own package is matched ignoring case. Ignored packages are skipped, so once
				// recorded they stay off the list on every later build.
				if (!appInfo.packageName.equalsIgnoreCase(ownPackage) && !Prefs.isIgnored(context, appInfo.packageName))
				{
					if (launchablePackageNames.containsKey(appInfo.packageName))
					{
						AppEntry a = new AppEntry();
						a.setPackageName(appInfo.packageName);
						PackageManager pm = context.getPackageManager();
						// A package can be removed between the two PackageManager calls. Its
						// NameNotFoundException drops that entry instead of failing the whole
						// list.
						try
						{
							a.setAppName(pm.getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA).loadLabel(pm).toString());
							mApps.add(a);
						}
						catch (Exception e){}
					}
				}
			}
		}
	}
	
	/**
	 * Records each checked package through Prefs.addIgnoredPackage. The entries stay in this list, still
	 * checked, until a new adapter is built.
	 */
	public void ignoreCheckedApps()
	{
		for (AppEntry a : mApps)
		{
			if (a.isChecked())
			{
				Prefs.addIgnoredPackage(mContext, a.getPackageName());
			}
		}
	}
	
	/**
	 * position must be in 0..getCount()-1, or ArrayList throws IndexOutOfBoundsException.
	 */
	public synchronized void setItemChecked(int position, boolean isChecked)
	{
		mApps.get(position).setChecked(isChecked);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		final ViewHolder holder;
		
		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.ignore_list_item, null);
			
			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.checkBox = convertView.findViewById(R.id.checkbox);
			holder.icon = convertView.findViewById(R.id.icon);
			holder.name = convertView.findViewById(R.id.name);
			
			convertView.setTag(holder);
		}
		else
		{
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// get the item for this row
		final AppEntry entry = getAppAt(position);
		
		// Bind the data efficiently with the holder.
		holder.name.setText(entry.getAppName());
		holder.name.setTextColor(Color.BLACK);
		PackageManager pm = mContext.getPackageManager();
		// Any failure here is swallowed, so the row still gets its name and checkbox.
		try
		{
			holder.icon.setImageDrawable(pm.getApplicationIcon(entry.getPackageName()));
		}
		catch (Throwable e)
		{}
		// Hides and unchecks the own-package row so ignoreCheckedApps never records it. INVISIBLE
		// keeps the row's spacing.
		if (entry.getPackageName().equals(mContext.getPackageName()))
		{
			holder.checkBox.setVisibility(View.INVISIBLE);
			entry.setChecked(false);
		}
		else
		{
			// A recycled view may still be INVISIBLE from the own-package row, so visibility is
			// set on every bind.
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		holder.checkBox.setChecked(entry.isChecked());
		
		// A click listener, unlike OnCheckedChangeListener, does not fire from the setChecked call
		// above. So binding a recycled view never writes a stale state into this entry. The
		// listener is replaced on every bind, so it always updates the current row's entry.
		holder.checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (holder.checkBox.isChecked())
					entry.setChecked(true);
				else
					entry.setChecked(false);
			}
		});
		return convertView;
	}
	
	public synchronized AppEntry getAppAt(int position)
	{
		return mApps.get(position);
	}
	
	@Override
	public synchronized int getCount()
	{
		return mApps.size();
	}
	
	@Override
	public synchronized Object getItem(int position)
	{
		return mApps.get(position);
	}
	
	@Override
	public synchronized long getItemId(int position)
	{
		// Ids are positions, so they change whenever the list changes.
		return position;
	}
	
	static class ViewHolder
	{
		CheckBox checkBox;
		ImageView icon;
		TextView name;
	}
}
