// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common.materialdlg;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Shows a material-dialogs dialog from Java. */
public class MaterialDialogHelper {
    public enum AnimationMode {
        AnimON,
        AnimOFF
    }

    public static MaterialDialog showDialog(Activity activity, AnimationMode mode, CharSequence text, int iconId,
                                            int titleId, int positiveTextId, int negativeTextId,
                                            Function1<MaterialDialog, Unit> onPositive,
                                            Function1<MaterialDialog, Unit> onNegative) {
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        dialog.icon(iconId, null);
        dialog.title(titleId, null);
        dialog.message(null, text, null);
        dialog.positiveButton(positiveTextId, null, onPositive);
        dialog.negativeButton(negativeTextId, null, onNegative);
        if (mode == AnimationMode.AnimON && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
        dialog.show();
        return dialog;
    }
}
