// Stand-in for the dots loaders library, which no registry here serves: plain views that draw
// their dots in the colours given and light them in turn.
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** Eight dots on a circle; the selected one goes round, two shadow dots trailing it. */
public class CircularDotsLoader extends DotsLoaderView {
    private static final int DOTS = 8;
    private int defaultColor = 0xFF9E9E9E;
    private int selectedColor = 0xFF424242;
    private int firstShadowColor = 0xFF757575;
    private int secondShadowColor = 0xFF616161;

    /**
     * attrs only reach View here, so the loader's own XML attributes, such as its colours, are not
     * read. The dots loaders library's view takes them from attrs.
     */
    public CircularDotsLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the colour of the resting dots. */
    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    /** Sets the colour of the selected dot. */
    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /** Sets the colour of the first dot behind the selected one. */
    public void setFirstShadowColor(int color) {
        firstShadowColor = color;
        invalidate();
    }

    /** Sets the colour of the second dot behind the selected one. */
    public void setSecondShadowColor(int color) {
        secondShadowColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float dot = Math.min(cx, cy) / 5;
        float radius = Math.min(cx, cy) - dot;
        int selected = step % DOTS;
        for (int i = 0; i < DOTS; i++) {
            int behind = (selected - i + DOTS) % DOTS;
            int color = behind == 0 ? selectedColor : behind == 1 ? firstShadowColor
                    : behind == 2 ? secondShadowColor : defaultColor;
            double angle = 2 * Math.PI * i / DOTS;
            drawDot(canvas, cx + (float) (radius * Math.sin(angle)), cy - (float) (radius * Math.cos(angle)), dot, color);
        }
    }
}
