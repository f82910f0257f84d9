// Stand-in for the dots loaders library, which no registry here serves: plain views that draw
// their dots in the colours given and light them in turn.
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/** Three dots in a row that jump one after another. */
public class LazyLoader extends DotsLoaderView {
    private final int dotsRadius;
    private final int dotsDistance;
    private final int[] colors;
    private int animationDuration = 500;
    private int firstDelay = 100;
    private int secondDelay = 200;
    private Interpolator interpolator = new LinearInterpolator();

    public LazyLoader(Context context, int dotsRadius, int dotsDistance, int firstColor, int secondColor, int thirdColor) {
        super(context, null);
        this.dotsRadius = dotsRadius;
        this.dotsDistance = dotsDistance;
        this.colors = new int[] {firstColor, secondColor, thirdColor};
        stepMillis = 40;
    }

    /** Sets the duration of one jump. */
    public void setAnimDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /** Sets the delay of the second dot. */
    public void setFirstDelayDuration(int firstDelay) {
        this.firstDelay = firstDelay;
    }

    /** Sets the delay of the third dot. */
    public void setSecondDelayDuration(int secondDelay) {
        this.secondDelay = secondDelay;
    }

    /** Sets the interpolator of a jump. */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = step * stepMillis;
        int[] delays = {0, firstDelay, secondDelay};
        float width = 6 * dotsRadius + 2 * dotsDistance;
        float left = (getWidth() - width) / 2 + dotsRadius;
        for (int i = 0; i < 3; i++) {
            long t = Math.max(0, now - delays[i]) % (2L * animationDuration);
            float phase = t < animationDuration ? t / (float) animationDuration : 2 - t / (float) animationDuration;
            float lift = interpolator.getInterpolation(phase) * dotsRadius * 2;
            drawDot(canvas, left + i * (2 * dotsRadius + dotsDistance), getHeight() / 2f - lift, dotsRadius, colors[i]);
        }
    }
}
