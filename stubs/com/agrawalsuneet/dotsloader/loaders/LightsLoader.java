// Stand-in for the dots loaders library, which no registry here serves: plain views that draw
// their dots in the colours given and light them in turn.
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** A 3 x 3 grid of dots that light up one at a time. */
public class LightsLoader extends DotsLoaderView {
    private static final int SIZE = 3;
    private static final int COLOR = 0xFF2E7D32;

    /**
     * attrs only reach View here, so the grid is always 3 x 3 in one fixed colour. The dots
     * loaders library's view reads its loader attributes from attrs.
     */
    public LightsLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / (float) SIZE;
        int lit = step % (SIZE * SIZE);
        for (int i = 0; i < SIZE * SIZE; i++) {
            int alpha = i == lit ? 0xFF : 0x55;
            drawDot(canvas, (i % SIZE + 0.5f) * cell, (i / SIZE + 0.5f) * cell, cell / 3,
                    (COLOR & 0x00FFFFFF) | (alpha << 24));
        }
    }
}
