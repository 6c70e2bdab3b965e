// Stand-in for com.aries.ui.widget.progress.UIProgressView (AriesHoo UIWidget, served only through JitPack):
// the older loading dialog of the same library, a spinner beside a message.
package com.aries.ui.widget.progress;

import android.content.Context;
import android.widget.LinearLayout;

public class UIProgressView extends UIProgressDialog {
    /** type names the library's loading style; this stand-in draws one style for all. */
    public UIProgressView(Context context, int type) {
        super(context, null, LinearLayout.HORIZONTAL);
    }

    public UIProgressView setMessage(String message) {
        getMessage().setText(message);
        return this;
    }
}
