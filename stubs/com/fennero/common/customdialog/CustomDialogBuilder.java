// Replacement for the maker's com.fennero.common library, which no registry serves.
package com.fennero.common.customdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/** Builds a message dialog with one or two buttons; a button without a listener only closes. */
public class CustomDialogBuilder {
    private final AlertDialog.Builder builder;
    private int buttonCount = 2;
    private int negativeTextId;
    private DialogInterface.OnClickListener negativeListener;

    public CustomDialogBuilder(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public CustomDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** 1 shows the positive button alone; 2 shows both. */
    public CustomDialogBuilder setButtonCount(int count) {
        buttonCount = count;
        return this;
    }

    public CustomDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public CustomDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeTextId = textId;
        negativeListener = listener;
        return this;
    }

    public Dialog create() {
        if (buttonCount > 1 && negativeTextId != 0) builder.setNegativeButton(negativeTextId, negativeListener);
        return builder.create();
    }
}
