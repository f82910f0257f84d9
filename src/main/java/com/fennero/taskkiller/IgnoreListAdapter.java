/*
 * Shows each package from the stored ignore list as a row with its label, icon and a checkbox.
 * loadApps fills the list from Prefs when the adapter is built, leaving out excluded and
 * uninstalled packages. Each AppEntry holds its own checked state, which saveChanges or
 * removeIgnored write back to Prefs. Each method that touches the list directly is synchronized on
 * the adapter.
 */
package com.fennero.taskkiller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.enlightment.common.commonutils.CommonUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IgnoreListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<AppEntry> apps = new ArrayList<AppEntry>();
	private Context context;

	public IgnoreListAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
		this.context = context;
		loadApps();
	}

	public synchronized void setItemChecked(int index, boolean checked)
	{
		apps.get(index).setChecked(checked);
		super.notifyDataSetChanged();
	}
	
	public synchronized void removeAt(int index)
	{
		// Unlike setItemChecked, this does not call notifyDataSetChanged.
		apps.remove(index);
	}
	
	/**
	 * List.remove(Object) matches by equals and drops only the first match; pass notify as false
	 * to do several removals and refresh once.
	 */
	public synchronized void removeAppNotify(AppEntry app, boolean notify)
	{
		apps.remove(app);
		if(notify)
			notifyDataSetChanged();
	}
	
	public synchronized void removeIgnored()
	{
		// Walks backwards so a removal never shifts entries not yet visited. With three entries
		// and index 1 checked, index 0 is still read after the removal.
		for(int i = apps.size() - 1; i >= 0; i--)
		{
			AppEntry app = apps.get(i);
			if(app.isChecked())
			{
				apps.remove(i);
				Prefs.removeIgnoredPackage(context, app.getPackageName());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.ignore_list_item, null);
			holder = new ViewHolder();
			holder.checkBox = convertView.findViewById(R.id.checkbox);
			holder.iconView = convertView.findViewById(R.id.icon);
			holder.nameView = convertView.findViewById(R.id.name);
			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final AppEntry app = getApp(position);
		holder.nameView.setText(app.getAppName());
		holder.nameView.setTextColor(Color.BLACK);

		// A failed icon lookup is swallowed, so a recycled row keeps the icon of the app it showed
		// before.
		try
		{
			PackageManager pm = context.getPackageManager();
			holder.iconView.setImageDrawable(pm.getApplicationIcon(app.getPackageName()));
		}
		catch (Throwable t)
		{
		}

		// Once its row is bound, this app's own entry is forced unchecked. saveChanges then keeps
		// it in the ignore list, and removeIgnored skips it.
		if(app.getPackageName().equals(context.getPackageName()))
		{
			holder.checkBox.setVisibility(View.INVISIBLE);
			/* avoid killing our self */
			app.setChecked(false);
		}
		else
		{
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		
		holder.checkBox.setChecked(app.isChecked());
		// A new listener is set on every bind, so a recycled checkbox updates the AppEntry it
		// shows now, not the one it was first built for.
		holder.checkBox.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(holder.checkBox.isChecked())
				{
					app.setChecked(true);
				}
				else
				{
					app.setChecked(false);
				}
			}
		});
		return (convertView);
	}

	static class ViewHolder
	{
		CheckBox checkBox;
		TextView nameView;
		ImageView iconView;
	}

	public synchronized void loadApps()
	{
		if (apps != null)
			apps.clear();
		
		for(String pkg : Prefs.getIgnoredPackages(context))
		{
			// Excluded packages fall into the empty branch and are left out of the list.
			if(CommonUtilities.isExcludedPackage(context, pkg))
			{
			}
			else
			{
				AppEntry app = new AppEntry();
				app.setPackageName(pkg);
				PackageManager pm = context.getPackageManager();
				try
				{
					app.setAppName(pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).loadLabel(pm).toString());
					apps.add(app);
				}
				catch (Exception ex)
				{
					/* ignore applications that do not exist */
				}
			}
			
		}
		notifyDataSetChanged();
	}

	public synchronized void saveChanges()
	{

		if (apps == null || getCount() == 0)
			return;

		// Checked means the package leaves the ignore list: checked entries are removed from Prefs
		// and unchecked ones are added again. For example, A checked and B unchecked leaves B
		// ignored and A not.
		for (int i = 0; i < apps.size(); i++)
		{
			AppEntry app = apps.get(i);
			if (!app.isChecked())
			{
				Prefs.addIgnoredPackage(context, app.getPackageName());
			}
			else
			{
				Prefs.removeIgnoredPackage(context, app.getPackageName());
			}
		}
	}

	/**
	 * Scales by 10 to the power places, rounds, then scales back. With val 3.14159 and places 2:
	 * factor 100, round(314.159) = 314, result 3.14.
	 */
	private double roundTo(double val, int places)
	{
		int factor = 1;
		for (int i = 0; i < places; i++)
			factor *= 10;
		double scale = factor;

		return (int) Math.round(val * scale) / scale;
	}

	/**
	 * Puts this app's own package after every other entry, then sorts by app name ignoring case;
	 * if either name is null the two compare equal.
	 */
	static final Comparator<AppEntry>	appOrder	= new Comparator<AppEntry>()
															{
																@Override
																public int compare(AppEntry lhs, AppEntry rhs)
																{
																	if (lhs.getPackageName() != null && lhs.getPackageName().equals("com.fennero.taskkiller"))
																		return 1;
																	if (rhs.getPackageName() != null && rhs.getPackageName().equals("com.fennero.taskkiller"))
																		return -1;

																	if (lhs.getAppName() != null && rhs.getAppName() != null)
																	{
																		return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
																	}
																	return 0;
																}
															};

	public synchronized AppEntry getApp(int index)
	{
		return apps.get(index);
	}
	
	public void removeApp(AppEntry app)
	{
		removeAppNotify(app, false);
	}
	
	@Override
	public synchronized int getCount()
	{
		return apps.size();
	}

	@Override
	public synchronized Object getItem(int index)
	{
		return apps.get(index);
	}

	@Override
	public synchronized long getItemId(int index)
	{
		// Ids are positions, so they shift when entries are removed.
		return index;
	}
}
