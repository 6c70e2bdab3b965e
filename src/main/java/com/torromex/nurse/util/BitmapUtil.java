/*
 * Converts between Bitmap, PNG bytes, Base64 text and image files, and makes derived bitmaps: a
 * centered half-transparent overlay, a copy with near-white pixels made transparent, and a scaled
 * copy. Every method is static and keeps no state. bitmap2Base64 is built on getBytes and
 * base642Bitmap on getBitmap(byte[]), so the Base64 text always carries PNG data.
 */
package com.torromex.nurse.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {

    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output; the whole encoded
        // image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static Bitmap getBitmap(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    public static Bitmap getBitmap(String filePath) {
        File file = new File(filePath);
        // A missing path returns null without decoding; an existing file that cannot be decoded
        // also gives null, from decodeFile.
        if (file.exists()) {
            return BitmapFactory.decodeFile(filePath);
        } else {
            return null;
        }
    }

    /**
     * 将 bitmap 放大两倍后居中半透明绘制在 frame 的副本上
     */
    public static Bitmap overlay(Bitmap bitmap, Bitmap frame) {
        // All drawing goes to a mutable ARGB_8888 copy, so frame itself is left unchanged.
        Bitmap newBitmap = frame.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        int W = newBitmap.getWidth();
        int H = newBitmap.getHeight();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(0);
        canvas.drawRect(0, 0, W, H, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(newBitmap, W, H, paint);


        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        // The destination is twice the source size and centered: for a 400x300 frame and a 100x50
        // bitmap the rect is (100,100)-(300,200), which is 200x100. Alpha 200 of 255 lets the
        // frame show through. A bitmap more than half the frame's size is clipped at the edges.
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect((W - w * 2) / 2, (H - h * 2) / 2, (W + w * 2) / 2, (H + h * 2) / 2), paint);

        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * 去除 白色像素点
     */
    public static Bitmap getTransparentBitmap(Bitmap sourceImg) {
        int[] pixels = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(pixels, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // A pixel matches when each RGB channel has every bit of 0xFD set, so each channel
            // must be 0xFD or 0xFF; alpha is ignored. Example: 0xFFFFFFFF matches and becomes
            // 0x00FFFFFF, which is fully transparent. 0xFFFEFEFE does not match, because 0xFE &
            // 0xFD is 0xFC.
            if ((pixels[i] & 0x00FDFDFD) == 0x00FDFDFD) {
                // Only the alpha byte is cleared; the color bits stay as they were.
                pixels[i] = pixels[i] & 0x00FFFFFF;
            }
        }
        // The result is a new bitmap built from the array, so sourceImg is not modified.
        Bitmap bitmap = Bitmap.createBitmap(pixels, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    public static Bitmap base642Bitmap(String message) {
        return getBitmap(Base64.decode(message, Base64.NO_WRAP));
    }

    public static String bitmap2Base64(Bitmap bitmap){
        return Base64.encodeToString(getBytes(bitmap), Base64.NO_WRAP);
    }

    /**
     * bitmap缩放
     */
    public static Bitmap reSizeBitmap(Bitmap bitmap, float sc) {
        Bitmap rotaBitmap;
        try {
            Matrix m = new Matrix();
            // The same factor on both axes keeps the aspect ratio; 0.5 turns 800x600 into 400x300.
            // The filter flag passed below smooths the resampling.
            m.setScale(sc, sc);
            rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            return rotaBitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
