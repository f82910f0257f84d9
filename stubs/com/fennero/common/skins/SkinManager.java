// Replacement for the maker's com.fennero.common library, which no registry serves.
package com.fennero.common.skins;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Gives views the look of a skin: 0 is dark, 1 is light. */
public class SkinManager {
    private static final int[] BACKGROUND = {0xFF263238, 0xFFF5F5F5};
    private static final int[] TITLE_TEXT = {0xFFFFFFFF, 0xFFFFFFFF};
    private static final int[] ITEM_BACKGROUND = {0xFF37474F, 0xFFFFFFFF};
    private static final int[] ITEM_TEXT = {0xFFECEFF1, 0xFF212121};
    private static final int[] INDICATOR = {0xFFFFB300, 0xFF2E7D32};

    private static int pick(int[] colors, int skin) {
        return colors[Math.max(0, Math.min(colors.length - 1, skin))];
    }

    public static void applyTitle(Activity activity, int viewId, int drawableId, int skin) {
        View view = activity.findViewById(viewId);
        view.setBackgroundResource(drawableId);
        if (view instanceof TextView) ((TextView) view).setTextColor(pick(TITLE_TEXT, skin));
    }

    public static void applyBackground(Activity activity, int viewId, int skin) {
        activity.findViewById(viewId).setBackgroundColor(pick(BACKGROUND, skin));
    }

    /** The row's background, and the colour of the texts directly in it. */
    public static void applyListItem(Activity activity, int viewId, int skin) {
        View view = activity.findViewById(viewId);
        view.setBackgroundColor(pick(ITEM_BACKGROUND, skin));
        if (view instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) view;
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof TextView) ((TextView) row.getChildAt(i)).setTextColor(pick(ITEM_TEXT, skin));
            }
        }
    }

    public static void applyIndicator(Activity activity, int viewId, int skin) {
        activity.findViewById(viewId).setBackgroundColor(pick(INDICATOR, skin));
    }
}
