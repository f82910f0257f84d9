package com.fennero.taskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingActivityManager.class)
public class MainScreenTest extends TestSupport {
    @Test
    public void listShowsRunningAppsButNotIgnoredProtectedOrOwn() {
        running("com.example.alpha", "com.example.beta", "com.example.kept", "com.android.phone", "com.fennero.taskkiller");
        Prefs.addIgnoredPackage(app, "com.example.kept");
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.main_task_list);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.app_name)).getText());
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        }
        assertEquals(View.INVISIBLE, main.findViewById(R.id.device_good_text).getVisibility());
    }

    @Test
    public void killEmptiesPanelAndListInBatchesAndCountsFreedMemory() {
        String[] pkgs = {"com.example.a1", "com.example.a2", "com.example.a3", "com.example.a4",
                "com.example.a5", "com.example.a6", "com.example.a7"};
        running(pkgs);
        Prefs.addIgnoredPackage(app, "com.example.none");
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.main_task_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 7));

        long total = Prefs.getTotalMemory(app);
        setMemory(total, total / 20);
        main.findViewById(R.id.kill_button).performClick();
        setMemory(total, total / 20 + (300L << 20));
        KillPanel panel = main.killPanel;
        RecordingActivityManager.listSize = () -> panel.adapter.getItemCount();
        // Five apps go while the panel still lists all seven, the last two after it has dropped
        // the first batch.
        List<String> expected = new ArrayList<>();
        for (AppEntry entry : panel.adapter.getProcesses()) {
            expected.add(entry.getAppName() + "@" + (expected.size() < 5 ? 7 : 2));
        }
        ViewGroup container = main.findViewById(R.id.kill_panel_parent);
        assertEquals(panel.getPanelView(), container.getChildAt(0));
        assertTrue(waitFor(() -> panel.adapter.getItemCount() == 0 && !RunningProcesses.killing.get()));
        assertEquals(expected, RecordingActivityManager.killed);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(RunningProcesses.getCachedProcesses().isEmpty());
        assertTrue(waitFor(() -> panel.resultText.getText().toString().equals(main.getString(R.string.kill_result, "300"))));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, container.getChildCount());
        int percent = MemoryUtils.getUsedPercent(main);
        assertTrue(percent < 95);
        assertTrue(waitFor(() -> main.<ProgressBar>findViewById(R.id.memory_progress).getProgress() == percent));
        assertTrue(main.<TextView>findViewById(R.id.memory_info).getText().toString().startsWith("Memory used: " + percent + "%"));
    }
}
