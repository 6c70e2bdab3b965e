/*
 * Robolectric tests that drive the nurse app's account flows from the screen: the first-run notice
 * and agreements, picking or adding a hospital server, SMS login with and without a slide puzzle,
 * activation, WeChat binding, face and fingerprint login, real-name checks, logging out, deleting
 * the account and changing the avatar. Most tests reach the login screen through loginScreen,
 * loginAt and pickHospital in that order, or start already logged in through signIn. Shared state
 * lives in SPUtil's saved values, the NurseServer's private lists, which the tests read and change
 * through reflection, and static results set on the face SDK classes. Tests that change the
 * server's records or those static results put them back in a finally block, so later tests start
 * from the same data.
 */
package com.torromex.nurse;

import static com.torromex.nurse.SettingsTest.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.mvp.ui.activity.ActivateActivity;
import com.torromex.nurse.mvp.ui.activity.LoginActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.activity.ProtocolActivity;
import com.torromex.nurse.mvp.ui.activity.ServerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers such as launch, next, idleFor, waitFor, dialogWith, textView, shot and signIn come from
 * AppRunner. The tests here use them only through clicks, waits and assertions on what the app
 * saved or queued.
 */
public class AccountTest extends AppRunner {

    // ---------------------------------------------------------------- helpers

    /** The app started with nothing saved: the login screen with the first-run notice. */
    private static LoginActivity loginScreen() throws Exception {
        // The app gets 2000 ms of idle time to start before next() is asked for the screen it
        // opened. The cast fails with ClassCastException if that screen is not LoginActivity.
        useStandIns();
        launch();
        idleFor(2000);
        return (LoginActivity) next();
    }

    private static void click(Dialog dialog, int id) {
        // The 100 ms idle after the click lets the click's handlers run before the caller checks
        // toasts, saved values or the dialog's state.
        dialog.findViewById(id).performClick();
        idleFor(100);
    }

    /** The first-run notice accepted, the hospital picked from the server list. */
    private static LoginActivity loginAt(String hospitalName) throws Exception {
        LoginActivity login = loginScreen();
        // The first-run notice is confirmed first, so the hospital row on the login screen acts
        // normally.
        click(dialogWith(R.id.dialog_tv_comfirm), R.id.dialog_tv_comfirm);
        pickHospital(login, hospitalName);
        return login;
    }

    private static void pickHospital(LoginActivity login, String name) throws Exception {
        // This needs the login screen in front with the notice already accepted. The server list
        // opens as a new activity, and the login screen is brought back by hand once that list
        // finishes.
        login.findViewById(R.id.login_tv_hospital).performClick();
        ServerActivity servers = (ServerActivity) next();
        ViewGroup list = servers.findViewById(R.id.server_recycle);
        // The list may fill after the screen opens, so the row is waited for. If it never appears,
        // the assertion fails the test. The row is looked up again for the click because the
        // lambda's result is only a boolean.
        assertTrue(waitFor(() -> row(list, name) != null));
        row(list, name).performClick();
        assertTrue(servers.isFinishing());
        // Pausing and resuming login by hand lets its resume handling see the hospital just
        // picked, as it would when the list closes on a device.
        resume(login);
        pause();
    }

