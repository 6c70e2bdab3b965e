package com.torromex.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.entity.User;
import com.torromex.nurse.mvp.ui.activity.CertActivity;
import com.torromex.nurse.mvp.ui.activity.CertAgreeActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.activity.RecordActivity;
import com.torromex.nurse.mvp.ui.activity.ScanAutoSignActivity;
import com.torromex.nurse.mvp.ui.activity.StatisticsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The shell's signing past the PIN keypad: the certificate is applied for through the app's own
 * screens, then the app signs with it (shield SDK, JNI shim, co-signing server). Helpers come from ShellTest.
 */
public class ShellSigningTest extends AppRunner {
    /**
     * Index i is the keypad button for digit i; typePin looks buttons up by digit value, so this
     * order must stay 0 to 9.
     */
    private static final int[] DIGITS = {R.id.sccakeyboard_0, R.id.sccakeyboard_1, R.id.sccakeyboard_2, R.id.sccakeyboard_3,
            R.id.sccakeyboard_4, R.id.sccakeyboard_5, R.id.sccakeyboard_6, R.id.sccakeyboard_7, R.id.sccakeyboard_8,
            R.id.sccakeyboard_9};

    @After
    public void releaseTabs() {
        // sMain is static, so a fresh ShellTest releases the home screen these tests opened.
        new ShellTest().releaseTabs();
    }

    // the supplemental protocol is signed (P7) with the phone's certificate; the server checks the signature
    @Test
    public void supplementalProtocolIsSignedWithTheCertificateAndSaved() throws Exception {
        MainActivity main = withCertificate("13800000002", "135790");
        assertTrue(waitFor(() -> shown("同意并签署协议") != null));
        // The confirm button stays disabled through its 3 s countdown.
        idleFor(3000);
        shown("同意并签署协议").findViewById(R.id.dialog_tv_comfirm).performClick();
        typePin(main, "135790");
        assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
        // the next start does not ask again
        new ShellTest().releaseTabs();
        ShellTest.home("13800000002");
        ShellTest.settle(2000);
        // The countdown label would be back if the dialog were offered again at this start.
        assertNull(shown("同意并签署协议(3s)"));
    }

    // log in to the PC with the certificate (old standard, H001)
    @Test
    public void scanLoginSignsWithTheCertificateAndLogsIn() throws Exception {
        MainActivity main = withCertificate("13800000001", "123456");
        ShellTest.scan(main, ShellTest.qrText("envCode=login"));
        typePin(main, "123456");
        assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
        // the server's sign log now holds the scan login
        main.findViewById(R.id.home_sign_log).performClick();
        StatisticsActivity stats = (StatisticsActivity) next();
        stats.findViewById(R.id.statistics_btn_auth).performClick();
        RecordActivity record = (RecordActivity) next();
        ListView list = record.findViewById(R.id.record_recycle);
        // Two log entries exist before this test; the scan login makes three.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
    }

    // a wrong PIN is refused by the shield
    @Test
    public void scanLoginWithAWrongPinIsRefused() throws Exception {
        MainActivity main = withCertificate("13800000001", "123456");
        ShellTest.scan(main, ShellTest.qrText("envCode=loginsign"));
        typePin(main, "654321");
        assertTrue(waitFor(() -> "证书密码错误".equals(ShadowToast.getTextOfLatestToast())));
    }

    // sign a nursing record shown on the PC
    @Test
    public void scanSignatureSignsTheRecordShownOnThePc() throws Exception {
        MainActivity main = withCertificate("13800000001", "123456");
        ShellTest.scan(main, ShellTest.qrText("envCode=signature&type=SOURCE_DATA&dataId=R1003"));
        typePin(main, "123456");
        assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
        // the record is no longer among those to sign
        main.findViewById(R.id.home_sign_log).performClick();
        TextView toSign = next().findViewById(R.id.statistics_tv_tosign);
        // Three records were waiting to be signed; signing R1003 leaves two.
        assertTrue(waitFor(() -> "2".equals(toSign.getText().toString())));
    }

    // login-and-auto-sign opens the auto-sign set-up when auto-sign is off
    @Test
    public void scanLoginAutoSignOpensAutoSignSetUp() throws Exception {
        MainActivity main = withCertificate("13800000001", "123456");
        ShellTest.scan(main, ShellTest.qrText("envCode=loginautosign"));
        typePin(main, "123456");
        assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
        Activity autoSign = next();
        assertEquals(ScanAutoSignActivity.class, autoSign.getClass());
    }

