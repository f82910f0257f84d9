/*
 * Checks the auto-kill screen's minutes wheel against Prefs. It also checks that the main screen
 * opens the kill panel on its own once the stored interval has run out. The wheel is driven by
 * synthetic touch drags, so its own scrolling logic, not a setter, picks the item.
 */
package com.fennero.taskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.enlightment.common.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoKillTest extends TestSupport {
    /** Drags the wheel by that many rows, upwards for positive rows, as a finger does. */
    private static void drag(WheelView wheel, int rows) {
        // Treats a row as a third of the wheel's height; each drag goes two pixels further per row
        // so that it settles past the row boundary.
        float row = wheel.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, 100 ms apart, spread the distance evenly; y shrinks for positive rows, so
            // the finger moves up.
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x,
                    y - rows * (row + 2) * step / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, x, y - rows * (row + 2), 0));
    }

    @Test
    public void wheelShowsStoredMinutesAndSavesEachChange() {
        Prefs.setAutoKillTimeout(app, 9);
        AutoKillActivity activity = Robolectric.buildActivity(AutoKillActivity.class).setup().get();
        WheelView wheel = activity.findViewById(R.id.mins);
        idle(100);
        // The wheel's item index equals the stored minutes.
        assertEquals(9, wheel.getCurrentItem());

        drag(wheel, 1);
        assertEquals(10, Prefs.getAutoKillTimeout(app));
        assertEquals("mins", wheel.getLabel());
        drag(wheel, 2);
        // Two rows on from 10 land on 1, so the wheel wraps around, and each change is saved
        // immediately.
        assertEquals(1, Prefs.getAutoKillTimeout(app));
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("min", wheel.getLabel());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        // Leaving uses the activity's exit animation.
        assertEquals(R.anim.anim_activity_exit_sup, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

        WheelView reopened = Robolectric.buildActivity(AutoKillActivity.class).setup().get().findViewById(R.id.mins);
        assertEquals(1, reopened.getCurrentItem());
        assertEquals("min", reopened.getLabel());
    }

    @Test
    public void mainScreenOpensKillPanelOnceIntervalHasPassed() {
        running("com.example.a1");
        // An ignored entry keeps the main screen from treating this as a first start, as
        // MainScreenTest shows.
        Prefs.addIgnoredPackage(app, "com.example.none");
        Prefs.setAutoKillTimeout(app, 1);
        // A last kill two minutes ago is past the one-minute interval.
        Prefs.setLastKillTime(app, System.currentTimeMillis() - 2 * 60 * 1000);
        MainActivity on = startMain();
        assertTrue(waitFor(() -> on.killPanel != null));
        assertNotNull(on.killPanel.getPanelView().getParent());
    }
}
