// Stand-in for com.bumptech.glide.request.RequestOptions (Glide AAR): the transformations a load applies in order.
package com.bumptech.glide.request;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestOptions {
    private final List<BitmapTransformation> transformations = new ArrayList<>();

    public RequestOptions transforms(BitmapTransformation... transformations) {
        this.transformations.clear();
        this.transformations.addAll(Arrays.asList(transformations));
        return this;
    }

    public List<BitmapTransformation> getTransformations() {
        return transformations;
    }
}
