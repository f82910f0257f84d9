/*
 * Splash screen built on the base splash activity: after the base layout is set up, it swaps in
 * the app logo and recolors the dot loader and loading text using the app's loader colors.
 */
package com.fennero.taskkiller;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.agrawalsuneet.dotsloader.loaders.CircularDotsLoader;
import com.enlightment.common.SplashActivity;

public class MySplashActivity extends SplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first, since the views below are looked up in the layout it
        // sets.
        super.onCreate(savedInstanceState);
        ImageView splashLogo = findViewById(R.id.img_logo);
        splashLogo.setImageResource(R.mipmap.task_killer_logo);
        CircularDotsLoader loader = findViewById(R.id.circular_loader);
        loader.setDefaultColor(getResources().getColor(R.color.loader_default_color));
        loader.setSelectedColor(getResources().getColor(R.color.loader_selected_color));
        loader.setFirstShadowColor(getResources().getColor(R.color.loader_default_color));
        loader.setSecondShadowColor(getResources().getColor(R.color.loader_selected_color));
        ((TextView) findViewById(R.id.tv_loading)).setTextColor(getResources().getColor(R.color.loader_default_color));
    }
}
