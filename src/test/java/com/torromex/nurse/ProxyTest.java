package com.torromex.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torromex.nurse.mvp.ui.activity.AuthAddActivity;
import com.torromex.nurse.mvp.ui.activity.AuthListActivity;
import com.torromex.nurse.mvp.ui.activity.AuthSignDetailsActivity;
import com.torromex.nurse.mvp.ui.activity.AuthSignedActivity;


import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Authorised (proxy) signing. Seed: N1002 (Li Na) has authorised N1001 (Zhang Hua), proxy P1. */
public class ProxyTest extends AppRunner {

    /** Signs in and opens the auth tab (shown because H001's uiConfig has AuthorizedSign). */
    static Activity authTab(String phone) throws Exception {
        return authTab(signIn(phone));
    }

    static Activity authTab(Activity home) throws Exception {
        Activity main = keep(home);
        BottomNavigationView nav = main.findViewById(R.id.main_bottom_view);
        assertTrue(nav.getMenu().findItem(R.id.main_auth).isVisible());
        nav.setSelectedItemId(R.id.main_auth);
        assertTrue(waitFor(() -> main.findViewById(R.id.auth_table) != null));
        return main;
    }

    /** Row POS of a list as the adapter binds it (its click listeners are set there). */
    static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void selectTab(TabLayout tabs, int at) {
        tabs.selectTab(tabs.getTabAt(at));
    }

