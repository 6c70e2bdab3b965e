/*
 * Runs a batch signing job as a foreground service, driven by action intents that the static
 * helpers at the bottom send. A start intent carries the user name, PIN and total count; once they
 * pass validation, the service posts the ongoing notification and hands the credentials to the
 * presenter, which reports back through the SignProgressListener callbacks. Each callback updates
 * the counters held in fields, refreshes the notification and sends a local broadcast that carries
 * those counters, so the fields must be set before a broadcast goes out. The static isSigning flag
 * stops a second start from launching another job while one runs, and completion, error or stop
 * clears it and ends the service.
 */
package com.torromex.nurse.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.torromex.util.LogUtils;

import com.torromex.nurse.mvp.presenter.BatchSignSPresenter;

/**
 * Implements the presenter's listener so that the instance passed in startSign receives every
 * progress, phase, completion and error callback.
 */
public class BatchSignService extends Service implements BatchSignSPresenter.SignProgressListener {

    /**
     * Shared by the ongoing and the final notification; both also use NOTIFICATION_ID, so each
     * notify replaces whatever was shown before.
     */
    private static final String CHANNEL_ID = "sign_service_channel";
    private static final String CHANNEL_NAME = "批量签署服务";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Matched in onStartCommand; the static helpers at the bottom set exactly these values.
     */
    private static final String ACTION_START_SIGN = "ACTION_START_SIGN";
    private static final String ACTION_PAUSE_SIGN = "ACTION_PAUSE_SIGN";
    private static final String ACTION_RESUME_SIGN = "ACTION_RESUME_SIGN";
    private static final String ACTION_STOP_SIGN = "ACTION_STOP_SIGN";

    private BatchSignSPresenter presenter;
    private String userName;
    private String pin;
    /**
     * Taken from the start intent and used as the denominator in the notification text and
     * broadcasts, rather than the total the presenter reports.
     */
    private int totalCount = 0;
    private int signedCount = 0;
    private int failedCount = 0;
    /**
     * Last phase reported by onProgress or onPhaseStart; every broadcast sends it as the phase
     * extra.
     */
    private int currentPhase = 0;
    /** 是否正在签名中 */
    public static boolean isSigning = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so all control goes through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and released in onDestroy.
        presenter = new BatchSignSPresenter();
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts the service after START_STICKY; no job is
        // resumed in that case.
        if (intent == null) {
            return START_STICKY;
        }

        String action = intent.getAction();
        if (ACTION_START_SIGN.equals(action)) {
            userName = intent.getStringExtra("user_name");
            pin = intent.getStringExtra("pin");
            // A missing extra gives 0, which the count check below rejects.
            totalCount = intent.getIntExtra("total_count", 0);

            // Input is checked before the job starts; a rejected request enters and leaves the
            // foreground at once, as startForegroundService requires.
            if (userName == null || userName.isEmpty() || pin == null || pin.isEmpty()) {
                sendProgressBroadcast("error", 0, 0, "用户名或PIN不能为空");
                startForeground(NOTIFICATION_ID, buildNotification("准备签署..."));
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }

            // A non-positive count, such as the default 0, ends the request the same way as
            // missing credentials.
            if (totalCount <= 0) {
                sendProgressBroadcast("error", 0, 0, "总数量必须大于0");
                startForeground(NOTIFICATION_ID, buildNotification("准备签署..."));
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }

            // While a job runs, a repeated start only overwrites the stored user name, PIN and
            // count above and starts nothing new.
            if (!isSigning) {
                startForeground(NOTIFICATION_ID, buildNotification("准备签署..."));
                startSign();
            }
        } else if (ACTION_PAUSE_SIGN.equals(action)) {
            // The presenter is set in onCreate, so this check passes for every intent after
            // creation.
            if (presenter != null) {
                presenter.pause();
                updateNotification("已暂停");
                sendProgressBroadcast("paused", signedCount, totalCount, "已暂停");
            }
        } else if (ACTION_RESUME_SIGN.equals(action)) {
            if (presenter != null) {
                presenter.resume();
                updateNotification("继续签署中...");
                sendProgressBroadcast("resumed", signedCount, totalCount, "继续签署");
            }
        } else if (ACTION_STOP_SIGN.equals(action)) {
            if (presenter != null) {
                presenter.cancel();
            }
            // Cleared here so that a later start intent is accepted.
            isSigning = false;
            // The stop action arrives through startService, as stopSign sends it.
            stopForeground(true);
            stopSelf();
        }

