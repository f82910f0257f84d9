// Stand-in for the dots loaders library, which no registry here serves: plain views that draw
// their dots in the colours given and light them in turn.
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Steps an index through the dots every stepMillis while the view is attached. */
abstract class DotsLoaderView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int step = 0;
    protected long stepMillis = 200;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            step++;
            invalidate();
            postDelayed(this, stepMillis);
        }
    };

    DotsLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(ticker);
        postDelayed(ticker, stepMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    protected void drawDot(Canvas canvas, float x, float y, float radius, int color) {
        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);
    }
}
