// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item in the middle, with its label beside it, and the items
 * around it above and below. Dragging moves one item per row height; a fling moves on further.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestures;
    private NumericWheelAdapter adapter;
    private String label = "";
    private boolean cyclic = false;
    private int visibleItems = 5;
    private int currentItem = 0;
    /** How far the items are dragged from their rest, in pixels, less than a row either way. */
    private float offset = 0;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(24 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollBy(dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling of one row height per 100 ms moves on one more item.
                setCurrentItem(currentItem - Math.round(vy / (rowHeight() * 10)));
                return true;
            }
        });
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the item, wrapping round when cyclic, and tells every listener of a change. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : new ArrayList<>(listeners)) listener.onChanged(this, old, index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private float rowHeight() {
        return getHeight() > 0 ? getHeight() / (float) visibleItems : textPaint.getTextSize() * 2;
    }

    /** Drags the items up (positive) or down; each whole row passed moves the current item. */
    private void scrollBy(float dy) {
        offset += dy;
        float row = rowHeight();
        int rows = (int) (offset / row);
        if (rows != 0) {
            offset -= rows * row;
            setCurrentItem(currentItem + rows);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            offset = 0;
            invalidate();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (textPaint.getTextSize() * 2 * visibleItems);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) return;
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, linePaint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, linePaint);
        int count = adapter.getItemsCount();
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) index = ((index % count) + count) % count;
            String text = adapter.getItemText(index);
            if (text == null) continue;
            textPaint.setColor(i == 0 ? 0xFF212121 : 0xFF9E9E9E);
            float y = centerY + i * row - offset - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(text, x, y, textPaint);
        }
        textPaint.setColor(0xFF212121);
        canvas.drawText(label, x + textPaint.getTextSize() * 2, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
