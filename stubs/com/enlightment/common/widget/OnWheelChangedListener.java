// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common.widget;

/** Hears every change of a wheel's current item. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