        // Pause, resume, stop, an unknown action and an accepted start all return START_STICKY.
        return START_STICKY;
    }

    private void startSign() {
        // Counters are reset so the first broadcast of a new job does not carry the previous job's
        // numbers.
        isSigning = true;
        signedCount = 0;
        failedCount = 0;
        presenter.startBatchSign(userName, pin, this);
    }

    @Override
    public void onProgress(int phase, int signed, int failed, int total, String message) {
        currentPhase = phase;
        signedCount = signed;
        failedCount = failed;
        // Progress counts both outcomes: signed 8 and failed 2 with totalCount 20 shows "批量签署中
        // 10/20".
        int current = signed + failed;
        updateNotification("批量签署中 " + current + "/" + totalCount);
        sendProgressBroadcast("progress", current, totalCount, String.format("已签署 %d 条，失败 %d 条", signed, failed));
    }

    @Override
    public void onPhaseStart(int phase) {
        currentPhase = phase;
        // Phase 1 is labelled P7 and every other phase P1; phase 2, for example, gives "P1开始".
        String phaseName = (phase == 1) ? "P7" : "P1";
        sendProgressBroadcast("phase_start", signedCount, totalCount, phaseName + "开始");
    }

    @Override
    public void onPhaseComplete(int phase) {
        LogUtils.info("onPhaseComplete:");
        String phaseName = (phase == 1) ? "P7" : "P1";
        sendProgressBroadcast("phase_complete", signedCount, totalCount, phaseName + "完成");
    }

    @Override
    public void onAllComplete(int signed, int failed) {
        LogUtils.info("onAllComplete:");
        signedCount = signed;
        failedCount = failed;
        isSigning = false;

        String message = String.format("批量签署完成！成功 %d 条，失败 %d 条", signed, failed);
        updateNotification(message);
        // current is set to totalCount so receivers see a full count, whatever signed plus failed
        // adds up to.
        sendProgressBroadcast("completed", totalCount, totalCount, message);

        // stopForeground(true) removes the ongoing notification, so the final one must be posted
        // after it; posted before, it would be removed along with it.
        stopForeground(true);
        stopSelf();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Built without setOngoing and with auto-cancel, this notification stays after the
            // service ends and clears when tapped.
            manager.notify(NOTIFICATION_ID, buildFinalNotification(message));
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Same ending as onAllComplete: flag cleared, foreground dropped, then a lasting
        // notification posted with the error text.
        isSigning = false;
        updateNotification("签署失败: " + errorMessage);
        sendProgressBroadcast("error", signedCount, totalCount, errorMessage);

        stopForeground(true);
        stopSelf();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, buildFinalNotification("签署失败:" + errorMessage));
        }
    }

    private Notification buildFinalNotification(String content) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT is the same slot buildNotification uses;
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.ic_menu_save)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    private void updateNotification(String message) {
        Notification notification = buildNotification(message);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * The signed, failed and phase extras come from fields rather than parameters, so callers
     * update those fields before calling.
     */
    private void sendProgressBroadcast(String status, int current, int total, String message) {
        Intent intent = new Intent("BATCH_SIGN_PROGRESS");
        intent.putExtra("status", status);
        intent.putExtra("current", current);
        intent.putExtra("total", total);
        intent.putExtra("signed", signedCount);
        intent.putExtra("failed", failedCount);
        intent.putExtra("phase", currentPhase);
        intent.putExtra("message", message);
        // Delivered only to receivers registered in this process for the BATCH_SIGN_PROGRESS
        // action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private Notification buildNotification(String message) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Ongoing and high priority with a full-screen intent, so the progress notification stays
        // up while the job runs.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setFullScreenIntent(pendingIntent, true)
                .setContentTitle(message)
                .setSmallIcon(android.R.drawable.ic_menu_save)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; earlier versions ignore CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("批量签署服务状态");
            channel.setShowBadge(false);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Entry point for callers: packs the credentials and count into a start intent handled by
     * onStartCommand.
     */
    public static void startSign(Context context, String userName, String pin, int totalCount) {
        Intent intent = new Intent(context, BatchSignService.class);
        intent.setAction(ACTION_START_SIGN);
        intent.putExtra("user_name", userName);
        intent.putExtra("pin", pin);
        intent.putExtra("total_count", totalCount);
        // From API 26 on, startForegroundService requires this service to call startForeground
        // shortly after; the validation failure paths call it and then stop the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Pause, resume and stop reach onStartCommand through plain startService and act on the
     * presenter and notification already in place.
     */
    public static void pauseSign(Context context) {
        Intent intent = new Intent(context, BatchSignService.class);
        intent.setAction(ACTION_PAUSE_SIGN);
        context.startService(intent);
    }

    public static void resumeSign(Context context) {
        Intent intent = new Intent(context, BatchSignService.class);
        intent.setAction(ACTION_RESUME_SIGN);
        context.startService(intent);
    }

    public static void stopSign(Context context) {
        Intent intent = new Intent(context, BatchSignService.class);
        intent.setAction(ACTION_STOP_SIGN);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its own resources when the service ends, whether the job
        // finished, failed or was stopped.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
