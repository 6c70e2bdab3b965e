package com.torromex.nurse;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppRunner {

    // ---------------------------------------------------------------- helpers

    /** The app started with nothing saved: the login screen with the first-run notice. */
    private static LoginActivity loginScreen() throws Exception {
        useStandIns();
        launch();
        idleFor(2000);
        return (LoginActivity) next();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idleFor(100);
    }

    /** The first-run notice accepted, the hospital picked from the server list. */
    private static LoginActivity loginAt(String hospitalName) throws Exception {
        LoginActivity login = loginScreen();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_tv_comfirm);
        pickHospital(login, hospitalName);
        return login;
    }

    private static void pickHospital(LoginActivity login, String name) throws Exception {
        login.findViewById(R.id.login_tv_hospital).performClick();
        ServerActivity servers = (ServerActivity) next();
        ViewGroup list = servers.findViewById(R.id.server_recycle);
        assertTrue(waitFor(() -> row(list, name) != null));
        row(list, name).performClick();
        assertTrue(servers.isFinishing());
        resume(login);
    }

    /** The row of a list whose text is the given one. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The screen comes back to the front after the one it opened has closed. */
    private static void resume(Activity activity) {
        android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idleFor(100);
    }

    /** A user's pause between taps: the app ignores a second screen change within one second. */
    private static void userPause() throws InterruptedException {
        Thread.sleep(1100);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Class<?> nextStarted() {
        android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i == null || i.getComponent() == null ? null : classOf(i.getComponent().getClassName());
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Asks for an SMS code on the login screen and waits for the server to send it. */
    private static String sendCode(LoginActivity login, String phone) throws Exception {
        type(login, R.id.login_et_phone, phone);
        standin.server.NurseServer server = server();
        String before = server.lastSmsCode(phone);
        login.findViewById(R.id.login_tv_code).performClick();
        assertTrue(waitFor(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before)));
        return server().lastSmsCode(phone);
    }

    // ---------------------------------------------------------------- jobs

    /** Job 2: the first-run notice, its agreement links, and the agreements read from the common service. */
    @Test
    public void firstRunNoticeAndAgreements() throws Exception {
        LoginActivity login = loginScreen();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // until the notice is accepted, every action brings it back
        click(notice, R.id.dialog_tv_cancel);
        login.findViewById(R.id.login_tv_submit).performClick();
        notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        shot(login, "account_first_run");

        // a link in the notice opens the agreement, read from the common service before a hospital is picked
        TextView content = notice.findViewById(R.id.dialog_tv_content);
        android.text.Spanned text = (android.text.Spanned) content.getText();
        int at = text.toString().indexOf("《第三方SDK及cookie说明》");
        text.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(content);
        ProtocolActivity protocol = (ProtocolActivity) next();
        WebView web = protocol.findViewById(R.id.proto_web);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.length() > 0);

        click(notice, R.id.dialog_tv_comfirm);
        assertEquals(false, SPUtil.get("IS_FIRST", Boolean.class));
        login.findViewById(R.id.login_tv_submit).performClick();
        assertEquals("请阅读并同意相关协议", toast());
    }

    /** Job 3: the hospital list from the config call; a custom address added, picked, and removed. */
    @Test
    public void pickHospitalServer() throws Exception {
        LoginActivity login = loginAt("Standin First People's Hospital");
        assertEquals("Standin First People's Hospital", ((TextView) login.findViewById(R.id.login_tv_hospital)).getText().toString());

        userPause();
        login.findViewById(R.id.login_tv_hospital).performClick();
        ServerActivity servers = (ServerActivity) next();
        servers.findViewById(R.id.inner_server).performClick();
        servers.findViewById(R.id.server_root_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.server_add_et_domain)).setText("ftp://x");
        ((TextView) add.findViewById(R.id.server_add_et_name)).setText("Ward server");
        click(add, R.id.dialog_tv_comfirm);
        assertEquals("格式不正确,请以http或https开始", toast());
        ((TextView) add.findViewById(R.id.server_add_et_domain)).setText(server().baseUrl());
        click(add, R.id.dialog_tv_comfirm);
        ViewGroup list = servers.findViewById(R.id.server_recycle);
        shot(servers, "account_servers");
        row(list, "Ward server").performClick();
        resume(login);
        assertEquals("Ward server", ((TextView) login.findViewById(R.id.login_tv_hospital)).getText().toString());

        // removing the chosen custom server clears the choice
        userPause();
        login.findViewById(R.id.login_tv_hospital).performClick();
        servers = (ServerActivity) next();
        servers.findViewById(R.id.inner_server).performClick();
        ViewGroup local = servers.findViewById(R.id.server_recycle);
        row(local, "Ward server").findViewById(R.id.adapter_img_delete).performClick();
        Dialog remove = ShadowDialog.getLatestDialog();
        click(remove, R.id.dialog_tv_comfirm);
        assertNull(row(local, "Ward server"));
        assertNull(SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class));
        List<HospitalResponse.Hospital> saved = SPUtil.getList("LOCALSERVER", HospitalResponse.Hospital.class);
        assertTrue(saved.stream().noneMatch(h -> "Ward server".equals(h.getName())));
    }

    /** Job 4: phone and SMS code log in to the home screen; an empty phone and a wrong code are refused. */
    @Test
    public void smsLogin() throws Exception {
        LoginActivity login = loginAt("Standin First People's Hospital");
        login.findViewById(R.id.login_tv_code).performClick();
        assertEquals("请输入手机号", toast());

        String code = sendCode(login, "13800000002");
        ((CheckBox) login.findViewById(R.id.login_check_proto)).setChecked(true);
        type(login, R.id.login_et_code, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_tv_submit).performClick();
        assertTrue(waitFor(() -> "验证码错误".equals(toast())));

        type(login, R.id.login_et_code, code);
        shot(login, "account_login");
        login.findViewById(R.id.login_tv_submit).performClick();
        assertTrue(waitFor(() -> nextStarted() == MainActivity.class));
        assertEquals("13800000002", SPUtil.get("USER", com.torromex.nurse.entity.User.class).getCellphone());
    }

    /** Job 5: the not-yet-activated nurse activates the account, then logs in. */
    @Test
    public void activateAccount() throws Exception {
        LoginActivity login = loginAt("Standin First People's Hospital");
        userPause();
        login.findViewById(R.id.login_tv_activate).performClick();
        ActivateActivity activate = (ActivateActivity) next();
        type(activate, R.id.activate_et_phone, "13800000004");
        type(activate, R.id.activate_et_no, "N1004");
        type(activate, R.id.activate_et_card, "044567");
        shot(activate, "account_activate");
        activate.findViewById(R.id.activate_tv_submit).performClick();
        assertTrue(waitFor(activate::isFinishing));
        assertEquals(activate.getString(R.string.activate_success), toast());
        resume(login);
        userPause();

        String code = sendCode(login, "13800000004");
        ((CheckBox) login.findViewById(R.id.login_check_proto)).setChecked(true);
        type(login, R.id.login_et_code, code);
        login.findViewById(R.id.login_tv_submit).performClick();
        assertTrue(waitFor(() -> nextStarted() == MainActivity.class));
    }
}
