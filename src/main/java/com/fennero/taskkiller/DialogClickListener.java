/*
 * Opens the developer page for any dialog button tap, launching from the activity given at
 * construction.
 */
package com.fennero.taskkiller;

import android.app.Activity;
import android.content.DialogInterface;

import com.fennero.common.links.LinkHelper;

/** The "more" button of the About dialog: opens the developer's page. */
public class DialogClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public DialogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so every button sharing this listener acts the same.
        LinkHelper.openDeveloperPage(activity);
    }
}
