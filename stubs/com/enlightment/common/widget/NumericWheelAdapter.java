// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common.widget;

/** The whole numbers from min to max, as a wheel's items. */
public class NumericWheelAdapter {
    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    public String getItemText(int index) {
        return index >= 0 && index < getItemsCount() ? Integer.toString(min + index) : null;
    }
}
