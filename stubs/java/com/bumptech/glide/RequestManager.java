// Stand-in for com.bumptech.glide.RequestManager (Glide AAR): starts a request for a bitmap or a drawable.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(context, true);
    }

    public RequestBuilder<Drawable> load(String model) {
        return new RequestBuilder<Drawable>(context, false).load(model);
    }

    public RequestBuilder<Drawable> load(Bitmap model) {
        return new RequestBuilder<Drawable>(context, false).load(model);
    }
}
