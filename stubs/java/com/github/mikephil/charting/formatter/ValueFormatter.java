// Stand-in for com.github.mikephil.charting.formatter.ValueFormatter (MPAndroidChart, JitPack only):
// turns a pie slice's value into the text drawn for it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

public abstract class ValueFormatter {
    public String getPieLabel(float value, PieEntry pieEntry) {
        // One decimal here, unlike the library's default String.valueOf(value).
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
