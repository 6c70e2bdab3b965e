// Stand-in for com.hjq.permissions.XXPermissions (served only through JitPack). Asks the platform: runtime
// permissions through Activity.requestPermissions (from a headless platform fragment that receives the
// answer), MANAGE_EXTERNAL_STORAGE through the system's all-files-access settings screen (Android 11+;
// READ/WRITE_EXTERNAL_STORAGE before that). Then reports onGranted(granted, all) and, when some were refused,
// onDenied(denied, never). Permissions already granted are reported at once, without asking.
package com.hjq.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.getActivity());
    }

    public XXPermissions permission(String... permissions) {
        for (String p : permissions) {
            if (!mPermissions.contains(p)) mPermissions.add(p);
        }
        return this;
    }

    /**
     * Checks nothing against the manifest; XXPermissions in a debuggable app throws when a
     * requested permission is not declared there.
     */
    public void request(OnPermissionCallback callback) {
        List<String> permissions = new ArrayList<>(mPermissions);
        Activity activity = findActivity(mContext);
        if (isGranted(mContext, permissions.toArray(new String[0])) || activity == null || activity.isFinishing()) {
            report(mContext, activity, permissions, callback);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.class.getName())
                .commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (!isGranted(context, p)) return false;
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return isExternalStorageManager()
                        || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            return isGranted(context, Permission.READ_EXTERNAL_STORAGE) && isGranted(context, WRITE_EXTERNAL_STORAGE);
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The platform's answer; false where it cannot tell (no external storage volume, e.g. under Robolectric). */
    private static boolean isExternalStorageManager() {
        try {
            return Environment.isExternalStorageManager();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isSpecial(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void report(Context context, Activity activity, List<String> permissions, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String p : permissions) {
            if (isGranted(context, p)) {
                granted.add(p);
            } else {
                denied.add(p);
                if (activity != null && !isSpecial(p) && !activity.shouldShowRequestPermissionRationale(p)) never = true;
            }
        }
        if (callback == null) return;
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) callback.onGranted(granted, false);
        callback.onDenied(denied, never);
    }

    /** Headless fragment that asks for the permissions and receives the answers. */
    public static final class PermissionFragment extends android.app.Fragment {
        private static final int REQUEST_RUNTIME = 0x4A1;
        private static final int REQUEST_MANAGE = 0x4A2;

        private List<String> mPermissions;
        private OnPermissionCallback mCallback;
        private boolean mStarted;

        public PermissionFragment() {
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mCallback == null) {
                // recreated by the system without its request: nothing to answer
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (mStarted) return;
            mStarted = true;
            List<String> runtime = new ArrayList<>();
            for (String p : mPermissions) {
                if (isSpecial(p)) continue;
                if (Permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                    runtime.add(Permission.READ_EXTERNAL_STORAGE);
                    runtime.add(WRITE_EXTERNAL_STORAGE);
                } else if (!isGranted(getActivity(), p)) {
                    runtime.add(p);
                }
            }
            if (runtime.isEmpty()) requestSpecial();
            else requestPermissions(runtime.toArray(new String[0]), REQUEST_RUNTIME);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_RUNTIME) requestSpecial();
        }

        private void requestSpecial() {
            Activity activity = getActivity();
            if (mPermissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)
                    && isSpecial(Permission.MANAGE_EXTERNAL_STORAGE)
                    && !isGranted(activity, Permission.MANAGE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                }
                try {
                    startActivityForResult(intent, REQUEST_MANAGE);
                    return;
                } catch (ActivityNotFoundException ignored) {
                    // no settings screen: reported as not granted
                }
            }
            finish();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_MANAGE) finish();
        }

        private void finish() {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            report(activity, activity, mPermissions, mCallback);
            mCallback = null;
        }
    }
}
