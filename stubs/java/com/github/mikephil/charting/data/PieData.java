// Stand-in for com.github.mikephil.charting.data.PieData (MPAndroidChart, JitPack only): one data set plus how
// its values are written. The text size is in dp.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Keeps the draw-values flag, text colour, size, typeface and formatter on itself;
 * MPAndroidChart's PieData passes each of these setters on to its data set instead.
 */
public class PieData {
    private final PieDataSet dataSet;
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 13f;
    private Typeface valueTypeface = Typeface.DEFAULT;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float sizeDp) {
        valueTextSize = sizeDp;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        if (formatter != null) valueFormatter = formatter;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
