/*
 * Shows the ignored apps in an IgnoreListAdapter, lets the user check rows and remove the checked
 * ones, and opens AddIgnoreListActivity to add more. The adapter reloads its apps on every resume,
 * so entries added on that screen appear on return.
 */
package com.fennero.taskkiller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class IgnoreListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private ListView taskList;
    private IgnoreListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ignore_list_activity);
        // initAdapter calls setAdapter on taskList, so initViews must set that field first.
        initViews();
        initAdapter();
    }
    
    @Override
    protected void onDestroy()
    {
        adapter = null;
        taskList = null;
        super.onDestroy();
    }

    private void initAdapter()
    {
    	// A fresh instance always takes the first branch; the else branch only reloads an adapter
    	// that already exists.
    	if(adapter == null)
    	{
    		adapter = new IgnoreListAdapter(this);
            taskList.setAdapter(adapter);
    	}
    	else
    	{
    		adapter.loadApps();
    	}
    }

    private void initViews()
    {
        taskList = findViewById(R.id.task_list);     
        
        findViewById(R.id.add_ignored_apps_btn).setOnClickListener(this);
        findViewById(R.id.remove_sel_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        
        taskList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.add_ignored_apps_btn:
            	// This screen is not finished, so returning from it resumes here and onResume
            	// reloads the list.
            	startActivity(new Intent(this, AddIgnoreListActivity.class));
                break;
            case R.id.remove_sel_btn:
            	adapter.removeIgnored();
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Clicks that arrive after onDestroy cleared the adapter are ignored.
        if(adapter == null) return;
        AppEntry entry = adapter.getApp(position);
        // This app itself cannot be toggled
        if (!entry.getPackageName().equals(getPackageName()))
        {
        	// Flips the entry's current checked state through the adapter.
        	adapter.setItemChecked(position, !entry.isChecked());
        }
    }

    @Override
    protected void onResume()
    {
        applyDivider();
        // Relies on onCreate having built the adapter; this also runs on the first resume, right
        // after initAdapter.
        adapter.loadApps();
        super.onResume();
    }

    private void applyDivider()
    {
        Drawable divider = getResources().getDrawable(R.drawable.light_gray_separator);
        taskList.setDivider(divider);
    }
}
