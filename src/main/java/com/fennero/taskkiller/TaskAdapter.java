/*
 * Holds the main screen's list of apps that may be killed and binds each one to a row. loadItems
 * rebuilds the list from RunningProcesses' cache, filtering it against the ignored set in Prefs.
 * sort, removeItem and clear then reshape the list, and each one notifies the RecyclerView so the
 * rows follow. getAppList hands out a snapshot for the kill panel.
 */
package com.fennero.taskkiller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main screen list of running apps: one kill_list_item row (icon and name) per app.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ItemHolder> {
    private final Context context;
    private final List<AppEntry> apps = new ArrayList<>();

    public TaskAdapter(Context context, List<AppEntry> list) {
        this.context = context;
        // A null list leaves the adapter empty instead of failing.
        if (list != null) apps.addAll(list);
    }

    /** Fills the list from the process cache, without ignored and protected (checked) entries. */
    public void loadItems() {
        apps.clear();
        for (AppEntry app : RunningProcesses.getCachedProcesses()) {
            // Checked entries are left out, and so is every package in the ignored set, which is
            // read again for each app.
            if (app.isChecked() || Prefs.isIgnored(context, app.getPackageName())) continue;
            apps.add(app);
        }
        // The whole list may have changed, so no finer notification is possible.
        notifyDataSetChanged();
    }

    /** A copy, so the kill panel can take apps off its own list while this one shrinks too. */
    public ArrayList<AppEntry> getAppList() {
        return new ArrayList<>(apps);
    }

    public void sort() {
        // By label ignoring case, with this app's own package last.
        Collections.sort(apps, IgnoreListAdapter.appOrder);
        notifyDataSetChanged();
    }

    public void removeItem(AppEntry app) {
        int index = apps.indexOf(app);
        // An app that is not in the list, judged by equals, is ignored, so repeated removals do
        // nothing.
        if (index < 0) return;
        apps.remove(index);
        // A single-item notice lets the RecyclerView animate just that row away.
        notifyItemRemoved(index);
    }

    public void clear() {
        apps.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kill_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        AppEntry app = apps.get(position);
        holder.nameView.setText(app.getAppName());
        try {
            PackageManager pm = context.getPackageManager();
            holder.iconView.setImageDrawable(pm.getApplicationIcon(app.getPackageName()));
        } catch (Exception e) {
            // Any lookup failure, such as a package that is no longer installed, clears the icon;
            // otherwise a recycled row would keep the previous app's icon.
            holder.iconView.setImageDrawable(null);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        ItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.app_name);
        }
    }
}
