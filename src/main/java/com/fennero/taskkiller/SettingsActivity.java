/*
 * Settings screen that routes taps on its rows to actions. onCreate inflates the layout, registers
 * the activity as click listener for five views and applies skins; onResume applies them again, so
 * a skin change made elsewhere shows on return. onClick either finishes, opens one of two
 * sub-screens, opens the developer page, or calls showDialog(0), which the framework answers
 * through onCreateDialog to build the about box.
 */
package com.fennero.taskkiller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.fennero.common.customdialog.CustomDialogBuilder;
import com.fennero.common.links.LinkHelper;
import com.fennero.common.skins.SkinManager;

public class SettingsActivity extends Activity implements View.OnClickListener {
	void applySkins() {
		/*settings layout menu skins*/
		SkinManager.applyTitle(this, R.id.title, R.drawable.title_back, 1);
		SkinManager.applyBackground(this, R.id.root, 1);
		
		SkinManager.applyListItem(this, R.id.activity_list, 1);
		SkinManager.applyListItem(this, R.id.state_list, 1);
		SkinManager.applyListItem(this, R.id.dev_list, 1);
		
		SkinManager.applyIndicator(this, R.id.dev_dot, 1);
		SkinManager.applyIndicator(this, R.id.activity_dot, 1);
		SkinManager.applyIndicator(this, R.id.state_dot, 1);
		SkinManager.applyIndicator(this, R.id.about_dot, 1);
	}

	@Override
	public void onClick(View v) {
		// Only the two list rows set an intent; the other cases act directly and leave it null, so
		// the check after the switch starts at most one activity.
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.about:
			showDialog(0);
			break;
		case R.id.close:
			finish();
			break;
				
		case R.id.activity_list:
			intent = new Intent(this, IgnoreListActivity.class);
			break;
			
		case R.id.state_list:
			intent = new Intent(this, AutoKillActivity.class);
			break;
			
		case R.id.dev_list:
			LinkHelper.openDeveloperPage(this);
			break;
		}
		
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.state_list).setOnClickListener(this);
		findViewById(R.id.activity_list).setOnClickListener(this);
		findViewById(R.id.dev_list).setOnClickListener(this);
		
		applySkins();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 0:
			// Starts empty so the about text still builds if the package lookup throws or returns
			// null; the exception is swallowed.
			String versionName = "";
			PackageManager pm = getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
				if(packageInfo != null) {
					versionName = packageInfo.versionName;
				}
			} catch(Exception ex) {
			}
			
			// about_msg is a format string filled with the app name, the version name and a
			// support address, in that order.
			String message = this.getString(R.string.about_msg, getResources().getString(R.string.app_name), versionName, "support@mail.example");
			CustomDialogBuilder msgDlg = new CustomDialogBuilder(this)
				.setMessage(message)
				.setButtonCount(2)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.more_btn, new DialogClickListener(this));
        	return msgDlg.create();
		default:
			// Any other dialog id is left to the base class.
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkins();
	}
}
