// Stand-in for com.bumptech.glide.RequestBuilder (Glide, an AAR with resources). Loads a Bitmap, a file path,
// a file://, content:// or android.resource:// URI, or an http(s) URL, applies the RequestOptions'
// transformations and hands the result to an ImageView or to a FutureTarget. URLs are fetched on a background
// thread; the other sources are decoded on the calling thread. There is no memory or disk cache, so
// skipMemoryCache and diskCacheStrategy only record the request's wish.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Unlike Glide, a load is not tied to a lifecycle or to its view. Starting another load into the
 * same ImageView does not cancel an earlier one, so whichever finishes last is shown.
 */
public class RequestBuilder<TranscodeType> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "glide-stand-in");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final boolean asBitmap;
    private String stringModel;
    private Bitmap bitmapModel;
    private RequestOptions options;
    private boolean skipMemoryCache;
    private DiskCacheStrategy diskCacheStrategy;

    RequestBuilder(Context context, boolean asBitmap) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.asBitmap = asBitmap;
    }

    public RequestBuilder<TranscodeType> load(String model) {
        stringModel = model;
        bitmapModel = null;
        return this;
    }

    public RequestBuilder<TranscodeType> load(Bitmap model) {
        bitmapModel = model;
        stringModel = null;
        return this;
    }

    /**
     * The given options replace any set before. Glide's apply merges them into the request's
     * current options.
     */
    public RequestBuilder<TranscodeType> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public RequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    public RequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    /** Shows the image in the view, transformed for the view's size (or the image's own size before layout). */
    public void into(ImageView view) {
        Runnable work = () -> {
            try {
                Bitmap source = decode();
                runOnMain(() -> {
                    int w = view.getWidth() > 0 ? view.getWidth() : source.getWidth();
                    int h = view.getHeight() > 0 ? view.getHeight() : source.getHeight();
                    Bitmap result = transform(source, w, h);
                    if (asBitmap) view.setImageBitmap(result);
                    else view.setImageDrawable(new BitmapDrawable(context.getResources(), result));
                });
            } catch (Exception e) {
                Log.w("Glide", "load failed: " + e);
            }
        };
        if (isRemote()) EXECUTOR.execute(work);
        else work.run();
    }

    /** Starts the load on a background thread; get() waits for it. */
    public FutureTarget<TranscodeType> into(int width, int height) {
        // Glide's get() throws when called on the main thread before the load is done; this task's
        // get() just blocks there.
        Task<TranscodeType> task = new Task<>(() -> {
            Bitmap source = decode();
            int w = width == Target.SIZE_ORIGINAL ? source.getWidth() : width;
            int h = height == Target.SIZE_ORIGINAL ? source.getHeight() : height;
            Bitmap result = transform(source, w, h);
            if (options == null && (result.getWidth() != w || result.getHeight() != h)) {
                result = Bitmap.createScaledBitmap(result, w, h, true);
            }
            @SuppressWarnings("unchecked")
            TranscodeType out = (TranscodeType) (asBitmap ? result : new BitmapDrawable(context.getResources(), result));
            return out;
        });
        EXECUTOR.execute(task);
        return task;
    }

    private static final class Task<R> extends FutureTask<R> implements FutureTarget<R> {
        Task(java.util.concurrent.Callable<R> callable) {
            super(callable);
        }
    }

    private boolean isRemote() {
        return stringModel != null && (stringModel.startsWith("http://") || stringModel.startsWith("https://"));
    }

    private Bitmap decode() throws IOException {
        if (bitmapModel != null) return bitmapModel;
        if (stringModel == null || stringModel.isEmpty()) throw new IOException("nothing to load");
        Bitmap bitmap;
        if (isRemote()) {
            HttpURLConnection conn = (HttpURLConnection) new URL(stringModel).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } else if (stringModel.startsWith("content://") || stringModel.startsWith("android.resource://")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(stringModel))) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } else {
            String path = stringModel.startsWith("file://") ? Uri.parse(stringModel).getPath() : stringModel;
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null) throw new IOException("cannot decode " + stringModel);
        return bitmap;
    }

    private Bitmap transform(Bitmap source, int w, int h) {
        Bitmap result = source;
        if (options != null) {
            for (BitmapTransformation t : options.getTransformations()) {
                result = t.transform(result, w, h);
            }
        }
        return result;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
