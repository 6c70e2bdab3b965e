// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, JitPack only).
// The stand-in chart draws no legend; the app switches it off.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
