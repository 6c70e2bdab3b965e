/*
 * Converts Android bitmaps to and from PNG bytes, Base64 text and image files, and scales,
 * rotates, overlays and recolours them. The Base64 helpers are wrappers: bitmap2Base64 goes
 * through getBytes, and base642Bitmap goes through getBitmap(byte[]). Both compressPicture
 * overloads decode a file as 16-bit RGB_565 and write JPEG bytes to a new path. The size-capped
 * overload first searches JPEG quality and then reduces resolution to fit a kilobyte limit. The
 * methods share no state.
 */
package cn.com.torromex.util;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BitmapUtil {
    /**
     * Encodes losslessly as PNG, which ignores the quality argument of 100, so the bytes depend
     * only on the pixels.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Returns whatever BitmapFactory decodes, which is null when the bytes are not a supported
     * image.
     */
    public static Bitmap getBitmap(byte[] buff) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
        return bitmap;
    }

    /**
     * Decodes a file at a quarter of its width and height, and returns null when the path does not
     * exist.
     */
    public static Bitmap getBitmap(String picPath) {
        File file = new File(picPath);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only reads the image bounds into options and yields no pixels; its
            // return value is overwritten below.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
            // A sample size of 4 keeps every fourth pixel on each axis, so a 4000x3000 photo
            // decodes to 1000x750. RGB_565 then halves the memory again compared with ARGB_8888.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565; //表示16位位图
            options.inDither = true;
            bitmap = BitmapFactory.decodeFile(picPath, options);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Copies pic into a mutable ARGB_8888 bitmap and draws bmp over its centre at twice bmp's own
     * size, with alpha 200 so the background shows through. The pic argument itself is not drawn
     * on.
     */
    public static Bitmap overlay(Bitmap bmp, Bitmap pic) {
        Bitmap bmpRet = pic.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmpRet);
        int bmpWidth = bmpRet.getWidth(), bmpHeight = bmpRet.getHeight();
        int w1 = bmp.getWidth(), h1 = bmp.getHeight();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(0);
        canvas.drawRect(0, 0, bmpWidth, bmpHeight, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(bmpRet, bmpWidth, bmpHeight, paint);    //overlapper draw background
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        Rect r1 = new Rect(0, 0, w1, h1); //pic rect
        // For a 1000x800 background and a 100x50 overlay this gives (400, 350, 600, 450), a
        // 200x100 box centred on the canvas. An overlay more than half the background's size gets
        // negative left and top values and is clipped.
        Rect r3 = new Rect((bmpWidth - w1 * 2) / 2, (bmpHeight - h1 * 2) / 2, (bmpWidth + w1 * 2) / 2, (bmpHeight + h1 * 2) / 2);    //centered draw rect, twice the size of bmp
        canvas.drawBitmap(bmp, r1, r3, paint);
        canvas.save();
        canvas.restore();
        return bmpRet;
    }

    /**
     * Returns a new ARGB_8888 bitmap in which near-white pixels become fully transparent while
     * keeping their RGB values; all other pixels are copied unchanged.
     */
    public static Bitmap getTransparentBitmap(Bitmap tab1_bg_land) {
        int[] tab1_bg_land_planes = new int[tab1_bg_land.getWidth() * tab1_bg_land.getHeight()];
        tab1_bg_land.getPixels(tab1_bg_land_planes, 0, tab1_bg_land.getWidth(), 0, 0, tab1_bg_land.getWidth(), tab1_bg_land.getHeight());
        for (int i = 0; i < tab1_bg_land_planes.length; i++) {
            // Masking with 0xFD leaves a channel equal to 0xFD only when that channel is 253 or
            // 255. So 0xFFFFFFFF matches and becomes 0x00FFFFFF, while 0xFFFEFFFF (254 in red)
            // gives 0xFC in red and is kept.
            int color = tab1_bg_land_planes[i] & 0x00FDFDFD;
            if (color == (253 << 16) + (253 << 8) + 253) {
                tab1_bg_land_planes[i] = 0x00000000 + (tab1_bg_land_planes[i] & 0x00FFFFFF);
            }
        }
        return Bitmap.createBitmap(tab1_bg_land_planes, tab1_bg_land.getWidth(), tab1_bg_land.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes single-line Base64 text into bytes and then into a bitmap; image bytes that cannot
     * be decoded give null.
     */
    public static Bitmap base642Bitmap(String string) {
        byte[] result = Base64.decode(string, Base64.NO_WRAP);
        return BitmapUtil.getBitmap(result);
    }

    /**
     * Produces single-line Base64 of the PNG bytes from getBytes, the inverse of base642Bitmap.
     */
    public static String bitmap2Base64(Bitmap mBitmap) {
        byte[] bitmapBytes = BitmapUtil.getBytes(mBitmap);
        String str = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
        return str;
    }

    /**
     * Returns the raw file bytes as single-line Base64 without decoding them as an image, or an
     * empty string when the file is missing or reading throws.
     */
    public static String path2Base64(String picPath) {
        try {
            File file = new File(picPath);
            if (!file.exists()) {
                return "";
            }
            FileInputStream is = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            is.read(bytes);
            is.close();
            String str = Base64.encodeToString(bytes, Base64.NO_WRAP);
            return str;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Scales both axes by the same factor, so 0.5 turns 800x600 into 400x300. Any exception from
     * createBitmap yields null instead.
     */
    public static Bitmap reSizeBitmap(Bitmap bitmap, float sx) {
        Matrix matrix;
        try {
            matrix = new Matrix();
            matrix.setScale(sx, sx);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the image at picPath to savePath as JPEG at a fixed quality of 50 with no size
     * target. A source that cannot be decoded writes nothing, and exceptions are only printed.
     */
    public static void compressPicture(String picPath, String savePath) {
        try {
            FileOutputStream fos;
            Bitmap bitmap;
            ByteArrayOutputStream baos;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565; //表示16位位图
            bitmap = BitmapFactory.decodeFile(picPath, options);
            if (bitmap == null) {
                return;
            }
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            fos = new FileOutputStream(savePath);
            fos.write(baos.toByteArray());
            fos.close();
            bitmap.recycle(); //回收bitmap空间
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩图片
     *
     * @param originPath  原始文件路径
     * @param desPath     压缩后存储路径
     * @param maxFileSize 目标压缩文件大小，单位KB
     */
    public static void compressPicture(String originPath, String desPath, int maxFileSize) {
        // A limit of -1 means no size limit and hands off to the fixed quality-50 overload.
        if (maxFileSize == -1) {
            compressPicture(originPath, desPath);
            return;
        }
        try {
            FileOutputStream fos;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(originPath, options);
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] finalData = null;
            // Sizes are compared in whole kilobytes by integer division, so 204,799 bytes counts
            // as 199 KB and passes a 199 limit. If the full-quality JPEG already fits, it is
            // written as is.
            if (baos.toByteArray().length / 1024 <= maxFileSize) {
                finalData = baos.toByteArray();
            } else {
                byte[] best = null;
                int bestSize = 0;

                // 质量二分查找
                int lq = 10, rq = 100;
                // Binary search over quality 10..100. An oversize result lowers the upper bound, a
                // fitting one raises the lower bound, and best keeps the largest fitting result.
                // With a 200 KB limit, q=55 at 300 KB sets rq to 54; then q=32 at 150 KB is
                // recorded and lq becomes 33.
                while (lq <= rq) {
                    int q = (lq + rq) / 2;
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
                    int sizeKb = baos.toByteArray().length / 1024;
                    if (sizeKb <= maxFileSize && sizeKb > bestSize) {
                        best = baos.toByteArray();
                        bestSize = sizeKb;
                    }
                    if (sizeKb > maxFileSize) {
                        rq = q - 1;
                    } else {
                        lq = q + 1;
                    }
                }

                // 质量无法达标时缩小分辨率
                if (best == null || best.length / 1024 > maxFileSize) {
                    // The ratio is the square root of the limit over the last attempt's size,
                    // because area falls with the square of the side ratio. A 100 KB limit against
                    // 400 KB gives 0.5, turning 2000x1000 into 1000x500.
                    float ratio = (float) Math.sqrt(maxFileSize / (baos.toByteArray().length / 1024.0f));
                    // Clamped to 0.2..1.0 so a tiny limit cannot shrink a side below a fifth; each
                    // side also stays at least one pixel.
                    ratio = Math.min(Math.max(ratio, 0.2f), 1.0f);
                    int newW = Math.max((int) (bitmap.getWidth() * ratio), 1);
                    int newH = Math.max((int) (bitmap.getHeight() * ratio), 1);
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
                    // The full-size bitmap is recycled once scaled replaces it, so bitmap always
                    // names the one still to be freed at the end.
                    bitmap.recycle();
                    bitmap = scaled;
                    bestSize = 0;
                    best = null;
                    lq = 10;
                    rq = 100;
                    while (lq <= rq) {
                        int q = (lq + rq) / 2;
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
                        int sizeKb = baos.toByteArray().length / 1024;
                        if (sizeKb <= maxFileSize && sizeKb > bestSize) {
                            best = baos.toByteArray();
                            bestSize = sizeKb;
                        }
                        if (sizeKb > maxFileSize) {
                            rq = q - 1;
                        } else {
                            lq = q + 1;
                        }
                    }
                }
                // If no quality fits even after scaling, the last attempt left in baos, at quality
                // 10, is written anyway.
                finalData = best != null ? best : baos.toByteArray();
            }

            if (finalData != null) {
                LogUtils.info("压缩图片结果:" + finalData.length / 1024 + "KB");
                fos = new FileOutputStream(desPath);
                fos.write(finalData);
                fos.close();
            }

            bitmap.recycle();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates about the origin, and createBitmap sizes the result to the rotated bounds, so 90
     * degrees turns 800x600 into 600x800.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * File.length is 0 for a missing file, so a missing file is never larger than a non-negative
     * size.
     */
    public static boolean isLarge(String file, long size) {
        File f = new File(file);
        long len = f.length();
        if (len > size) {
            return true;
        } else {
            return false;
        }
    }

}
