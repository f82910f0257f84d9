// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common.customdialog;

import android.view.View;

/** Hears the buttons of a confirmation dialog, with the dialog's action id. */
public interface DialogListener {
    void onPositiveClick(int actionId, View view);

    void onNegativeClick(int actionId, View view);
}
