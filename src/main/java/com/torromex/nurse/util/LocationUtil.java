/*
 * Gets one location fix through the platform LocationManager and reports it to a callback on the
 * main thread. All state is static, so only one request runs at a time: getLocation stops any
 * earlier one, stores the application context and callback, and checkPermissionsAndStart then
 * reports a missing permission or disabled providers, returns a recent cached fix, or registers a
 * listener on every enabled provider plus a 15 s timeout. The first fix or the timeout ends the
 * request through deliver or finishWithError, which call stop before notifying. A request that
 * reached onStart ends with onFinish followed by onGetAddress, onError or hasNoPermission.
 */
package com.torromex.nurse.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位工具（电子围栏）：用系统 LocationManager 取一次位置。
 * 最近 2 分钟内的已知位置直接使用，否则等待 GPS/网络定位的第一次结果，15 秒超时。
 */
public class LocationUtil {
    private static final long TIMEOUT_MS = 15 * 1000L;
    /**
     * Compared in nanoseconds in getLastKnown: 2 * 60 * 1000 ms * 1,000,000 = 120,000,000,000 ns.
     */
    private static final long MAX_AGE_MS = 2 * 60 * 1000L;

    /**
     * Main-looper handler, so the timeout runs on the same thread as the location updates
     * registered below and is never handled at the same time as one.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable instance, so removeCallbacks(TIMEOUT) cancels whichever timeout is
     * pending.
     */
    private static final Runnable TIMEOUT = () -> finishWithError("定位超时，请稍后重试");

    private static Context sContext;
    private static OnLocationCallback sCallback;
    /**
     * Non-null only while updates are registered; removeUpdates needs both it and sContext to
     * unregister.
     */
    private static LocationListener sListener;

    /**
     * 定位一次，结果通过 callback 返回（主线程）
     */
    public static void getLocation(Context context, OnLocationCallback callback) {
        stop();
        // The application context is stored so the static field does not hold on to the caller's
        // activity.
        sContext = context.getApplicationContext();
        sCallback = callback;
        checkPermissionsAndStart();
    }

    /**
     * 检查权限和定位开关后开始定位；用于授权后重新开始上一次 getLocation 的请求
     */
    public static void checkPermissionsAndStart() {
        // Reads the stored request instead of parameters so it can be called again after the user
        // grants permission; after stop or a finished request both fields are null and it returns
        // without doing anything.
        Context context = sContext;
        OnLocationCallback callback = sCallback;
        if (context == null || callback == null) {
            return;
        }
        if (!hasPermission(context)) {
            callback.hasNoPermission();
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        // Only the GPS and network providers are considered; a null manager is treated like both
        // being off.
        if (manager != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            }
        }
        if (providers.isEmpty()) {
            callback.onGpsDisabled();
            return;
        }
        // onStart is sent only after both checks pass, so the two early returns never produce
        // onFinish.
        callback.onStart();
        try {
            android.location.Location last = getLastKnown(manager, providers);
            if (last != null) {
                deliver(last);
                return;
            }
            // Clears any listener and timeout left from an earlier start of the same request
            // before registering new ones.
            removeUpdates();
            sListener = LocationUtil::deliver;
            for (String provider : providers) {
                // Every enabled provider reports to the same listener with no minimum time or
                // distance; the first fix wins, because deliver calls stop and any later call
                // finds sCallback null.
                manager.requestLocationUpdates(provider, 0L, 0f, sListener, Looper.getMainLooper());
            }
            HANDLER.removeCallbacks(TIMEOUT);
            HANDLER.postDelayed(TIMEOUT, TIMEOUT_MS);
        } catch (SecurityException e) {
            removeUpdates();
            callback.onFinish();
            callback.hasNoPermission();
        }
    }

    /**
     * 停止定位并丢弃回调
     */
    public static void stop() {
        // removeUpdates runs before sContext is cleared because it needs the context to reach
        // LocationManager.
        removeUpdates();
        sCallback = null;
        sContext = null;
    }

    /**
     * 打开本应用的系统设置页（手动授权）
     */
    public static void gotoAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    /**
     * 打开系统定位服务设置页
     */
    public static void gotoLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    private static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the general settings screen when the specific screen cannot be started
            // on the device.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static boolean hasPermission(Context context) {
        // Either fine or coarse location permission is enough to start.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 各定位源中最新且不超过 2 分钟的已知位置
     */
    private static android.location.Location getLastKnown(LocationManager manager, List<String> providers) {
        android.location.Location best = null;
        for (String provider : providers) {
            android.location.Location location = manager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            long nanos = location.getElapsedRealtimeNanos();
            // A fix whose elapsed-time stamp is 0 skips the age check; otherwise fixes older than
            // 2 minutes are dropped, e.g. one taken 150 s ago is skipped.
            if (nanos > 0 && SystemClock.elapsedRealtimeNanos() - nanos > MAX_AGE_MS * 1000000L) {
                continue;
            }
            // Among fresh fixes the one with the largest elapsed-realtime stamp, the newest, is
            // kept, whatever its provider.
            if (best == null || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos()) {
                best = location;
            }
        }
        return best;
    }

    private static void deliver(android.location.Location location) {
        // The callback is copied before stop() clears it, so onGetAddress may start a new request
        // without that request's callback being wiped afterwards.
        OnLocationCallback callback = sCallback;
        stop();
        if (callback != null) {
            callback.onFinish();
            callback.onGetAddress(new Location(location.getLatitude(), location.getLongitude()));
        }
    }

    private static void finishWithError(String msg) {
        OnLocationCallback callback = sCallback;
        stop();
        if (callback != null) {
            callback.onFinish();
            callback.onError(msg);
        }
    }

    private static void removeUpdates() {
        HANDLER.removeCallbacks(TIMEOUT);
        if (sListener != null && sContext != null) {
            LocationManager manager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(sListener);
            }
        }
        sListener = null;
    }

    /**
     * 经纬度（WGS-84）
     */
    public static class Location implements Serializable {
        private final double latitude;
        private final double longitude;

        public Location(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /**
     * 定位回调
     */
    public interface OnLocationCallback {
        /**
         * 开始定位（权限和定位开关都已满足）
         */
        void onStart();

        /**
         * 定位结束，先于 onGetAddress / onError 调用
         */
        void onFinish();

        /**
         * Receives the timeout message, after onFinish.
         */
        void onError(String msg);

        /**
         * Receives the fix's latitude and longitude, after onFinish.
         */
        void onGetAddress(Location location);

        /**
         * 没有定位权限
         */
        void hasNoPermission();

        /**
         * 定位服务（GPS/网络定位）未开启
         */
        void onGpsDisabled();
    }
}
