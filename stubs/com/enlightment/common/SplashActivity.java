// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Splash screen: shows the logo, a loader and a loading text until a timer hands over. */
public class SplashActivity extends LanguageActivity {
    /** How long the splash stays when nothing else moves it on. */
    public static final long SPLASH_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_splash);
    }

    /**
     * Starts next and finishes this screen after SPLASH_MILLIS, with a fade when fade is true. A
     * timer that is already running is kept, so a second call starts no second one.
     */
    public void startTimer(Class<?> next, boolean fade) {
        if (timer != null) return;
        timer = () -> {
            startActivity(new Intent(this, next));
            if (fade) overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        };
        handler.postDelayed(timer, SPLASH_MILLIS);
    }

    public void cancelTimer() {
        if (timer != null) handler.removeCallbacks(timer);
        timer = null;
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }
}
