// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart, JitPack only).
// The stand-in chart draws no description text; the app switches it off.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
