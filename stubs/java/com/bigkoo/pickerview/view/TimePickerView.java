// Stand-in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView, an AAR with resources).
// A full-screen dialog: the outside colour fills the screen (a tap on it cancels when allowed) and a panel at
// the bottom holds 取消 / 确定 and one platform NumberPicker per field switched on by the type flags
// (year, month, day, hour, minute, second). 确定 hands the picked date, kept inside the range, to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar initial;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        Context context = options.context;
        initial = clamp(options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance());
        float density = context.getResources().getDisplayMetrics().density;

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(options.outSideColor);
        root.setOnClickListener(v -> {
            if (options.outSideCancelable) dialog.dismiss();
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(panel, panelLp);

        FrameLayout bar = new FrameLayout(context);
        int pad = (int) (16 * density);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(options.cancelColor);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(v -> dialog.dismiss());
        bar.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(options.submitColor);
        submit.setPadding(pad, pad / 2, pad, pad / 2);
        submit.setOnClickListener(this::submit);
        bar.addView(submit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        panel.addView(bar);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (options.type == null || options.type.length <= i || !options.type[i]) continue;
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(min(i));
            picker.setMaxValue(max(i));
            picker.setValue(initial.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            picker.setWrapSelectorWheel(options.cyclic);
            if (i <= 1) picker.setOnValueChangedListener((p, oldVal, newVal) -> updateDays());
            pickers[i] = picker;
            row.addView(picker);
            TextView unit = new TextView(context);
            unit.setText(UNITS[i]);
            unit.setPadding(0, 0, (int) (8 * density), 0);
            row.addView(unit);
        }
        panel.addView(row);
        dialog.setContentView(root);
    }

    private int min(int i) {
        switch (i) {
            case 0:
                return options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
            case 1:
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    private int max(int i) {
        switch (i) {
            case 0:
                return options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
            case 1:
                return 12;
            case 2:
                return initial.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    /** Keeps the day picker within the length of the picked month. */
    private void updateDays() {
        if (pickers[2] == null) return;
        Calendar c = picked();
        c.set(Calendar.DAY_OF_MONTH, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (pickers[2].getValue() > days) pickers[2].setValue(days);
        pickers[2].setMaxValue(days);
    }

    /** The initial date with every shown field replaced by its picker's value. */
    private Calendar picked() {
        Calendar c = (Calendar) initial.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (pickers[i] != null && i != 2) c.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
        }
        int day = pickers[2] != null ? pickers[2].getValue() : initial.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    private Calendar clamp(Calendar c) {
        if (options.startDate != null && c.before(options.startDate)) c = (Calendar) options.startDate.clone();
        if (options.endDate != null && c.after(options.endDate)) c = (Calendar) options.endDate.clone();
        return c;
    }

    private void submit(View v) {
        Calendar c = clamp(picked());
        dialog.dismiss();
        // The library passes the view given to show(View), or null, as the second argument; here
        // it is always the 确定 view.
        if (options.listener != null) options.listener.onTimeSelect(c.getTime(), v);
    }

    public void show() {
        dialog.show();
    }
}
