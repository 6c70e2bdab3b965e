/*
 * Decodes bitmaps either from Base64 text or from an app resource kept at its stored size.
 */
package cn.com.torromex.verification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.LruCache;
import android.util.TypedValue;

public class ImageUtil {
    private int cacheSize;
    private LruCache<String, Bitmap> mMemoryCache;

    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a supported image, and Base64.decode
        // throws IllegalArgumentException on malformed input.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getBitmap(Context context, int res) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        // Reading the resource fills value with its density; using that as the target density with
        // inScaled false decodes at the stored pixel size instead of scaling to the screen.
        context.getResources().openRawResource(res, value);
        options.inTargetDensity = value.density;
        options.inScaled = false;

        return BitmapFactory.decodeResource(context.getResources(), res, options);

    }
}