    /** A user's tap: the app's buttons ignore a second tap within two seconds of wall time (SccaText). */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(2000);
        idleFor(10); // what the server answered meanwhile is handled first, as on a device
        view.performClick();
        idleFor(10);
    }

    /** The certificate check's dialog (CertStatusUtil): no mobile certificate, so no PIN keypad. */
    static void assertNoCertificate(int dialogsBefore) throws InterruptedException {
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogsBefore));
        Dialog dialog = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertTrue(dialog.isShowing());
        assertEquals("未检测到有效证书，请前往申请或更新证书", text(dialog.findViewById(R.id.dialog_tv_content).getRootView(), R.id.dialog_tv_content));
    }

    static void assertToast(String text) {
        idleFor(10);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Ends every activity the test opened, as the system would: the app's fragments are singletons
     * (AuthFragment.getInstance()), so the next test's home screen can only take them once they left this one.
     */
    @After
    public void closeActivities() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity a = opened.get(i);
            if (!a.isDestroyed()) {
                a.finish();
                ReflectionHelpers.callInstanceMethod(a, "performDestroy");
            }
        }
        opened.clear();
    }

    static final List<Activity> opened = new ArrayList<>();

    static Activity keep(Activity a) {
        if (a != null) {
            opened.add(a);
        }
        return a;
    }

    static Activity go() throws Exception {
        return keep(next());
    }


    /** Picks the signing type in the received tab's drop-down: 0 data, 1 PDF. */
    static void pickType(Activity main, int at) {
        View spinner = main.findViewById(R.id.auth_r_spinner);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row((ListView) popup.getContentView(), at).performClick();
    }

    /** Opens the granted tab of the auth screen and waits for its list. */
    static ListView grantedTab(Activity main) throws Exception {
        selectTab(main.findViewById(R.id.auth_table), 1);
        ListView list = main.findViewById(R.id.auth_i_recycle);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        return list;
    }

    @Test
    public void receivedProxiesListedByLicensorAndType() throws Exception {
        Activity main = authTab("13800000001");
        TextView title = main.findViewById(R.id.auth_r_title);
        ListView list = main.findViewById(R.id.auth_r_recycle);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("正在使用Li Na的授权", title.getText().toString());
        assertEquals("Sun Wu", text(row(list, 0), R.id.adapter_auth_data_tv_title));
        shot(main, "auth_received");

        // the licensor picker lists who authorised me
        main.findViewById(R.id.auth_r_name).performClick();
        Dialog users = dialogWith(R.id.dialog_auth_user_lv);
        ListView userList = users.findViewById(R.id.dialog_auth_user_lv);
        assertEquals(1, userList.getAdapter().getCount());
        row(userList, 0).performClick();
        assertTrue(!users.isShowing());

        // signing type PDF: the licensor's consent notices
        pickType(main, 1);
        assertEquals("PDF签署", text(main, R.id.spinner_content));
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0
                && text(row(list, 0), R.id.adapter_auth_data_tv_title).endsWith(".pdf")));
    }

    @Test
    public void loadMoreWithNoReceivedProxyStopsTheSpinner() throws Exception {
        Activity main = authTab("13800000002");
        assertTrue(waitFor(() -> main.findViewById(R.id.auth_list_empty_root).getVisibility() == View.VISIBLE));
        SmartRefreshLayout refresh = main.findViewById(R.id.auth_smart_refresh);
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 0, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 0, 0));
        assertTrue(waitFor(() -> !refresh.isLoading()));
    }

    @Test
    public void grantedProxyTerminated() throws Exception {
        Activity main = authTab("13800000002");
        ListView list = grantedTab(main);
        View p1 = row(list, 0);
        assertEquals("授权中", text(p1, R.id.adapter_auth_i_tv_status));
        shot(main, "auth_granted");
        try {
            p1.findViewById(R.id.adapter_auth_i_tv_terminate).performClick();
            assertTrue(waitFor(() -> "已终止".equals(text(row(list, 0), R.id.adapter_auth_i_tv_status))));
        } finally {
            restoreProxy("P1");
        }
    }

    /** Leaving the received tab while its licensors still load (a slow server): the granted tab keeps its grant button. */
    @Test
    public void switchToGrantedTabWhileTheReceivedTabLoads() throws Exception {
        Activity home = signIn("13800000001");
        server().slowReplies("api/nurse/user/receiveSignProxyList", null, null, 1000);
        View grant;
        try {
            Activity main = authTab(home);
            selectTab(main.findViewById(R.id.auth_table), 1);
            grant = main.findViewById(R.id.auth_i_btn);
            assertTrue(waitFor(() -> grant.getVisibility() == View.VISIBLE));
            ShellTest.settle(2000); // the received tab's reply has come by then
        } finally {
            server().slowReplies(null, null, null, 0);
        }
        assertEquals(View.VISIBLE, grant.getVisibility());
    }

    /** Picking PDF while the data records still load (a slow server): the list shows the PDF notices only. */
    @Test
    public void pickPdfWhileTheReceivedRecordsLoad() throws Exception {
        Activity home = signIn("13800000001");
        server().slowReplies("api/nurse/user/receiveSignProxyDataList", "dataType", "1", 1000);
        Activity main = authTab(home);
        ListView list = main.findViewById(R.id.auth_r_recycle);
        try {
            assertTrue(waitFor(() -> ((TextView) main.findViewById(R.id.auth_r_title)).getText().length() > 0));
            pickType(main, 1);
            assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
            ShellTest.settle(2000); // the records' reply has come by then
            assertTrue(text(row(list, 0), R.id.adapter_auth_data_tv_title).endsWith(".pdf"));
        } finally {
            server().slowReplies(null, null, null, 0);
            pickType(main, 0); // the tab is one instance for all tests: leave it on records
        }
    }

    /** Opens AuthAddActivity from the granted tab and waits for the protocol. */
    static Activity openGrant(Activity main) throws Exception {
        selectTab(main.findViewById(R.id.auth_table), 1);
        View grant = main.findViewById(R.id.auth_i_btn);
        assertTrue(waitFor(() -> grant.getVisibility() == View.VISIBLE));
        grant.performClick();
        Activity add = go();
        assertEquals(AuthAddActivity.class, add.getClass());
        TextView protoTitle = add.findViewById(R.id.auth_add_tv_proto_title);
        assertTrue(waitFor(() -> protoTitle.getText().length() > 0));
        // and the colleagues have come in (a tap before them only reloads them)
        assertTrue(waitFor(() -> ReflectionHelpers.getField(add, "mUserList") != null));
        return add;
    }

    static void pickColleague(Activity add) {
        add.findViewById(R.id.auth_add_tv_user).performClick();
        ListView users = dialogWith(R.id.dialog_auth_user_lv).findViewById(R.id.dialog_auth_user_lv);
        assertTrue(users.getAdapter().getCount() > 0);
        row(users, 0).performClick();
    }

    static void pickWeek(Activity add) {
        add.findViewById(R.id.auth_add_tv_time).performClick();
        row(dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv), 2).performClick();
    }

    // the checks before signing; Wang Fang has no mobile certificate
    @Test
    public void grantColleagueChecksEachStep() throws Exception {
        Activity add = openGrant(authTab("13800000003"));
        View submit = add.findViewById(R.id.auth_add_tv_submit);

        tap(submit);
        assertToast("请选择被授权人");
        pickColleague(add);
        assertTrue(text(add, R.id.auth_add_tv_user).contains("（N"));

        tap(submit);
        assertToast("请选择授权期限");
        pickWeek(add);
        assertEquals("一周", text(add, R.id.auth_add_tv_time));

        tap(submit);
        assertToast("请阅读并同意相关协议");
        ((CheckBox) add.findViewById(R.id.auth_add_check_proto)).setChecked(true);
        shot(add, "auth_add");

        // without a mobile certificate the grant stops before the PIN keypad
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(submit);
        assertNoCertificate(dialogs);
    }

    // the protocol is signed (P7) with the certificate; the server holds the grant, the granted tab shows it
    @Test
    public void grantColleagueSignedWithCertificate() throws Exception {
        Activity main = authTab(ShellSigningTest.withCertificate("13800000001", "123456"));
        Activity add = openGrant(main);
        pickColleague(add);
        String colleague = text(add, R.id.auth_add_tv_user);
        String no = colleague.substring(colleague.indexOf('（') + 1, colleague.length() - 1);
        pickWeek(add);
        ((CheckBox) add.findViewById(R.id.auth_add_check_proto)).setChecked(true);

        tap(add.findViewById(R.id.auth_add_tv_submit));
        ShellSigningTest.typePin(add, "654321");
        assertTrue(waitFor(() -> "证书密码错误".equals(ShadowToast.getTextOfLatestToast())));
        tap(add.findViewById(R.id.auth_add_tv_submit));
        ShellSigningTest.typePin(add, "123456");
        assertTrue(waitFor(add::isFinishing));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        JsonObject grant = serverList("proxies").stream().filter(p -> "N1001".equals(p.get("licensorNo").getAsString()))
                .findFirst().orElseThrow();
        assertEquals(no, grant.get("licenseeNo").getAsString());
        ListView list = main.findViewById(R.id.auth_i_recycle);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("被授权人:" + colleague.substring(0, colleague.indexOf('（')), text(row(list, 0), R.id.adapter_auth_i_tv_name));
        assertEquals("授权中", text(row(list, 0), R.id.adapter_auth_i_tv_status));
        shot(main, "auth_granted_new");
    }

    // a record (P7) and a consent PDF (P1) signed for Li Na with the certificate; the server holds them under P1
    @Test
    public void signForLicensorWithCertificate() throws Exception {
        Activity main = authTab(ShellSigningTest.withCertificate("13800000001", "123456"));
        ListView list = main.findViewById(R.id.auth_r_recycle);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        try {
            pickType(main, 0);
            assertTrue(waitFor(() -> list.getAdapter().getCount() > 0
                    && "Sun Wu".equals(text(row(list, 0), R.id.adapter_auth_data_tv_title))));
            row(list, 0).performClick();
            Activity record = go();
            assertEquals(AuthSignDetailsActivity.class, record.getClass());
            ListView fields = record.findViewById(R.id.auth_sign_details_lv);
            assertTrue(waitFor(() -> fields.getAdapter().getCount() > 0));
            assertEquals("Sun Wu", text(record, R.id.auth_sign_details_header_tv_name));
            shot(record, "auth_sign_details");
            tap(record.findViewById(R.id.auth_sign_details_tv_sign));
            ShellSigningTest.typePin(record, "123456");
            assertTrue(waitFor(record::isFinishing));
            assertSignedUnderP1("records", "R2001");
            // the received list drops it
            assertTrue(waitFor(() -> list.getAdapter().getCount() == 1
                    && "Ma Liu".equals(text(row(list, 0), R.id.adapter_auth_data_tv_title))));

            pickType(main, 1);
            assertTrue(waitFor(() -> list.getAdapter().getCount() > 0
                    && "Fall prevention.pdf".equals(text(row(list, 0), R.id.adapter_auth_data_tv_title))));
            row(list, 0).performClick();
            Activity pdf = go();
            assertTrue(waitFor(() -> "1/1".equals(text(pdf, R.id.auth_sign_details_pdf_index))));
            shot(pdf, "auth_sign_pdf");
            tap(pdf.findViewById(R.id.auth_sign_details_tv_sign));
            ShellSigningTest.typePin(pdf, "123456");
            assertTrue(waitFor(pdf::isFinishing));
            assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
            assertSignedUnderP1("informs", "I2001");
            assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
        } finally {
            pickType(main, 0); // the tab is one instance for all tests: leave it on records
            unsign("records", "R2001");
            unsign("informs", "I2001");
        }
    }

    @Test
    public void signedForLicensorReviewed() throws Exception {
        // received: what I signed for Li Na
        Activity main = authTab("13800000001");
        View check = main.findViewById(R.id.auth_r_check_sign);
        assertTrue(waitFor(() -> ((TextView) main.findViewById(R.id.auth_r_title)).getText().length() > 0));
        check.performClick();
        Activity signed = go();
        assertEquals(AuthSignedActivity.class, signed.getClass());
        assertTrue(waitFor(() -> signed.findViewById(R.id.list_empty_root).getVisibility() == View.VISIBLE
                || ((ListView) signed.findViewById(R.id.auth_signed_lv)).getAdapter().getCount() > 0));
        shot(signed, "auth_signed");

    }

    @Test
    public void signedUnderMyGrantReviewed() throws Exception {
        // granted: what Zhang Hua signed for me
        Activity main2 = authTab("13800000002");
        row(grantedTab(main2), 0).findViewById(R.id.adapter_auth_i_tv_check).performClick();
        Activity byProxy = go();
        assertEquals(AuthListActivity.class, byProxy.getClass());
        assertTrue(waitFor(() -> byProxy.findViewById(R.id.list_empty_root).getVisibility() == View.VISIBLE
                || ((ListView) byProxy.findViewById(R.id.auth_list_lv)).getAdapter().getCount() > 0));
        shot(byProxy, "auth_list");
    }

    /** Leaving the records tab of what was signed under my grant while it loads (a slow server): the PDF tab stays empty. */
    @Test
    public void switchToPdfWhileSignedRecordsLoad() throws Exception {
        Activity main = authTab("13800000002");
        ListView granted = grantedTab(main);
        serverList("records").stream().filter(x -> "R2001".equals(x.get("id").getAsString())).forEach(x -> x.addProperty("signProxyId", "P1"));
        server().slowReplies("api/nurse/user/fetchSignProxyData", "dataType", "1", 1000);
        try {
            row(granted, 0).findViewById(R.id.adapter_auth_i_tv_check).performClick();
            Activity byProxy = go();
            selectTab(byProxy.findViewById(R.id.auth_list_table), 1);
            assertTrue(waitFor(() -> byProxy.findViewById(R.id.list_empty_root).getVisibility() == View.VISIBLE));
            ShellTest.settle(2000); // the records' reply has come by then
            assertEquals(0, ((ListView) byProxy.findViewById(R.id.auth_list_lv)).getAdapter().getCount());
        } finally {
            server().slowReplies(null, null, null, 0);
            unsign("records", "R2001");
        }
    }

    @SuppressWarnings("unchecked")
    static List<JsonObject> serverList(String name) throws Exception {
        java.lang.reflect.Field f = server().getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (List<JsonObject>) f.get(server());
    }

    static void assertSignedUnderP1(String list, String id) throws Exception {
        JsonObject item = serverList(list).stream().filter(x -> id.equals(x.get("id").getAsString())).findFirst().orElseThrow();
        assertEquals("1", item.get("status").getAsString());
        assertEquals("N1001", item.get("signedBy").getAsString());
        assertEquals("P1", item.get("signProxyId").getAsString());
    }

    /** Puts a record or notice signed here back to be signed, for the other tests of this class. */
    static void unsign(String list, String id) throws Exception {
        for (JsonObject x : serverList(list)) {
            if (id.equals(x.get("id").getAsString())) {
                x.addProperty("status", "0");
                for (String k : new String[] {"signature", "nurseSignature", "signDate", "nurseSignDate", "signedBy", "signProxyId"}) {
                    x.remove(k);
                }
            }
        }
    }

    /** Puts the seeded proxy back in force after a test ended it (the stand-in server lives for the whole run). */
    static void restoreProxy(String id) throws Exception {
        for (JsonObject p : serverList("proxies")) {
            if (id.equals(p.get("id").getAsString())) {
                p.addProperty("terminate", false);
            }
        }
    }
}
