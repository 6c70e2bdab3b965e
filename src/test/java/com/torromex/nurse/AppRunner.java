package com.torromex.nurse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import cn.com.torromex.http.OkHttp3Utils;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.mvp.model.LoginModel;
import com.torromex.nurse.mvp.model.ServerModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.NurseServer;

/**
 * Runs the app as a user starts it: the stand-in servers on 127.0.0.1, the app's settings pointed at
 * them, the launcher activity from the manifest, and each activity the app starts after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRunner {
    private static NurseServer server;
    /** The test class the running server was started for: each class starts from the seed. */
    private static Class<?> serverOwner;
    /** The activities started here: the app's tab fragments are single instances, so they leave these after each test. */
    private static final java.util.List<Activity> started = new java.util.ArrayList<>();

    /** The device: this app owns its uid, external storage is mounted, and it has an Android id. */
    @Before
    public void device() {
        // A server that another test class started is stopped, so each test class starts from the
        // seed while the tests within one class share its state.
        if (server != null && serverOwner != getClass()) {
            server.stop();
            server = null;
        }
        serverOwner = getClass();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(new java.io.File(app.getCacheDir(), "sdcard").getPath());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21d04b68");
    }

    /**
     * Synchronized so that callers share one running instance; it stays up until a different test
     * class runs device().
     */
    public static synchronized NurseServer server() throws Exception {
        if (server == null) {
            server = new NurseServer();
            server.start(0);
        }
        return server;
    }

    /** The app's own setting that sends the common-service calls to the stand-in server. */
    public static void useStandIns() throws Exception {
        SPUtil.put(OkHttp3Utils.COMMON_SERVER, server().baseUrl());
    }

    /**
     * Saves what a nurse's earlier session left (the first-run notice accepted, the hospital picked
     * from the common service's list, the login by phone and SMS code) through the app's own
     * models, then starts the app: the launcher routes to the home screen.
     */
    public static Activity signIn(String phone) throws Exception {
        useStandIns();
        SPUtil.put("IS_FIRST", false);
        // Takes the first hospital in the list; an empty list makes get(0) throw.
        HospitalResponse.Hospital hospital = new ServerModel().getHospital().blockingFirst().getBody().get(0);
        SPUtil.put("HOSPITAL", hospital);
        RetrofitUtils.changeDomain(hospital.getNurseServer().endsWith("/") ? hospital.getNurseServer() : hospital.getNurseServer() + "/");
        LoginModel login = new LoginModel();
        // The SMS request has to come first, so that the server holds a code for this phone to log
        // in with.
        login.doSendSms(phone, "").blockingFirst();
        LoginResponse response = login.doLogin(phone, server().lastSmsCode(phone)).blockingFirst();
        SPUtil.put("USER", response.getBody());
        SPUtil.put("TOKEN", response.getBody().getToken());
        launch();
        // Two seconds of looper time let the launcher's delayed routing run before the activity it
        // asked for is taken.
        idleFor(2000);
        return next();
    }

    /**
     * The transaction commits allowing state loss, so it can run after the activity has saved its
     * state.
     */
    @After
    public void releaseFragments() {
        for (Activity activity : started) {
            android.app.FragmentManager fm = activity.getFragmentManager();
            android.app.FragmentTransaction transaction = fm.beginTransaction();
            for (android.app.Fragment fragment : fm.getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }
        started.clear();
    }

    /** Starts the activity the manifest names as launcher. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Uses the first launcher match; a manifest with no launcher activity makes get(0) throw.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(main);
    }

    /** Starts the activity the app asked for last, or returns null when it asked for none. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // An implicit intent is resolved through the package manager; it must match an activity,
        // or info is null.
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The component must name an Activity class on the test classpath.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        started.add(activity);
        return activity;
    }

    /** Runs the main looper, letting background work finish, until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, because background threads need real time: each round
        // idles the looper and then sleeps 20 ms. It returns false on timeout and does not throw.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The newest showing dialog that holds the view (other prompts may be up as well), waited for. */
    public static Dialog dialogWith(int id) {
        // A one-element array lets the lambda keep the dialog it finds.
        Dialog[] found = new Dialog[1];
        BooleanSupplier shown = () -> {
            java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Searches newest first and stops at the first match.
            for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--) {
                if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                    found[0] = dialogs.get(i);
                }
            }
            return found[0] != null;
        };
        try {
            // It checks once before waiting, so a dialog that is already showing is returned
            // without idling. After a timeout or an interrupt the result is null.
            if (!shown.getAsBoolean()) {
                waitFor(shown);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return found[0];
    }

    /** Lets delayed work of the main looper run, as if the time had passed. */
    public static void idleFor(long millis) {
        // This advances the looper's clock, not real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Every view of this type in the tree under v, v first, in drawing order. */
    static <T extends View> java.util.List<T> all(View v, Class<T> type) {
        java.util.List<T> out = new java.util.ArrayList<>();
        // This is a depth-first, pre-order walk.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((android.view.ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The first text view under v whose text is this one, or null. */
    static android.widget.TextView textView(View v, String text) {
        // contentEquals compares text that may be styled; a null text throws.
        return all(v, android.widget.TextView.class).stream().filter(t -> text.contentEquals(t.getText())).findFirst().orElse(null);
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File shot(Activity activity, String name) throws Exception {
        return shot(activity.getWindow(), name);
    }

    /** Draws a window (an activity's or a dialog's) into target/screens/NAME.png. */
    public static File shot(Window window, String name) throws Exception {
        View root = window.getDecorView();
        // The size is fixed whatever the device configuration, so shots are always 720×1280.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; a shot with the same name overwrites the
        // earlier file.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
