// Replacement for the maker's com.fennero.common library, which no registry serves.
package com.fennero.common.links;

import android.app.Activity;
import android.net.Uri;

import com.enlightment.common.commonutils.CommonUtilities;
import com.fennero.common.R;

public class LinkHelper {
    /** Opens the developer's page in the store. */
    public static void openDeveloperPage(Activity activity) {
        CommonUtilities.openStore(activity, "developer?id=" + Uri.encode(activity.getString(R.string.common_developer_name)));
    }
}
