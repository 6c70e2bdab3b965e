// Stand-in for androidx.core.content.ContextCompat (AndroidX Core library): the platform Context calls.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.Executor;

/**
 * The Context methods are called directly, so unlike AndroidX this needs the API levels where each
 * exists.
 */
public class ContextCompat {
    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