    /** The row of a list whose text is the given one. */
    private static View row(ViewGroup list, String text) {
        // Only direct children of the list are checked. The first child for which textView finds
        // the text is returned. When no child matches, the result is null, which pickHospital
        // waits past and the removal test asserts.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textView(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The screen comes back to the front after the one it opened has closed. */
    private static void resume(Activity activity) {
        android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        // Pause comes before resume, so the activity makes a real paused-to-resumed step rather
        // than getting a second resume.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idleFor(100);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // The text is null when no toast has been shown, which is why several waits check for null
        // before comparing.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Class<?> nextStarted() {
        // This only peeks at the queue of started activities and consumes nothing. It returns null
        // when the queue is empty, when the intent names no component, or when the class name
        // cannot be loaded.
        android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i == null || i.getComponent() == null ? null : classOf(i.getComponent().getClassName());
    }

    /** Starts the activity of this class that the app asked for (the ended session's late 401 may ask for the login bridge too). */
    private static Activity nextOf(Class<?> cls) throws Exception {
        // Queued starts of other classes are thrown away until the wanted class is at the head or
        // the queue is empty. If the class was never asked for, the queue empties and next()
        // returns whatever it gives for an empty queue.
        while (nextStarted() != null && nextStarted() != cls) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next();
    }

    private static Class<?> classOf(String name) {
        try {
            // A name that is not on the test classpath yields null rather than an exception, so
            // nextStarted treats it as no match.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Asks for an SMS code on the login screen and waits for the server to send it. */
    private static String sendCode(LoginActivity login, String phone) throws Exception {
        type(login, R.id.login_et_phone, phone);
        standin.server.NurseServer server = server();
        // The last code is recorded before the click, so a code left from an earlier request for
        // the same phone is not taken as the new one. The wait needs a non-null code that differs
        // from it.
        String before = server.lastSmsCode(phone);
        login.findViewById(R.id.login_tv_code).performClick();
        assertTrue(waitFor(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before)));
        return server().lastSmsCode(phone);
    }

    // ---------------------------------------------------------------- jobs

    /** The first-run notice, its agreement links, and the agreements read from the common service. */
    @Test
    public void firstRunNoticeAndAgreements() throws Exception {
        LoginActivity login = loginScreen();
        Dialog notice = dialogWith(R.id.dialog_tv_content);
        assertTrue(notice.isShowing());
        // until the notice is accepted, every action brings it back
        click(notice, R.id.dialog_tv_cancel);
        login.findViewById(R.id.login_tv_submit).performClick();
        notice = dialogWith(R.id.dialog_tv_content);
        assertTrue(notice.isShowing());
        shot(notice.getWindow(), "account_first_run");

        // a link in the notice opens the agreement, read from the common service before a hospital is picked
        TextView content = notice.findViewById(R.id.dialog_tv_content);
        android.text.Spanned text = (android.text.Spanned) content.getText();
        // The link is found by its title text. The clickable span covering the title's first
        // character, [at, at + 1), is taken, and the first one is clicked as a tap on that link
        // would be.
        int at = text.toString().indexOf("《第三方SDK及cookie说明》");
        text.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(content);
        ProtocolActivity protocol = (ProtocolActivity) next();
        WebView web = protocol.findViewById(R.id.proto_web);
        // The agreement text loads asynchronously. The test waits for the WebView's
        // loadDataWithBaseURL call and then requires that the data is not empty.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.length() > 0);

        // notice still refers to the dialog that reappeared after submit, and confirming it saves
        // IS_FIRST as false.
        click(notice, R.id.dialog_tv_comfirm);
        assertEquals(false, SPUtil.get("IS_FIRST", Boolean.class));
        login.findViewById(R.id.login_tv_submit).performClick();
        // The agreement checkbox login_check_proto is not ticked here, unlike in the login tests,
        // so submit stops at this toast.
        assertEquals("请阅读并同意相关协议", toast());
    }

    /** The hospital list from the config call; a custom address added, picked, and removed. */
    @Test
    public void pickHospitalServer() throws Exception {
        LoginActivity login = loginAt("Standin First People's Hospital");
        assertEquals("Standin First People's Hospital", ((TextView) login.findViewById(R.id.login_tv_hospital)).getText().toString());

        pause();
        login.findViewById(R.id.login_tv_hospital).performClick();
        ServerActivity servers = (ServerActivity) next();
        // inner_server is clicked both before adding and before removing. After it, the same
        // server_recycle list holds the custom entries.
        servers.findViewById(R.id.inner_server).performClick();
        servers.findViewById(R.id.server_root_add).performClick();
        Dialog add = dialogWith(R.id.server_add_et_domain);
        ((TextView) add.findViewById(R.id.server_add_et_domain)).setText("ftp://x");
        ((TextView) add.findViewById(R.id.server_add_et_name)).setText("Ward server");
        shot(add.getWindow(), "account_server_add");
        click(add, R.id.dialog_tv_comfirm);
        // An address that starts with neither http nor https is refused with a toast and the
        // dialog stays open, so its domain field is filled again below.
        assertEquals("格式不正确,请以http或https开始", toast());
        ((TextView) add.findViewById(R.id.server_add_et_domain)).setText(server().baseUrl());
        click(add, R.id.dialog_tv_comfirm);
        ViewGroup list = servers.findViewById(R.id.server_recycle);
        shot(servers, "account_servers");
        row(list, "Ward server").performClick();
        resume(login);
        assertEquals("Ward server", ((TextView) login.findViewById(R.id.login_tv_hospital)).getText().toString());

        // removing the chosen custom server clears the choice
        pause();
        login.findViewById(R.id.login_tv_hospital).performClick();
        servers = (ServerActivity) next();
        servers.findViewById(R.id.inner_server).performClick();
        ViewGroup local = servers.findViewById(R.id.server_recycle);
        // Each row has its own delete icon, and the removal waits for a confirm dialog.
        row(local, "Ward server").findViewById(R.id.adapter_img_delete).performClick();
        Dialog remove = dialogWith(R.id.dialog_tv_comfirm);
        click(remove, R.id.dialog_tv_comfirm);
        // Three results of one removal are checked: the row is gone, the saved HOSPITAL choice is
        // cleared because it was the removed entry, and LOCALSERVER no longer lists the name.
        assertNull(row(local, "Ward server"));
        assertNull(SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class));
        List<HospitalResponse.Hospital> saved = SPUtil.getList("LOCALSERVER", HospitalResponse.Hospital.class);
        assertTrue(saved.stream().noneMatch(h -> "Ward server".equals(h.getName())));
    }

    /** Phone and SMS code log in to the home screen; an empty phone and a wrong code are refused. */
    @Test
    public void smsLogin() throws Exception {
        LoginActivity login = loginAt("Standin First People's Hospital");
        // With the phone field still empty, the code button only shows a toast and sends nothing.
        login.findViewById(R.id.login_tv_code).performClick();
        assertEquals("请输入手机号", toast());

        String code = sendCode(login, "13800000002");
        ((CheckBox) login.findViewById(R.id.login_check_proto)).setChecked(true);
        // The wrong code is whichever of "000000" and "111111" differs from the real one. For
        // example, a real code of "000000" makes the test type "111111", so the refusal cannot
        // depend on luck.
        type(login, R.id.login_et_code, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_tv_submit).performClick();
        assertTrue(waitFor(() -> "验证码错误".equals(toast())));

        type(login, R.id.login_et_code, code);
        shot(login, "account_login");
        login.findViewById(R.id.login_tv_submit).performClick();
        // Success is seen as MainActivity being queued to start. The saved USER's cellphone then
        // shows the login response was stored.
        assertTrue(waitFor(() -> nextStarted() == MainActivity.class));
        assertEquals("13800000002", SPUtil.get("USER", com.torromex.nurse.entity.User.class).getCellphone());
    }

    /** The not-yet-activated nurse activates the account, then logs in. */
    @Test
    public void activateAccount() throws Exception {
        LoginActivity login = loginAt("Standin First People's Hospital");
        pause();
        login.findViewById(R.id.login_tv_activate).performClick();
        ActivateActivity activate = (ActivateActivity) next();
        type(activate, R.id.activate_et_phone, "13800000004");
        type(activate, R.id.activate_et_no, "N1004");
        type(activate, R.id.activate_et_card, "044567");
        shot(activate, "account_activate");
        activate.findViewById(R.id.activate_tv_submit).performClick();
        // On success, activation finishes ActivateActivity and shows the activate_success string
        // as a toast.
        assertTrue(waitFor(activate::isFinishing));
        assertEquals(activate.getString(R.string.activate_success), toast());
        // The login screen is resumed and paused again before the code request, as pickHospital
        // leaves it.
        resume(login);
        pause();

        String code = sendCode(login, "13800000004");
        ((CheckBox) login.findViewById(R.id.login_check_proto)).setChecked(true);
        type(login, R.id.login_et_code, code);
        login.findViewById(R.id.login_tv_submit).performClick();
        assertTrue(waitFor(() -> nextStarted() == MainActivity.class));
    }

    /** Login at the hospital with the slide captcha: the puzzle is solved before the SMS code is sent. */
    @Test
    public void smsLoginWithSlideCaptcha() throws Exception {
        LoginActivity login = loginAt("Standin Second Hospital (new standard)");
        type(login, R.id.login_et_phone, "13800000003");
        standin.server.NurseServer server = server();
        String before = server.lastSmsCode("13800000003");
        // For this hospital, the code button opens the puzzle dialog rather than sending a code
        // directly.
        login.findViewById(R.id.login_tv_code).performClick();
        Dialog puzzle = dialogWith(R.id.drag_sb);
        android.widget.SeekBar bar = puzzle.findViewById(R.id.drag_sb);
        // The cover image is read only once the bar is enabled, after which the puzzle is ready to
        // be dragged.
        assertTrue(waitFor(bar::isEnabled));
        shot(puzzle.getWindow(), "account_captcha");
        android.graphics.Bitmap cover = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) puzzle.findViewById(R.id.drag_iv_cover)).getDrawable()).getBitmap();
        // The hole's pixel column is used as the bar's progress value. This means the image's
        // columns and the bar's range are on the same scale.
        int hole = holeColumn(cover);
        slide(bar, hole);
        // the check goes to the server; the dialog shows its success for half a second before answering
        assertTrue(waitFor(() -> {
            // Idling inside the waited condition lets the looper run the dialog's delayed steps
            // and the server check between polls.
            idleFor(100);
            return server.lastSmsCode("13800000003") != null && !server.lastSmsCode("13800000003").equals(before);
        }));
        assertTrue(waitFor(() -> !puzzle.isShowing()));

        ((CheckBox) login.findViewById(R.id.login_check_proto)).setChecked(true);
        type(login, R.id.login_et_code, server.lastSmsCode("13800000003"));
        login.findViewById(R.id.login_tv_submit).performClick();
        assertTrue(waitFor(() -> nextStarted() == MainActivity.class));
    }

    /** The first column of the cover image where the puzzle's hole (colour 0x202020) shows. */
    private static int holeColumn(android.graphics.Bitmap cover) {
        // The scan goes column by column from the left, so the first match is the leftmost column
        // containing any pixel of the hole colour. Alpha is masked off before comparing.
        for (int x = 0; x < cover.getWidth(); x++) {
            for (int y = 0; y < cover.getHeight(); y++) {
                if ((cover.getPixel(x, y) & 0xFFFFFF) == 0x202020) {
                    return x;
                }
            }
        }
        // An image with no pixel of that colour fails the test rather than sliding to a wrong
        // place.
        throw new AssertionError("no hole in the captcha image");
    }

    /** A finger drags the slider to the given position of the SeekBar's range. */
    private static void slide(android.widget.SeekBar bar, int to) {
        // The touch runs along the bar's vertical middle. The track is the width minus both
        // paddings, and the end point is the track share for to out of max. For example, width
        // 1000, paddings 50 and 50, max 300 and to 120 give 50 + 900 × 120 / 300 = 410.
        float y = bar.getHeight() / 2f;
        float start = bar.getPaddingLeft();
        float end = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) to / bar.getMax();
        // All three events share one down time and are 100 ms apart. The down press is at the
        // track's start, the move goes to the target, and the up ends the drag at the same point.
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, start, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, end, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, end, y, 0));
    }

    // ---------------------------------------------------------------- server state (test set-up)

    @SuppressWarnings("unchecked")
    private static <T> T serverField(String name) throws Exception {
        // The field is read from the live server instance, so lists and JSON objects returned here
        // are the server's own and changes to them take effect at once. A wrong T shows up as a
        // ClassCastException where the caller uses the value.
        java.lang.reflect.Field f = standin.server.NurseServer.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(server());
    }

    private static com.google.gson.JsonObject serverUser(String phone) throws Exception {
        List<com.google.gson.JsonObject> users = serverField("users");
        // get() throws NoSuchElementException when no user has this phone. Every user object must
        // carry a cellphone property.
        return users.stream().filter(u -> phone.equals(u.get("cellphone").getAsString())).findFirst().get();
    }

    /** The hospital's settings switch WeChat login on (ThreeLogin: Weixin); returns the entry to take off again. */
    private static com.google.gson.JsonObject enableWeChat(String hospitalId) throws Exception {
        List<com.google.gson.JsonObject> hospitals = serverField("hospitals");
        com.google.gson.JsonObject entry = new com.google.gson.JsonObject();
        entry.addProperty("key", "ThreeLogin");
        com.google.gson.JsonArray value = new com.google.gson.JsonArray();
        value.add("Weixin");
        entry.add("value", value);
        // The entry is added to the hospital's uiConfig array, and the same object is returned, so
        // disableWeChat can remove it in the finally block.
        hospitals.stream().filter(h -> hospitalId.equals(h.get("id").getAsString())).findFirst().get()
                .getAsJsonArray("uiConfig").add(entry);
        return entry;
    }

    private static void disableWeChat(String hospitalId, com.google.gson.JsonObject entry) throws Exception {
        List<com.google.gson.JsonObject> hospitals = serverField("hospitals");
        hospitals.stream().filter(h -> hospitalId.equals(h.get("id").getAsString())).findFirst().get()
                .getAsJsonArray("uiConfig").remove(entry);
    }

    /** WeChat is installed on the device (a launcher activity in package com.tencent.mm). */
    private static void installWeChat() {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        android.content.ComponentName wechat = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // Both the activity and a MAIN/LAUNCHER filter are registered, so a package-manager query
        // for com.tencent.mm finds a launchable activity.
        shadowOf(pm).addActivityIfNotPresent(wechat);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        filter.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(wechat, filter);
    }

    /**
     * What a nurse's earlier "password-free login" set-up left: the nonce the server handed this device
     * (asked through the app's own model) saved as the app saves it, the PIN kept for the face or
     * fingerprint, and the server's record that the shortcut is on (type "2" face, "1" fingerprint).
     */
    private static void quickLoginSetUp(String phone, String pinKey, String type) throws Exception {
        // The nonce comes from the server through the app's FaceModel, blocking until the first
        // response.
        com.torromex.nurse.http.response.StringResponse response = new com.torromex.nurse.mvp.model.FaceModel().getNonce().blockingFirst();
        assertTrue(response.isSuccess());
        com.torromex.nurse.entity.BiometricNonce nonce = new com.torromex.nurse.entity.BiometricNonce();
        nonce.setNonce(response.getBody());
        nonce.setPhone(phone);
        // A hospital must already be saved, as after signIn, or getName is called on null.
        nonce.setHospital(SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class).getName());
        SPUtil.put(com.torromex.nurse.entity.Config.getFreeNonce(), nonce);
        SPUtil.put(pinKey, "123456");
        // The private settings method is called with the server's user object. The JSON it returns
        // is changed in place, so its new loginConfigs, holding only the given type with the
        // current time, is what the server reports.
        java.lang.reflect.Method settings = standin.server.NurseServer.class.getDeclaredMethod("settings", com.google.gson.JsonObject.class);
        settings.setAccessible(true);
        com.google.gson.JsonObject st = (com.google.gson.JsonObject) settings.invoke(server(), serverUser(phone));
        com.google.gson.JsonObject configs = new com.google.gson.JsonObject();
        configs.addProperty(type, System.currentTimeMillis());
        st.add("loginConfigs", configs);
    }

    /** The MINE tab of the home screen. */
    private static void openMine(Activity main) {
        // The tab's fragment is one instance for the whole process. On a device the home screen of an
        // earlier session is destroyed and lets it go; here that screen is only finished, so it is let go by hand.
        com.torromex.nurse.mvp.ui.fragment.MineFragment mine = com.torromex.nurse.mvp.ui.fragment.MineFragment.getInstance();
        androidx.fragment.app.FragmentActivity old = mine.isAdded() ? mine.getActivity() : null;
        if (old != null && old != main) {
            // The fragment is removed only when it is attached to a different activity. The
            // AllowingStateLoss commit is used because that activity is already finished.
            old.getSupportFragmentManager().beginTransaction().remove(mine).commitNowAllowingStateLoss();
        }
        ((MainActivity) main).mNavigationView.setSelectedItemId(R.id.main_own);
        idleFor(200);
    }

    /** WeChat login, the WeChat app's answer to WXEntryActivity, then binding the phone with a face check. */
    @Test
    public void weChatLoginBindsPhoneWithFaceCheck() throws Exception {
        com.google.gson.JsonObject wx = enableWeChat("H001");
        // The try block ensures the WeChat setting is taken off the hospital even if an assertion
        // fails.
        try {
            installWeChat();
            LoginActivity login = loginAt("Standin First People's Hospital");
            ((CheckBox) login.findViewById(R.id.login_check_proto)).setChecked(true);
            login.findViewById(R.id.login_img_wx).performClick();
            // This call consumes the request to WeChat, and its package and scope are checked.
            android.content.Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
            assertEquals("snsapi_userinfo", toWeChat.getStringExtra("scope"));

            // WeChat answers the app's callback activity with the authorisation code
            com.tencent.mm.opensdk.modelmsg.SendAuth.Resp answer = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
            answer.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
            answer.code = "wx-auth-7781";
            // The answer echoes the state value of the request, which the app can compare with the
            // one it sent.
            answer.state = toWeChat.getStringExtra("state");
            android.os.Bundle extras = new android.os.Bundle();
            answer.toBundle(extras);
            android.content.Intent callback = new android.content.Intent().setClassName(RuntimeEnvironment.getApplication(),
                    RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity").putExtras(extras);
            // setup() runs the callback activity through its start-up. It is expected to finish at
            // once and open the binding screen that next() returns.
            Activity entry = org.robolectric.Robolectric.buildActivity(
                    com.torromex.nurse.wxapi.WXEntryActivity.class, callback).setup().get();
            assertTrue(entry.isFinishing());
            Activity bind = next();
            assertEquals(com.torromex.nurse.mvp.ui.activity.ThirdLoginActivity.class, bind.getClass());

            ((CheckBox) bind.findViewById(R.id.third_login_check_proto)).setChecked(true);
            bind.findViewById(R.id.third_login_tv_bind).performClick();
            // An empty phone is refused by a toast before any face check starts.
            assertEquals("手机号码不能为空", toast());
            type(bind, R.id.third_login_et_phone, "13800000002");
            shot(bind, "account_third_login");
            // the face check fails first, then passes
            com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk.setFaceResult(
                    new com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult(false, "10", "20",
                            new com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError("WBFaceErrorDomainCompareServer", "比对失败")));
            bind.findViewById(R.id.third_login_tv_bind).performClick();
            assertTrue(waitFor(() -> toast() != null && toast().startsWith("对比失败")));
            com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk.setFaceResult(
                    new com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult(true, "99", "95", null));
            bind.findViewById(R.id.third_login_tv_bind).performClick();
            assertTrue(waitFor(() -> nextStarted() == MainActivity.class));
            assertEquals("13800000002", SPUtil.get("USER", com.torromex.nurse.entity.User.class).getCellphone());
        } finally {
            disableWeChat("H001", wx);
            com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk.setFaceResult(null);
        }
    }

    /** With face login set up and the session ended, the app starts on face login; a face that does not match is refused. */
    @Test
    public void faceLogin() throws Exception {
        // TOKEN is removed after the set-up so the relaunch has no session, while the saved nonce
        // and PIN remain.
        signIn("13800000002");
        quickLoginSetUp("13800000002", com.torromex.nurse.entity.Config.getFacePin(), "2");
        SPUtil.remove("TOKEN");
        com.huawei.facerecognition.FaceManager.setDevice(true, true, false);
        // FaceHelper is initialised after setDevice, and again in the finally block after the
        // reset, so it works with the device state set just before.
        com.torromex.nurse.face.FaceHelper.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            launch();
            idleFor(2000);
            // nextOf skips any other screens the ended session queued, such as the login bridge.
            Activity face = nextOf(com.torromex.nurse.mvp.ui.activity.FaceLoginActivity.class);
            assertEquals(com.torromex.nurse.mvp.ui.activity.FaceLoginActivity.class, face.getClass());
            shot(face, "account_face_login");
            View button = textView(face.getWindow().getDecorView(), "点击进行面容登录");
            com.huawei.facerecognition.FaceManager.setFaceMatches(false);
            button.performClick();
            // The first press with a non-matching face must end in a failure toast. The second
            // press, after setFaceMatches(true), reaches the home screen and saves a new TOKEN.
            assertTrue(waitFor(() -> toast() != null && toast().startsWith("人脸失败")));
            com.huawei.facerecognition.FaceManager.setFaceMatches(true);
            button.performClick();
            assertTrue(waitFor(() -> nextStarted() == MainActivity.class));
            assertNotNull(SPUtil.get("TOKEN", String.class));
        } finally {
            com.huawei.facerecognition.FaceManager.setDevice(false, false, false);
            com.torromex.nurse.face.FaceHelper.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }

    /** With fingerprint login set up, the app starts on fingerprint login and the finger logs in. */
    @Test
    public void fingerprintLogin() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowFingerprintManager fingerprints =
                org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        // The fingerprint hardware, one enrolled finger and a secure keyguard are set before
        // signIn and the relaunch, so the app finds them when it chooses its start screen.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        signIn("13800000003");
        quickLoginSetUp("13800000003", com.torromex.nurse.entity.Config.getFingerPin(), "1");
        SPUtil.remove("TOKEN");
        launch();
        idleFor(2000);
        Activity finger = nextOf(com.torromex.nurse.mvp.ui.activity.FingerLoginActivity.class);
        assertEquals(com.torromex.nurse.mvp.ui.activity.FingerLoginActivity.class, finger.getClass());
        shot(finger, "account_finger_login");
        textView(finger.getWindow().getDecorView(), "点击进行指纹登录").performClick();
        // The idle lets the click start the fingerprint authentication, so the success that
        // follows is reported to it.
        idleFor(100);
        fingerprints.authenticationSucceeds();
        assertTrue(waitFor(() -> nextStarted() == MainActivity.class));
    }

    /** A nurse not yet real-name verified verifies by face from the MINE tab. */
    @Test
    public void realNameByFace() throws Exception {
        // Both permissions are granted at the start so the real-name flow does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = signIn("13800000002");
        openMine(main);
        TextView status = main.findViewById(R.id.mine_tv_status);
        assertEquals("未实名", status.getText().toString());
        status.performClick();
        Activity realName = next();
        assertEquals(com.torromex.nurse.mvp.ui.activity.RealNameActivity.class, realName.getClass());
        shot(realName, "account_real_name");
        com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk.setFaceResult(
                new com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult(true, "99", "95", null));
        try {
            realName.findViewById(R.id.real_name_tv_comfirm).performClick();
            // Success is seen when real_name_succ_root becomes visible and the server's user has
            // liveResult 1. The finally block clears the face result and sets liveResult back to
            // 0.
            assertTrue(waitFor(() -> realName.findViewById(R.id.real_name_succ_root).getVisibility() == View.VISIBLE));
            assertEquals(1, serverUser("13800000002").get("liveResult").getAsInt());
        } finally {
            com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk.setFaceResult(null);
            serverUser("13800000002").addProperty("liveResult", 0);
        }
    }

    /** Log out from the MINE tab: the session ends on the server and the login screen opens. */
    @Test
    public void logOut() throws Exception {
        Activity main = signIn("13800000001");
        // The token is kept before logging out so the test can check that the server dropped that
        // session.
        String token = SPUtil.get("TOKEN", String.class);
        openMine(main);
        main.findViewById(R.id.mine_btn_exit).performClick();
        click(dialogWith(R.id.dialog_tv_comfirm), R.id.dialog_tv_comfirm);
        // The home screen finishes and TOKEN is cleared at once. The login bridge then starts and
        // leads on to LoginActivity.
        assertTrue(main.isFinishing());
        assertNull(SPUtil.get("TOKEN", String.class));
        Activity bridge = next();
        assertEquals(com.torromex.nurse.mvp.ui.activity.LoginBridgeActivity.class, bridge.getClass());
        assertEquals(LoginActivity.class, next().getClass());
        java.util.Map<String, ?> sessions = serverField("sessions");
        // sessions is the server's live map, so waiting on it sees the end-of-session request as
        // soon as the server handles it.
        assertTrue(waitFor(() -> !sessions.containsKey(token)));
    }

    /** Delete the account from account security: the server refuses it afterwards, the app returns to login. */
    @Test
    public void deleteAccount() throws Exception {
        Activity main = signIn("13800000003");
        try {
            openMine(main);
            main.findViewById(R.id.mine_opera_account_security).performClick();
            Activity security = next();
            security.findViewById(R.id.security_opera_destroy_user).performClick();
            click(dialogWith(R.id.dialog_tv_comfirm), R.id.dialog_tv_comfirm);
            // After confirming, the app clears USER and queues the login screen. The server's user
            // is marked destroyed, and the finally block removes that mark.
            assertTrue(waitFor(() -> nextStarted() == LoginActivity.class));
            assertNull(SPUtil.get("USER", com.torromex.nurse.entity.User.class));
            assertTrue(serverUser("13800000003").get("destroyed").getAsBoolean());
        } finally {
            serverUser("13800000003").remove("destroyed");
        }
    }

    /** From the MINE tab: the agreements of the picked hospital. */
    @Test
    public void agreementsFromMine() throws Exception {
        Activity main = signIn("13800000001");
        openMine(main);
        main.findViewById(R.id.mine_opera_proto).performClick();
        Activity manager = next();
        assertEquals(com.torromex.nurse.mvp.ui.activity.ProtoManagerActivity.class, manager.getClass());
        shot(manager, "account_proto_manager");
        // proto_manager_1 opens ProtocolActivity, and the test waits until its WebView has been
        // given data.
        manager.findViewById(R.id.proto_manager_1).performClick();
        ProtocolActivity protocol = (ProtocolActivity) next();
        WebView web = protocol.findViewById(R.id.proto_web);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        shot(protocol, "account_protocol");
    }

    /** A hospital saved without a nurse server of its own shows the common agreement. */
    @Test
    public void agreementOfHospitalWithoutNurseServerIsTheCommonOne() throws Exception {
        Activity main = signIn("13800000001");
        HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
        // An empty nurseServer saved in HOSPITAL makes this hospital look as if it has no nurse
        // server of its own.
        hospital.setNurseServer("");
        SPUtil.put("HOSPITAL", hospital);
        openMine(main);
        main.findViewById(R.id.mine_opera_proto).performClick();
        // The log is cleared just before the click, so only the requests for this agreement are
        // searched for the two paths.
        ShadowLog.clear();
        next().findViewById(R.id.proto_manager_1).performClick();
        WebView web = ((ProtocolActivity) next()).findViewById(R.id.proto_web);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("api/common/fetchProtocol")));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("inform/fetchProtocol")));
    }

    /** Change the avatar with the camera or from the album; the picture reaches the server and the saved user. */
    @Test
    public void changeAvatarWithCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // A 64 × 64 picture of one colour is written as a PNG to the cache, and its path is passed
        // to CameraActivity before the camera opens.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF448CF2);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        cn.com.torromex.camera2.activity.CameraActivity.setStandInSource(photo.getPath());
        try {
            Activity main = signIn("13800000001");
            openMine(main);
            main.findViewById(R.id.mine_img_header).performClick();
            click(dialogWith(R.id.takephoto), R.id.takephoto);
            Activity camera = next();
            textView(camera.getWindow().getDecorView(), "拍照").performClick();
            com.google.gson.JsonObject nurse = serverUser("13800000001");
            // The upload is checked on both sides: the server's user gains an avatar, and the
            // saved USER gets one too.
            assertTrue(waitFor(() -> nurse.has("avatar")));
            assertTrue(waitFor(() -> SPUtil.get("USER", com.torromex.nurse.entity.User.class).getAvatar() != null));

            // from the album: a cancelled pick changes nothing, a picked picture is uploaded
            String fromCamera = nurse.get("avatar").getAsString();
            pause();
            main.findViewById(R.id.mine_img_header).performClick();
            click(dialogWith(R.id.album), R.id.album);
            // The album choice starts an ACTION_OPEN_DOCUMENT picker for a result. A cancelled
            // result only shows a toast.
            android.content.Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
            shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
            assertEquals("用户取消", toast());
            pause();
            main.findViewById(R.id.mine_img_header).performClick();
            click(dialogWith(R.id.album), R.id.album);
            pick = shadowOf(main).getNextStartedActivityForResult().intent;
            java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
            // The same bitmap is recoloured and saved to a second file, so the uploaded picture
            // differs from the camera one.
            bitmap.eraseColor(0xFF17CB8E);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
            // The server's avatar value must change from the camera upload's.
            assertTrue(waitFor(() -> !fromCamera.equals(nurse.get("avatar").getAsString())));
        } finally {
            // The camera source is reset and the server's avatar removed even when an assertion
            // failed.
            cn.com.torromex.camera2.activity.CameraActivity.setStandInSource(null);
            serverUser("13800000001").remove("avatar");
        }
    }
}
