/* Stand-in for the CrystalRangeSeekbar library, which no registry serves: told of every move of
 * a thumb. */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
