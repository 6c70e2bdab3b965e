// Stand-in for com.bumptech.glide.request.FutureTarget (Glide AAR): a load that a background thread waits on.
package com.bumptech.glide.request;

import java.util.concurrent.Future;

public interface FutureTarget<R> extends Future<R> {
}
