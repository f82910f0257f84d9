/*
 * Lists apps in an AppListAdapter, lets the user tap rows to check or uncheck them, and on the add
 * button asks the adapter to ignore the checked entries before closing. onCreate looks up the
 * views, then builds the adapter, and onResume reapplies the list divider each time the screen
 * returns.
 */
package com.fennero.taskkiller;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class AddIgnoreListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	
    private ListView taskList;
    private AppListAdapter appAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ignore_list_activity);
        // initViews must run first, because initAdapter calls setAdapter on taskList, which is
        // null until initViews looks it up.
        initViews();
        initAdapter();
    }
    
    @Override
    protected void onDestroy()
    {
        // With appAdapter cleared, onItemClick returns early for any click delivered after this
        // point.
        appAdapter = null;
        taskList = null;
        super.onDestroy();
    }

    private void initAdapter()
    {
        appAdapter = new AppListAdapter(this);
        taskList.setAdapter(appAdapter);
    }

    private void initViews()
    {
        taskList = findViewById(R.id.task_list);
        
        findViewById(R.id.add_selected_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        
        taskList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Both buttons close the screen; only add_selected_btn first passes the checked entries to
        // the adapter.
        switch (id)
        {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_selected_btn:
                appAdapter.ignoreCheckedApps();
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(appAdapter == null) return;
        AppEntry entry = appAdapter.getAppAt(position);
        // This app itself cannot be toggled
        if (!entry.getPackageName().equals(getPackageName()))
        {
            // Flips the entry's current checked state through the adapter.
            appAdapter.setItemChecked(position, !entry.isChecked());
        }
    }

    @Override
    protected void onResume()
    {
        applyDivider();
        super.onResume();
    }

    private void applyDivider()
    {
        // The divider is looked up again on every resume.
        Drawable divider = getResources().getDrawable(R.drawable.light_gray_separator);
        taskList.setDivider(divider);
    }

}
