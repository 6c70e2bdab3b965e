/*
 * Static helpers that move images between Bitmap, byte arrays, Base64 strings and files, and that
 * edit them: overlaying, making near-white pixels transparent, scaling, rotating and
 * JPEG-compressing to a file. The Base64 helpers are built on getBytes and getBitmap(byte[]).
 * Encoding therefore always produces PNG data, while decoding accepts whatever BitmapFactory can
 * read. The size-limited compressPicture searches JPEG quality first and only shrinks the image
 * when no quality fits. No state is kept between calls.
 */
package cn.com.torromex.mobileshielduikit.util;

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
     * PNG is lossless, so the quality argument has no effect and the alpha channel is kept.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
        return buffer.toByteArray();
    }

    public static Bitmap getBitmap(byte[] bytes) {
        // BitmapFactory returns null rather than throwing when the bytes are not a decodable
        // image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getBitmap(String imagePath) {
        // Callers must handle a null result for a path that does not exist.
        if (new File(imagePath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // The sample size is fixed rather than derived from the bounds. Each dimension is
            // quartered, so a 4000x3000 file decodes to about 1000x750, a sixteenth of the pixels.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and drops transparency.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            return BitmapFactory.decodeFile(imagePath, options);
        } else {
            return null;
        }
    }

    /**
     * 覆盖
     *
     * @param src 要覆盖的图片
     * @param dst 被盖的图
     * @return
     */
    public static Bitmap overlay(Bitmap src, Bitmap dst) {
        // Draws on a mutable ARGB_8888 copy, so dst itself is unchanged and the result can hold
        // transparency.
        Bitmap alpha = dst.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(alpha);
        int alphaWidth = alpha.getWidth();
        int alphaHeight = alpha.getHeight();
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(0);
        canvas.drawRect(0, 0, alphaWidth, alphaHeight, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(alpha, alphaWidth, alphaHeight, paint);
        paint.setColor(Color.WHITE);
        // Alpha 200 of 255 makes the overlaid image slightly see-through; the paint colour does
        // not tint a bitmap draw.
        paint.setAlpha(200);
        Rect src1 = new Rect(0, 0, srcWidth, srcHeight);
        // src is drawn at twice its size, centred on the copy. For a 400x400 dst and a 50x50 src,
        // the target rect runs from 150,150 to 250,250. It extends past the edges when src is more
        // than half the size of dst.
        float left = (float) (alphaWidth - 2 * srcWidth) / 2.0F;
        float top = (float) (alphaHeight - 2 * srcHeight) / 2.0F;
        float right = (float) (alphaWidth + 2 * srcWidth) / 2.0F;
        float bottom = (float) (alphaHeight + 2 * srcHeight) / 2.0F;
        Rect dst1 = new Rect((int) left, (int) top, (int) right, (int) bottom);
        canvas.drawBitmap(src, src1, dst1, paint);
        canvas.save();
        canvas.restore();
        return alpha;
    }

    /**
     * 去掉白色的背景颜色
     *
     * @param coverImg
     * @return
     */
    public static Bitmap getTransparentBitmap(Bitmap coverImg) {
        Bitmap bitmap = null;
        int w;
        int h;
        w = coverImg.getWidth();
        h = coverImg.getHeight();
        int[] iArray = new int[w * h];
        // One packed ARGB int per pixel, row by row with stride w.
        coverImg.getPixels(iArray, 0, w, 0, 0, w, h);
        for (int i = 0; i < iArray.length; i++) {
            // A pixel matches when its red, green and blue bytes each have every bit of 0xFD set,
            // which allows only 0xFD or 0xFF per channel. So 0xFFFFFFFF matches and 0xFFFEFEFE
            // does not.
            if ((iArray[i] & 0x00FDFDFD) == 0x00FDFDFD) {
                // Clearing the top byte sets alpha to 0 and keeps the colour bits.
                iArray[i] = iArray[i] & 0x00FFFFFF;
            }
        }
        // Returns a new bitmap; coverImg is neither modified nor recycled.
        bitmap = Bitmap.createBitmap(iArray, coverImg.getWidth(), coverImg.getHeight(),
                Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * base64转为Bitmap
     *
     * @param base64Data
     * @return
     */
    public static Bitmap base642Bitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input, and a decodable string
        // that is not an image yields null.
        byte[] bytes = Base64.decode(base64Data, Base64.NO_WRAP);
        return getBitmap(bytes);//bytes转bitmap;
    }

    /**
     * bitmap转为base64
     *
     * @param bitmap
     * @return
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        // NO_WRAP keeps the result on one line with no newline characters.
        return Base64.encodeToString(BitmapUtil.getBytes(bitmap), Base64.NO_WRAP);
    }

    /**
     * 将以绝对路径表示的文件转换为Base64格式
     *
     * @param imgPath 文件名
     * @return
     */
    public static String path2Base64(String imgPath) {
        try {
            File file = new File(imgPath);
            if (!file.exists()) {
                // A missing file gives an empty string, as does any read error, so the result
                // alone cannot tell the two apart.
                return "";
            }
            FileInputStream inputFile = new FileInputStream(file);
            // Sized to the whole file, which is read into memory at once.
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            return Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 等比例缩放
     *
     * @param bitmap
     * @param scale  比例
     * @return
     */
    public static Bitmap reSizeBitmap(Bitmap bitmap, float scale) {
        try {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // With filtering on, scale 0.5 turns an 800x600 bitmap into 400x300. A scale that
            // rounds a side to zero makes createBitmap throw, and null is returned.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes at full size, re-encodes as JPEG quality 50 and overwrites savePath. An undecodable
     * file writes nothing, and I/O errors are only printed.
     */
    public static void compressPicture(String imgPath, String savePath) {
        try {
            BitmapFactory.Options getSize = new BitmapFactory.Options();
            getSize.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmp = BitmapFactory.decodeFile(imgPath, getSize);
            if (bmp == null) return;
            ByteArrayOutputStream compressedData = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, compressedData);
            FileOutputStream outStream = new FileOutputStream(savePath);
            outStream.write(compressedData.toByteArray());
            outStream.close();
            bmp.recycle();
            compressedData.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 智能压缩图片，尽可能保持高质量
     * 通过先尝试不同质量，找到最佳平衡点，只在必要时才调整尺寸
     */
    public static void compressPicture(String imgPath, String savePath, int maxSizeKB) {
        // If maxSizeKB is -1, use the simple method
        if (maxSizeKB == -1) {
            compressPicture(imgPath, savePath);
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // JPEG holds no alpha, so decoding to RGB_565 loses nothing in the output and halves
            // memory.
            Bitmap originalBmp = BitmapFactory.decodeFile(imgPath, options);
            if (originalBmp == null) return;
            Bitmap currentBmp = originalBmp;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // First try to compress with current size but different qualities
            currentBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int originalSize = baos.toByteArray().length;
            // Integer division truncates, so up to 1023 extra bytes still pass: with maxSizeKB
            // 100, a 103,423-byte result counts as 100 KB.
            int originalSizeKB = originalSize / 1024;
            byte[] bestResult = null;
            // If already under target size, just save
            if (originalSizeKB <= maxSizeKB) {
                bestResult = baos.toByteArray();
            } else {
                int minQuality = 10;
                int maxQuality = 100;
                // Starts at 0, so a trial that rounds down to 0 KB is never kept.
                int bestSizeKB = 0;

                // Binary search for optimal quality
                while (minQuality <= maxQuality) {
                    // Each round halves the range 10 to 100. When every trial is too big, the
                    // qualities tried are 55, 32, 20, 14, 11 and 10, leaving baos holding the
                    // quality-10 output.
                    int testQuality = (minQuality + maxQuality) / 2;
                    baos.reset();
                    currentBmp.compress(Bitmap.CompressFormat.JPEG, testQuality, baos);
                    int currentSizeKB = baos.toByteArray().length / 1024;
                    // Keep the largest result that still fits
                    if (currentSizeKB <= maxSizeKB && currentSizeKB > bestSizeKB) {
                        bestResult = baos.toByteArray();
                        bestSizeKB = currentSizeKB;
                    }
                    if (currentSizeKB > maxSizeKB) {
                        // Too big, try lower quality
                        maxQuality = testQuality - 1;
                    } else {
                        // Acceptable, try higher quality
                        minQuality = testQuality + 1;
                    }
                }

                // If we couldn't find acceptable quality with original size, only then scale down
                if (bestResult == null || bestResult.length / 1024 > maxSizeKB) {
                    // Calculate minimal scale factor needed
                    float compressedSizeKB = baos.toByteArray().length / 1024.0F;
                    // Reached only when no trial fitted, so baos holds the quality-10 output. Area
                    // shrinks with the square of the factor: a 200 KB limit against 800 KB gives
                    // sqrt(0.25) = 0.5, so 4000x3000 becomes 2000x1500.
                    float scaleFactor = (float) Math.sqrt(maxSizeKB / compressedSizeKB);
                    // Clamped so one pass never shrinks a side below a fifth and never enlarges
                    // it.
                    scaleFactor = Math.max(scaleFactor, 0.2f);
                    scaleFactor = Math.min(scaleFactor, 1.0f);

                    // Each side stays at least 1 pixel, since createScaledBitmap rejects zero
                    // sizes.
                    int newWidth = Math.max((int) (originalBmp.getWidth() * scaleFactor), 1);
                    int newHeight = Math.max((int) (originalBmp.getHeight() * scaleFactor), 1);
                    Bitmap scaledBmp = Bitmap.createScaledBitmap(originalBmp, newWidth, newHeight, true);
                    // From here only scaledBmp is used.
                    originalBmp.recycle();

                    // Now try to find optimal quality for this size
                    minQuality = 10;
                    maxQuality = 100;
                    int bestScaledSizeKB = 0;
                    // Stays null if even the scaled image exceeds the limit at quality 10; the
                    // last trial is then saved although it is over the limit.
                    byte[] bestScaledResult = null;

                    while (minQuality <= maxQuality) {
                        int testQuality = (minQuality + maxQuality) / 2;
                        baos.reset();
                        scaledBmp.compress(Bitmap.CompressFormat.JPEG, testQuality, baos);
                        int currentSizeKB = baos.toByteArray().length / 1024;

                        if (currentSizeKB <= maxSizeKB && currentSizeKB > bestScaledSizeKB) {
                            bestScaledResult = baos.toByteArray();
                            bestScaledSizeKB = currentSizeKB;
                        }
                        if (currentSizeKB > maxSizeKB) {
                            maxQuality = testQuality - 1;
                        } else {
                            minQuality = testQuality + 1;
                        }
                    }

                    // Use the best result we found
                    bestResult = bestScaledResult != null ? bestScaledResult : baos.toByteArray();

                    // Makes the final recycle free the scaled bitmap, since the original is
                    // already recycled.
                    currentBmp = scaledBmp;
                }
            }

            // Save the best result
            if (bestResult != null) {
                // Overwrites any existing file at savePath.
                FileOutputStream outStream = new FileOutputStream(savePath);
                outStream.write(bestResult);
                outStream.close();
            }

            // Recycles the original when no scaling happened, otherwise the scaled copy.
            currentBmp.recycle();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 旋转图像
     *
     * @param bmp     原始图像
     * @param degrees 旋转角度
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bmp, float degrees) {
        Matrix matrix = new Matrix();
        // createBitmap sizes the result to the rotated bounds, so at 90 degrees a 400x300 bitmap
        // comes back as 300x400.
        matrix.postRotate(degrees);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        return rotatedBitmap;
    }

    /**
     * 文件大小是否超过指定字节数
     */
    public static boolean isLarge(String path, long size) {
        // File.length() returns 0 for a missing file, so a nonexistent path reports false.
        return new File(path).length() > size;
    }
}
