// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common.customdialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A dialog with a text and two buttons that report to a DialogListener with an action id. */
public class ConfirmationDialogFragment extends DialogFragment {
    private static final String ARG_ACTION = "action_id";
    private static final String ARG_TEXT = "text";
    private static final String ARG_POSITIVE = "positive_text";
    private static final String ARG_NEGATIVE = "negative_text";

    private DialogListener listener;

    public static ConfirmationDialogFragment newInstance(int actionId, DialogListener listener, String text,
                                                         int positiveTextId, int negativeTextId) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ACTION, actionId);
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_POSITIVE, positiveTextId);
        args.putInt(ARG_NEGATIVE, negativeTextId);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int actionId = args.getInt(ARG_ACTION);
        // A listener is not kept across recreation; the activity stands in when it listens.
        if (listener == null && getActivity() instanceof DialogListener) listener = (DialogListener) getActivity();
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString(ARG_TEXT))
                .setPositiveButton(args.getInt(ARG_POSITIVE), null)
                .setNegativeButton(args.getInt(ARG_NEGATIVE), null)
                .create();
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onPositiveClick(actionId, v);
            });
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onNegativeClick(actionId, v);
            });
        });
        return dialog;
    }
}