    // apply for the mobile certificate from the start's prompt, through the agreement and the keypad
    @Test
    public void applyForTheMobileCertificateThroughTheAgreement() throws Exception {
        withCertificate("13800000002", "135790");
        // After the application, neither of the two no-certificate prompts may be showing.
        assertNull(shown("未检测到有效证书|本地证书丢失"));
        // the co-signing server holds this nurse's half of the key
        assertNotNull(server().shield().publicKey(SPUtil.get("USER", User.class).getId()));
    }

    /**
     * A nurse with a mobile certificate: the start's certificate check offers to apply (CertApplyDialog), the
     * certificate screen's apply opens the agreement (H001 has CertAgreementV2), which is read to its end and
     * accepted, the PIN is typed on the keypad, and the app is started again.
     */
    static MainActivity withCertificate(String phone, String pin) throws Exception {
        ShellTest.grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = ShellTest.home(phone);
        // an earlier test's certificate may still be on the server, with no key on this phone
        String prompt = "未检测到有效证书|本地证书丢失";
        assertTrue(waitFor(() -> shown(prompt) != null));
        shown(prompt).findViewById(R.id.dialog_tv_comfirm).performClick();
        CertActivity cert = (CertActivity) next();
        assertTrue(waitFor(() -> ((TextView) cert.findViewById(R.id.cert_apply)).getText().toString().matches("申请证书|补办证书")));
        shot(cert, "signing_cert_empty");
        cert.findViewById(R.id.cert_apply).performClick();
        ShadowActivity.IntentForResult request = shadowOf(cert).getNextStartedActivityForResult();
        // The same start is also queued on the application; it is taken off so it is not read as
        // the next screen.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The agreement screen is built by hand from the requested intent, with the certificate
        // screen waiting on its result.
        CertAgreeActivity agree = Robolectric.buildActivity(CertAgreeActivity.class, request.intent).setup().get();
        ScrollView text = agree.findViewById(R.id.cert_agree_dsv);
        View apply = agree.findViewById(R.id.cert_agree_apply);
        ShellTest.settle(1000);
        // Apply stays disabled until the agreement has been scrolled to its end.
        assertFalse(apply.isEnabled());
        // Scrolling by the content's full height reaches the bottom whatever the text length.
        text.scrollTo(0, text.getChildAt(0).getHeight());
        assertTrue(apply.isEnabled());
        shot(agree, "signing_cert_agree");
        apply.performClick();
        assertTrue(waitFor(agree::isFinishing));
        // Hands the agreement's result back to the certificate screen, as the platform would on
        // return.
        shadowOf(cert).receiveResult(request.intent, shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
        // 确定 after five digits leaves the keypad open and applies for nothing
        typePin(cert, pin.substring(0, 5));
        ShellTest.settle(500);
        assertNotNull(cert.findViewById(R.id.sccakeyboard_sure));
        // An empty serial shows no certificate was applied for after the short PIN.
        assertEquals(0, ((TextView) cert.findViewById(R.id.cert_tv_certSn)).getText().length());
        typePin(cert, pin.substring(5));
        assertTrue(waitFor(() -> ((TextView) cert.findViewById(R.id.cert_tv_certSn)).getText().length() > 0));
        shot(cert, "signing_cert");
        new ShellTest().releaseTabs();
        main = ShellTest.home(phone);
        ShellTest.settle(2000); // the start's key check finishes first: the SDK reports to its latest caller
        ShadowToast.reset(); // the certificate screen's 操作成功 is not the scan's
        return main;
    }

    /** The latest showing dialog with one of these texts (earlier starts' dialogs stay in the list). */
    private static Dialog shown(String texts) {
        Dialog found = null;
        // split takes a regex, so the bar is escaped; a bare "|" would split between every
        // character. Each later text that matches replaces the earlier find, so the last text
        // listed wins when several are showing.
        for (String text : texts.split("\\|")) {
            java.util.List<Dialog> showing = ShellTest.dialogsWith(text);
            if (!showing.isEmpty()) {
                found = showing.get(showing.size() - 1);
            }
        }
        return found;
    }

    /** Types the PIN on the app's keypad (SccaKeyBoard, in the activity's window) and confirms it. */
    static void typePin(Activity activity, String pin) throws Exception {
        assertTrue(waitFor(() -> activity.findViewById(R.id.sccakeyboard_sure) != null));
        for (char c : pin.toCharArray()) {
            // Only the characters '0' to '9' are allowed. For example, '7' - '0' = 7 selects
            // sccakeyboard_7. Any other character falls outside 0..9 and throws
            // ArrayIndexOutOfBoundsException.
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        shot(activity, "signing_keypad");
        activity.findViewById(R.id.sccakeyboard_sure).performClick();
    }
}
