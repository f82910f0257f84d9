// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common.commonutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.enlightment.common.R;
import com.enlightment.common.customdialog.ConfirmationDialogFragment;
import com.enlightment.common.customdialog.DialogListener;

public class CommonUtilities {
    /** The action id of the rate dialog. */
    public static final int RATE_DIALOG_ACTION = 269519241;

    /** Hears the rate dialog of an activity that does not listen to dialogs itself. */
    public interface RateListener {
        void onRated();

        void onDismissed();
    }

    /**
     * From Android 8 other apps' processes and services are hidden, so running apps are found in
     * the usage stats, which need usage access.
     */
    public static boolean shouldUseUsageStats() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** From Android 5.1.1 to 7.1 other apps' processes are hidden, but their services are not. */
    public static boolean shouldUseRunningServices() {
        return !shouldUseUsageStats() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isUsageAccessRequired() {
        return shouldUseUsageStats();
    }

    /** Packages that no list offers: this app and the system's own. */
    public static boolean isExcludedPackage(Context context, String pkg) {
        return pkg == null || pkg.equals(context.getPackageName()) || pkg.equals("android")
                || pkg.equals("com.android.systemui");
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens this app's page in the store. */
    public static void rateApp(Activity activity) {
        openStore(activity, "details?id=" + activity.getPackageName());
    }

    /** Opens a store page in the store app, or on the web where no store app is installed. */
    public static void openStore(Activity activity, String page) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)));
        } catch (ActivityNotFoundException e) {
            openUrl(activity, "https://play.google.com/store/apps/" + page);
        }
    }

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Asks the user to rate the app. An activity that is a DialogListener hears the buttons
     * itself, with RATE_DIALOG_ACTION; otherwise rating opens the store and tells the listener.
     */
    public static void showRateDialog(FragmentActivity activity, RateListener rateListener) {
        DialogListener listener = activity instanceof DialogListener ? (DialogListener) activity : new DialogListener() {
            @Override
            public void onPositiveClick(int actionId, View view) {
                rateApp(activity);
                if (rateListener != null) rateListener.onRated();
            }

            @Override
            public void onNegativeClick(int actionId, View view) {
                if (rateListener != null) rateListener.onDismissed();
            }
        };
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        ConfirmationDialogFragment.newInstance(RATE_DIALOG_ACTION, listener,
                activity.getString(R.string.common_rate_msg, appName),
                R.string.common_dialog_rate_us, R.string.common_dialog_cancel)
                .show(activity.getSupportFragmentManager(), "rate_dialog");
    }
}
