// Stand-in for com.bumptech.glide.Glide (com.github.bumptech.glide:glide, an AAR with resources): the entry
// point of image loading. No memory or disk cache; see RequestBuilder.
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
