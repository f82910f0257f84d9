/*
 * Creates one AppOpenManager when the process starts and keeps it in a package-visible field for
 * the app's lifetime.
 */
package com.fennero.taskkiller;

import android.app.Application;

/** The app's Application: it creates the AppOpenManager that handles the splash's ad. */
public class TaskKillerApplication extends Application {
    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
