/*
 * Exercises the ignored-apps screen and the screen that adds to it, checking what their lists show
 * against the ignored set kept in Prefs. Rows are made to lay out so their names and icons can be
 * read. Taps go through the ListView's item-click path, which ticks a row. One test removes a
 * ticked entry and follows the add button; the other adds a ticked app and reopens the list to see
 * it there.
 */
package com.fennero.taskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest extends TestSupport {
    /** The names that the list's rows show, each checked for its icon. */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.task_list);
        // Robolectric lays out no ListView rows by itself; this fills the child views so that
        // getChildAt can reach them.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.task_list);
        // The position also serves as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void ignoreListRemovesTickedAppsAndOpensAdd() {
        install("com.example.one", "One");
        install("com.example.two", "Two");
        Prefs.addIgnoredPackage(app, "com.example.one");
        Prefs.addIgnoredPackage(app, "com.example.two");
        IgnoreListActivity activity = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        assertEquals(List.of("One", "Two"), rows(activity));

        tapRow(activity, 0);
        activity.findViewById(R.id.remove_sel_btn).performClick();
        assertEquals(List.of("Two"), rows(activity));
        // The remaining set shows the ticked first row was removed from storage, not only from the
        // screen.
        assertEquals(Set.of("com.example.two"), Prefs.getIgnoredPackages(app));

        activity.findViewById(R.id.add_ignored_apps_btn).performClick();
        assertEquals(AddIgnoreListActivity.class.getName(), startedBy(activity).getClassName());
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addStoresTickedLaunchableAppsThatThenShowAsIgnored() {
        install("com.example.one", "One");
        install("com.example.two", "Two");
        install("com.example.old", "Old");
        Prefs.addIgnoredPackage(app, "com.example.old");
        AddIgnoreListActivity add = Robolectric.buildActivity(AddIgnoreListActivity.class).setup().get();
        List<String> offered = rows(add);
        // Only installed apps not already ignored are offered, in any order, hence the set
        // comparison.
        assertEquals(new TreeSet<>(List.of("One", "Two")), new TreeSet<>(offered));

        // The row is found by name because the offered order is not fixed.
        tapRow(add, offered.indexOf("Two"));
        add.findViewById(R.id.add_selected_btn).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Set.of("com.example.old", "com.example.two"), Prefs.getIgnoredPackages(app));

        ActivityController<IgnoreListActivity> ignored = Robolectric.buildActivity(IgnoreListActivity.class).setup();
        // The reopened list shows the earlier entry together with the newly added one.
        assertEquals(List.of("Old", "Two"), rows(ignored.get()));
    }
}
