// Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager (AndroidX LocalBroadcastManager):
// broadcasts inside the process. sendBroadcast matches the intent against the registered filters and delivers
// it to the matching receivers on the main thread.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {
    private static final Object sLock = new Object();
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, List<IntentFilter>> mReceivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            mReceivers.computeIfAbsent(receiver, r -> new ArrayList<>()).add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.remove(receiver);
        }
    }

    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (mReceivers) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : mReceivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    // With resolve false only the intent's own type is matched, whereas AndroidX
                    // first resolves a missing type through the content resolver.
                    if (filter.match(mAppContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                        targets.add(entry.getKey());
                        // Stopping at the first matching filter gives a receiver registered twice
                        // one delivery, whereas AndroidX delivers once for each matching
                        // registration.
                        break;
                    }
                }
            }
        }
        if (targets.isEmpty()) return false;
        mHandler.post(() -> {
            for (BroadcastReceiver receiver : targets) {
                boolean registered;
                synchronized (mReceivers) {
                    registered = mReceivers.containsKey(receiver);
                }
                // A receiver unregistered after the send gets nothing.
                if (registered) receiver.onReceive(mAppContext, intent);
            }
        });
        return true;
    }
}
