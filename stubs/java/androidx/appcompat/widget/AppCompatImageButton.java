// Stand-in for androidx.appcompat.widget.AppCompatImageButton (AndroidX AppCompat library): the platform ImageButton.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * This stub has no three-argument constructor, unlike AndroidX's AppCompatImageButton.
 */
public class AppCompatImageButton extends ImageButton {
    public AppCompatImageButton(Context context) {
        super(context);
    }

    public AppCompatImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
