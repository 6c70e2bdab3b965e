// Stand-in for com.bumptech.glide.request.target.Target (Glide AAR): only the size constant the app uses.
package com.bumptech.glide.request.target;

public interface Target {
    /** Asks for the image at its own size. */
    int SIZE_ORIGINAL = Integer.MIN_VALUE;
}
