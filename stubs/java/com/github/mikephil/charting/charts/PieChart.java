// Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart, served only through JitPack).
// Draws the data set's slices in proportion to their values, with gaps, a centre hole with text, optional
// entry labels and the formatted values inside or outside the slices (with value lines). Dragging turns the
// pie when rotation is enabled. Text sizes and the selection margin are in dp, as in the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Only the pie itself is drawn here. MPAndroidChart also renders the Description and Legend, but
 * this stub returns them from its getters and never draws them. A tap selects nothing, and the
 * selection shift only reserves space, whereas the library highlights a tapped slice and pushes it
 * out by that shift. A drag turns the pie with no fling afterwards.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private Typeface centerTextTypeface = Typeface.DEFAULT;
    private int centerTextColor = Color.BLACK;
    private float entryLabelTextSize = 13f;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private float lastTouchAngle;

    private final float density;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Percent of the pie radius; the ring between the hole and this circle is half transparent. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setEntryLabelTextSize(float sizeDp) {
        entryLabelTextSize = sizeDp;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) return;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0;
        for (PieEntry e : entries) total += Math.max(0, e.getValue());
        boolean outside = data.isDrawValuesEnabled() && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float valueTextPx = data.getValueTextSize() * density;
        float margin = set.getSelectionShift() * density + (outside ? valueTextPx * 3 : 0);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - margin;
        if (radius <= 0) return;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        // slices
        float gap = total > 0 ? (float) Math.toDegrees(set.getSliceSpace() * density / radius) : 0;
        float angle = rotationAngle;
        float[] mids = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0 ? 360f * Math.max(0, entries.get(i).getValue()) / total : 0;
            mids[i] = angle + sweep / 2;
            if (sweep > 0) {
                slicePaint.setColor(set.getColor(i));
                float drawn = entries.size() > 1 ? Math.max(0, sweep - gap) : sweep;
                canvas.drawArc(oval, angle + (sweep - drawn) / 2, drawn, true, slicePaint);
            }
            angle += sweep;
        }

        // hole, with the half-transparent ring around it
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                slicePaint.setColor(holeColor);
                slicePaint.setAlpha(100);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, slicePaint);
            }
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, slicePaint);
        }
        if (drawHole && drawCenterText && centerText.length() > 0) {
            textPaint.setTypeface(centerTextTypeface);
            textPaint.setTextSize(centerTextSize * density);
            textPaint.setColor(centerTextColor);
            // The centre text is drawn as a single line from toString, so spans and line breaks
            // are lost. The library lays this text out over several lines.
            canvas.drawText(centerText.toString(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }

        // entry labels and values
        float labelRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2 : radius * 0.7f;
        linePaint.setColor(set.getValueLineColor());
        linePaint.setStrokeWidth(set.getValueLineWidth() * density);
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            if (total <= 0 || e.getValue() <= 0) continue;
            double rad = Math.toRadians(mids[i]);
            float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            String value = data.isDrawValuesEnabled() ? data.getValueFormatter().getPieLabel(e.getValue(), e) : null;
            if (drawEntryLabels && e.getLabel() != null) {
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setTextSize(entryLabelTextSize * density);
                textPaint.setColor(Color.WHITE);
                float ly = cy + sin * labelRadius - (outside || value == null ? 0 : textPaint.descent() - textPaint.ascent()) / 2;
                canvas.drawText(e.getLabel(), cx + cos * labelRadius, ly - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
            if (value == null) continue;
            textPaint.setTypeface(data.getValueTypeface());
            textPaint.setTextSize(valueTextPx);
            textPaint.setColor(data.getValueTextColor());
            if (outside) {
                float x1 = cx + cos * radius, y1 = cy + sin * radius;
                float x2 = cx + cos * (radius + valueTextPx), y2 = cy + sin * (radius + valueTextPx);
                float x3 = x2 + (cos >= 0 ? valueTextPx : -valueTextPx);
                canvas.drawLine(x1, y1, x2, y2, linePaint);
                canvas.drawLine(x2, y2, x3, y2, linePaint);
                textPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(value, x3 + (cos >= 0 ? 2 : -2) * density, y2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
            } else {
                float vy = cy + sin * labelRadius + (drawEntryLabels ? (textPaint.descent() - textPaint.ascent()) / 2 : 0);
                canvas.drawText(value, cx + cos * labelRadius, vy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled || data == null) return super.onTouchEvent(event);
        float touchAngle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                rotationAngle = (rotationAngle + touchAngle - lastTouchAngle + 360f) % 360f;
                lastTouchAngle = touchAngle;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
