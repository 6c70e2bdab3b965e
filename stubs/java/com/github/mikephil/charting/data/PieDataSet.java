// Stand-in for com.github.mikephil.charting.data.PieDataSet (MPAndroidChart, JitPack only): the slices
// with their colours and the look of the gaps, the selection margin and the value lines. Sizes are in dp.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }

    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift = 12f;
    private int valueLineColor = Color.BLACK;
    private float valueLineWidth = 1f;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setSliceSpace(float spaceDp) {
        sliceSpace = spaceDp;
    }

    public void setSelectionShift(float shiftDp) {
        selectionShift = shiftDp;
    }

    public void setValueLineColor(int color) {
        valueLineColor = color;
    }

    public void setValueLineWidth(float widthDp) {
        valueLineWidth = widthDp;
    }

    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /** The colour of slice i; the list repeats when there are more slices than colours. */
    public int getColor(int i) {
        // Null or empty colours give the default colour here; the library's getColor throws on
        // both.
        return colors == null || colors.isEmpty() ? Color.rgb(140, 234, 255) : colors.get(i % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public int getValueLineColor() {
        return valueLineColor;
    }

    public float getValueLineWidth() {
        return valueLineWidth;
    }

    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }
}
