/*
 * Starts whichever activity the launcher intent resolves to in this app and checks that the splash
 * layout shows the logo, the dots loader and the loading text in the loader's default colour. It
 * then advances the main looper by 100 ms and expects the splash to be finishing after starting
 * MainActivity.
 */
package com.fennero.taskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.agrawalsuneet.dotsloader.loaders.CircularDotsLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {
    @Test
    public void launcherSplashHandsOverToMainScreen() throws Exception {
        assertTrue(app instanceof TaskKillerApplication);
        // The splash class is looked up through the launcher intent rather than named, so the test
        // follows whatever activity the manifest marks as launcher.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> splashClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so its views are
        // attached and laid out before the checks.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(splashClass).setup();
        Activity activity = splash.get();

        assertNotNull(((ImageView) activity.findViewById(R.id.img_logo)).getDrawable());
        assertTrue(activity.findViewById(R.id.circular_loader) instanceof CircularDotsLoader);
        TextView loading = activity.findViewById(R.id.tv_loading);
        assertEquals(ContextCompat.getColor(app, R.color.loader_default_color), loading.getCurrentTextColor());

        // The hand-over must be posted within 100 ms of main-looper time, or the finishing check
        // fails.
        idle(100);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent names MainActivity by class, so this compares class names.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
