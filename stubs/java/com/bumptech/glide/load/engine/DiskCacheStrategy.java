// Stand-in for com.bumptech.glide.load.engine.DiskCacheStrategy (Glide, an AAR with resources).
// The stand-in keeps no disk cache, so NONE is what every request gets.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
