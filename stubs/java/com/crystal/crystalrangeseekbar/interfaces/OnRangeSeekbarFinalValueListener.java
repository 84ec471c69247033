/* Stand-in for the CrystalRangeSeekbar library, which no registry serves: told of the values
 * when a thumb is let go. */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
