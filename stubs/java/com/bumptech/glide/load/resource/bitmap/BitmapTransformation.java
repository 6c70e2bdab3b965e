// Stand-in for com.bumptech.glide.load.resource.bitmap.BitmapTransformation (Glide AAR): a bitmap change
// applied for a target of outWidth x outHeight pixels.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {
    public abstract Bitmap transform(Bitmap toTransform, int outWidth, int outHeight);
}
