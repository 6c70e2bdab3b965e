/*
 * TextView that, whenever text is set, wraps each match of colorRegex in a span that paints it in
 * color. The public setText override calls the private helper with setText false, so the helper
 * only builds the spannable and the override hands it to super. Spans are added only while
 * colorRegex is non-empty; otherwise text is passed on as a plain SpannableStringBuilder copy.
 */
package cn.com.torromex.verification.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiyStyleTextView extends TextView {

    private String colorRegex = "";  //匹配这个正则的文字都单独设置为color
    private int color = 0;
    /**
     * Parallel lists cleared and refilled on each set: entry i holds the start offset and the
     * matched text of the i-th regex match.
     */
    private ArrayList<Integer> indexArr = new ArrayList<>();
    private ArrayList<String> strArr = new ArrayList<>();

    public DiyStyleTextView(Context context) {
        super(context);
    }

    public DiyStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 正则
    private DiyStyleTextView setColorRegex(String colorRegex, int color) {
        this.colorRegex = colorRegex;
        this.color = color;
        return this;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Passing false keeps the helper from calling super.setText itself, which would set the
        // text twice.
        super.setText(setText(text, false), type);
    }

    private CharSequence setText(CharSequence text, Boolean setText) {
        // Null or empty text is returned as-is without wrapping.
        if (TextUtils.isEmpty(text)) {
            if (setText)
                super.setText(text);
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // 含有正则指定颜色
        if (!TextUtils.isEmpty(colorRegex)) {
            indexArr.clear();
            strArr.clear();
            // The pattern is recompiled on every set.
            Matcher matcher = Pattern.compile(colorRegex).matcher(text);
            while (matcher.find()) {
                String group = matcher.group();
                strArr.add(group);
                indexArr.add(matcher.start());
            }
            for (int i = 0; i < indexArr.size(); i++) {
                int index = indexArr.get(i);
                String s = strArr.get(i);
                // The span covers exactly the match; EXCLUSIVE_EXCLUSIVE means text later inserted
                // at either edge is not colored.
                builder.setSpan(new TextViewClickSpan(s), index, index + s.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (setText) {
            super.setText(builder);
        }
        return builder;
    }


    /**
     * Inner class so updateDrawState reads the outer color field each time it draws, rather than a
     * copy taken when the span was made.
     */
    private class TextViewClickSpan extends ClickableSpan {

        public TextViewClickSpan(String str) {

        }


        @Override
        public void updateDrawState(TextPaint ds) {
            // The base ClickableSpan applies link color and underline; the color is then
            // overridden, so matches remain underlined.
            super.updateDrawState(ds);
            ds.setColor(color);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
