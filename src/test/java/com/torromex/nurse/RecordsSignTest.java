package com.torromex.nurse;

import static com.torromex.nurse.RecordsTest.dialogText;
import static com.torromex.nurse.ShellSigningTest.typePin;
import static com.torromex.nurse.ShellTest.grant;
import static com.torromex.nurse.RecordsTest.item;
import static com.torromex.nurse.RecordsTest.names;
import static com.torromex.nurse.RecordsTest.openRecord;
import static com.torromex.nurse.RecordsTest.shown;
import static com.torromex.nurse.RecordsTest.signTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.Permission;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.mvp.model.MainModel;
import com.torromex.nurse.mvp.ui.activity.CertActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.service.BatchSignService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Records and notices signed with the mobile certificate (needs the shield's native shim and co-signing server). */
public class RecordsSignTest extends AppRunner {
    static final String PIN = "135790";

    @After
    public void closeHome() throws Exception {
        server().holdBatchQueue(false);
        new RecordsTest().closeHome();
    }

    /** The certificate notice's 去申请 → CertActivity → 申请证书 → agreement → PIN: the app's own apply flow. */
    static void applyForCertificate(Activity from) throws Exception {
        dialogWith(R.id.dialog_tv_comfirm).findViewById(R.id.dialog_tv_comfirm).performClick();
        Activity cert = next();
        assertEquals(CertActivity.class, cert.getClass());
        // 申请证书, or 补办证书 when the server already holds one whose key is not on this phone
        assertTrue(waitFor(() -> java.util.Arrays.asList("申请证书", "补办证书")
                .contains(((TextView) cert.findViewById(R.id.cert_apply)).getText().toString())));
        cert.findViewById(R.id.cert_apply).performClick();
        Activity agree = next();
        if (agree != null) { // CertAgreementV2: read the agreement to its end, agree, its result back to CertActivity
            assertTrue(waitFor(() -> shadowOf((android.webkit.WebView) agree.findViewById(R.id.cert_agree_web)).getLastLoadDataWithBaseURL() != null));
            agree.findViewById(R.id.cert_agree_apply).performClick();
            assertTrue(waitFor(agree::isFinishing));
            shadowOf(cert).receiveResult(new android.content.Intent(cert, agree.getClass()),
                    shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
        }
        typePin(cert, PIN); // the keypad is added to CertActivity's decor view once the agreement's result is in
        assertTrue(waitFor(() -> cert.findViewById(R.id.cert_root).getVisibility() == View.VISIBLE));
        cert.finish();
    }

    /** Sign one record with the certificate (a wrong PIN first), then void it. */
    @Test
    public void signRecordWithPin() throws Exception {
        grant(Permission.MANAGE_EXTERNAL_STORAGE);
        Activity main = signTab();
        Activity details = openRecord(main, "Chen Yi", "Nursing record");
        details.findViewById(R.id.source_details_tv_sign).performClick();
        assertTrue(waitFor(() -> dialogText() != null));
        applyForCertificate(details);

        details.findViewById(R.id.source_details_tv_sign).performClick();
        assertTrue(waitFor(() -> details.getWindow().getDecorView().findViewById(R.id.sccakeyboard_sure) != null));
        typePin(details, "000000");
        assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));

        details.findViewById(R.id.source_details_tv_sign).performClick();
        assertTrue(waitFor(() -> details.getWindow().getDecorView().findViewById(R.id.sccakeyboard_sure) != null));
        typePin(details, PIN);
        assertTrue(waitFor(() -> details.findViewById(R.id.source_details_ll_sign).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, details.findViewById(R.id.source_details_tv_cancel).getVisibility());

        // old standard: void the signed record after the PIN check
        details.findViewById(R.id.source_details_tv_cancel).performClick();
        assertTrue(waitFor(() -> details.getWindow().getDecorView().findViewById(R.id.sccakeyboard_sure) != null));
        typePin(details, PIN);
        assertTrue(waitFor(() -> details.findViewById(R.id.source_details_img_cancel).getVisibility() == View.VISIBLE));
    }

    /** Batch-sign the selected records. */
    @Test
    public void batchSignRecords() throws Exception {
        Activity main = signTab();
        main.findViewById(R.id.source_batch_sign).performClick();
        java.util.List<String> pending = names(main, R.id.source_recycle, R.id.adapter_source_tv_name);
        item(main, R.id.source_recycle, pending.size() - 1).performClick(); // not Chen Yi (first), whom the single-record test signs
        main.findViewById(R.id.source_tv_comfirm).performClick();
        assertTrue(waitFor(() -> dialogText() != null));
        applyForCertificate(main);
        main.findViewById(R.id.source_tv_comfirm).performClick();
        assertTrue(waitFor(() -> main.getWindow().getDecorView().findViewById(R.id.sccakeyboard_sure) != null));
        typePin(main, PIN);
        assertTrue(waitFor(() -> "签署成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(RecordsSignTest::batchQueueEnded));
    }

    /** Sign a consent notice with the certificate (P1 over the document); the list then shows it signed. */
    @Test
    public void signNoticeWithPin() throws Exception {
        grant(Permission.MANAGE_EXTERNAL_STORAGE);
        Activity main = InformTest.informTab();
        item(main, R.id.inform_recycle, InformTest.find(main, "Restraint consent.pdf")).performClick();
        Activity details = next();
        assertTrue(waitFor(() -> details.findViewById(R.id.inform_details_pdf_index).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.inform_details_tv_sign).performClick();
        assertTrue(waitFor(() -> dialogText() != null));
        applyForCertificate(details);

        Thread.sleep(2000); // 签署 (SccaText) answers one tap in two seconds of the wall clock: the first one led to the certificate
        details.findViewById(R.id.inform_details_tv_sign).performClick();
        assertTrue(waitFor(() -> details.getWindow().getDecorView().findViewById(R.id.sccakeyboard_sure) != null));
        shot(details, "inform_sign_pin");
        typePin(details, PIN);
        assertTrue(waitFor(details::isFinishing));
        // the signed notice leaves my list (the refresh answers before the tab is changed)
        assertTrue(waitFor(() -> !names(main, R.id.inform_recycle, R.id.adapter_inform_tv_patient_name).contains("Liu Er")));
        InformTest.tab(main, 1); // now waiting for the patient's signature
        assertTrue(waitFor(() -> names(main, R.id.inform_recycle, R.id.adapter_inform_tv_patient_name).contains("Liu Er")));
    }

    /** Batch-sign the selected notices; the server holds them signed. */
    @Test
    public void batchSignNotices() throws Exception {
        grant(Permission.MANAGE_EXTERNAL_STORAGE);
        Activity main = InformTest.informTab();
        main.findViewById(R.id.inform_batch_sign).performClick();
        item(main, R.id.inform_recycle, InformTest.find(main, "CVC consent.pdf")).performClick();
        main.findViewById(R.id.inform_tv_comfirm).performClick();
        assertTrue(waitFor(() -> dialogText() != null));
        applyForCertificate(main);
        main.findViewById(R.id.inform_tv_comfirm).performClick();
        assertTrue(waitFor(() -> main.getWindow().getDecorView().findViewById(R.id.sccakeyboard_sure) != null));
        typePin(main, PIN);
        assertTrue(waitFor(() -> "签署成功".equals(ShadowToast.getTextOfLatestToast())));
        shot(main, "inform_batch_signed");
        // once the server's signing queue has recorded it, it waits for the patient's signature
        assertTrue(waitFor(RecordsSignTest::batchQueueEnded));
        InformTest.tab(main, 1);
        assertTrue(waitFor(() -> names(main, R.id.inform_recycle, R.id.adapter_inform_tv_patient_name).contains("Chen Yi")));
    }

    /**
     * The home screen's offer to sign everything pending, the PIN, and the background service signs
     * Li Na's records (P7) and notices (P1), reporting its progress to the batch dialog (her own seed items,
     * so the other tests' items stay pending). While the server's signing queue still holds them, the home
     * screen shows the queue instead of the offer; once it has run, the home's counts are empty.
     */
    @Test
    public void signEverythingInTheBackground() throws Exception {
        Activity main = ShellSigningTest.withCertificate("13800000002", PIN);
        Activity batch = batchScreen(main);
        TextView count = batch.findViewById(R.id.batch_sign_tv_count);
        // the count comes with the dialog's summary, or the screen asks for it when the dialog had none yet
        assertTrue(waitFor(() -> "3".equals(count.getText().toString())));
        ((EditText) batch.findViewById(R.id.batch_sign_et_pin)).setText(PIN);
        BottomNavigationView tabBar = main.findViewById(R.id.main_bottom_view);
        server().holdBatchQueue(true); // a busy signing server: the batch waits in its queue
        batch.findViewById(R.id.batch_sign_tv_sign).performClick();
        runService();

        Dialog progress = dialogWith(R.id.dialog_tv_success_msg);
        assertTrue(waitFor(() -> progress.findViewById(R.id.dialog_batch_sign_success_root).getVisibility() == View.VISIBLE));
        assertEquals("恭喜您，已完成批量签署任务，共签署文件/数据3条，您可通过app签署列表查看",
                ((TextView) progress.findViewById(R.id.dialog_tv_success_msg)).getText().toString());
        shot(batch, "batch_signed");
        progress.findViewById(R.id.dialog_tv_success_comfirm).performClick();
        assertTrue(batch.isFinishing());
        // the sign tab refreshes the home's summary; back on the home tab, the queue dialog
        tabBar.setSelectedItemId(R.id.main_sign);
        assertTrue(waitFor(() -> ((SummeryResponse) ReflectionHelpers.getField(main, "summeryResponse")).getBody().isBatchSignQueue()));
        tabBar.setSelectedItemId(R.id.main_home);
        Dialog queue = dialogWith(R.id.dialog_queue_tv_content);
        assertEquals("后台签署中,当前还有3条数据未签署", ((TextView) queue.findViewById(R.id.dialog_queue_tv_content)).getText().toString());
        queue.findViewById(R.id.dialog_queue_tv_comfirm).performClick();
        server().holdBatchQueue(false);
        assertTrue(waitFor(RecordsSignTest::batchQueueEnded));
        // the server holds them signed: the sign tab's signed list shows both records, the home's counts are gone
        tabBar.setSelectedItemId(R.id.main_sign);
        assertTrue(waitFor(() -> main.findViewById(R.id.source_table) != null));
        assertTrue(waitFor(() -> ShellTest.badge((MainActivity) main, 1).getVisibility() == View.GONE
                && ShellTest.badge((MainActivity) main, 2).getVisibility() == View.GONE));
        TabLayout tabs = main.findViewById(R.id.source_table);
        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).containsAll(java.util.List.of("Sun Wu", "Ma Liu"))));
    }

    /** The connection drops as the background run starts: the run stops and the error dialogs tell of it. */
    @Test
    public void signEverythingStopsWithoutNetwork() throws Exception {
        Activity main = ShellSigningTest.withCertificate("13800000001", PIN);
        Activity batch = batchScreen(main);
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        ((EditText) batch.findViewById(R.id.batch_sign_et_pin)).setText(PIN);
        batch.findViewById(R.id.batch_sign_tv_sign).performClick();
        shadowOf((android.net.ConnectivityManager) batch.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        runService();

        Dialog progress = dialogWith(R.id.dialog_tv_success_msg);
        assertTrue(waitFor(() -> progress.findViewById(R.id.dialog_batch_sign_error_root).getVisibility() == View.VISIBLE));
        assertEquals("网络异常", ((TextView) progress.findViewById(R.id.dialog_tv_error_msg)).getText().toString());
        // the home screen's error dialog as well
        assertTrue(waitFor(() -> fm.findFragmentByTag("BatchSignErrorDialog") != null));
        Dialog error = ((DialogFragment) fm.findFragmentByTag("BatchSignErrorDialog")).getDialog();
        assertEquals("0", ((TextView) error.findViewById(R.id.dialog_error_tv_signed_count)).getText().toString());
        assertTrue(!BatchSignService.isSigning);
    }

    /** New standard (H002): the selected record signed on the H5 batch page (the kit initialised by the test, which holds the licence). */
    @Test
    public void batchSignThroughTheH5Page() throws Exception {
        cn.com.torromex.mobileshielduikit.MobileShieldUIKit.getInstance().initSdk(
                org.robolectric.RuntimeEnvironment.getApplication(), "standin-company", "standin-secret", "test-licence");
        Activity apply = CertTest.openCertApplyH5("13800000003");
        CertTest.Page page = CertTest.Page.opened();
        CertTest.applyOnThePage(page, PIN);
        assertTrue(waitFor(apply::isFinishing));
        page.call("CERTBUSI_CLOSE_WEB_CA", "{\"operationType\":\"apply\"}");

        Activity main = signTab(com.torromex.nurse.mvp.ui.fragment.MineFragment.getInstance().getActivity());
        // the tab's own list and certificate status have answered (the tab is one shared instance)
        // (an earlier test's nurse without a certificate may have left her status in it until the fresh one comes)
        com.torromex.nurse.mvp.ui.fragment.SourceFragment tab = com.torromex.nurse.mvp.ui.fragment.SourceFragment.getInstance();
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).contains("He Qi")
                && ReflectionHelpers.getField(tab, "response") != null
                && ((com.torromex.nurse.http.response.UserCertStatusResponse) ReflectionHelpers.getField(tab, "response")).getBody().isHasCert()));
        idleFor(500);
        main.findViewById(R.id.source_batch_sign).performClick();
        item(main, R.id.source_recycle, names(main, R.id.source_recycle, R.id.adapter_source_tv_name).indexOf("He Qi")).performClick();
        RecordsTest.standAt(104.0601, 30.6701); // inside the hospital's fence
        main.findViewById(R.id.source_tv_comfirm).performClick();
        assertTrue("dialog " + dialogText() + ", toast " + ShadowToast.getTextOfLatestToast(),
                waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Activity batch = next();
        assertEquals(com.torromex.nurse.mvp.ui.activity.BatchH5SignActivity.class, batch.getClass());

        // what the batch page does: each item signed by the shield, the signatures reported, the app told, the page closed
        page = CertTest.Page.opened();
        com.google.gson.JsonArray signed = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement e : page.info.getAsJsonArray("items")) {
            com.google.gson.JsonObject it = e.getAsJsonObject(), body = new com.google.gson.JsonObject(), info = new com.google.gson.JsonObject();
            body.addProperty("username", page.user);
            body.addProperty("pin", PIN);
            body.addProperty("signOri", it.get("toSign").getAsString());
            body.addProperty("isOriBase64Decode", false);
            com.google.gson.JsonObject p7 = page.call("DUN_P7_SING_CA", body.toString());
            info.addProperty("dataId", it.get("dataId").getAsString());
            info.addProperty("signature", p7.getAsJsonObject("data").get("P7Sign").getAsString());
            signed.add(info);
        }
        com.google.gson.JsonObject report = new com.google.gson.JsonObject();
        report.add("signInfos", signed);
        assertEquals(1, page.post("report", report).get("successCount").getAsInt());
        report.addProperty("userName", page.user);
        report.addProperty("entityId", page.info.get("entityId").getAsString());
        page.call("CERTBUSI_SIGN_COMPLETED_CA", report.toString());
        page.call("CERTBUSI_CLOSE_WEB_CA", "{\"operationType\":\"batchSign\"}");
        // back on the batch screen, the app asks the server for the result and shows it
        new android.app.Instrumentation().callActivityOnResume(batch);
        assertTrue(waitFor(() -> "总计:1条\n成功:1条".equals(dialogText())));
    }

    /** The home screen's offer to sign everything pending (MainBatchSignDialog), accepted: the batch screen. */
    static Activity batchScreen(Activity main) throws Exception {
        RecordsTest.shown.add(main);
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        assertTrue(waitFor(() -> {
            idleFor(1000);
            return fm.findFragmentByTag("MainBatchSignDialog") != null;
        }));
        ((DialogFragment) fm.findFragmentByTag("MainBatchSignDialog")).getDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        return next();
    }

    /** The server's summary, asked through the app's own model: no batch of this nurse waits in its signing queue. */
    static boolean batchQueueEnded() {
        return !new MainModel().getSummeryData().blockingFirst().getBody().isBatchSignQueue();
    }

    /** Runs the service the app started last (Robolectric records a started service; here it is created and started). */
    static void runService() {
        android.content.Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BatchSignService.class.getName(), intent.getComponent().getClassName());
        org.robolectric.Robolectric.buildService(BatchSignService.class, intent).create().startCommand(0, 1);
    }
}
