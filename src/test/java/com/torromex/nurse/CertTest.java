/*
 * Drives the certificate screens under Robolectric: applying through the H5 page, reading and
 * agreeing to the agreement, the cloud certificate list, resetting the certificate PIN, and
 * turning the face and fingerprint shortcuts on and off. Tests sign in through helpers shared with
 * ShellTest, ShellSigningTest and SettingsTest, click through screens, and take each started
 * activity with next(). They wait on toasts, dialogs and view visibility. One test renames a
 * protocol in the server's list through reflection and restores it in a finally block, so later
 * tests see the original data. The Page helper plays the H5 page's part: it posts to the page's
 * backend with OkHttp and calls the kit's JsInterface methods, reading each answer from the
 * JavaScript the WebView last evaluated.
 */
package com.torromex.nurse;

import static com.torromex.nurse.SettingsTest.click;
import static com.torromex.nurse.SettingsTest.clickDialog;
import static com.torromex.nurse.SettingsTest.fromMine;
import static com.torromex.nurse.SettingsTest.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.mobileshielduikit.activity.UikitWebActivity;
import cn.com.torromex.mobileshielduikit.js.JsInterface;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.mvp.ui.activity.CertActivity;
import com.torromex.nurse.mvp.ui.activity.CertAgreeActivity;
import com.torromex.nurse.mvp.ui.activity.CertApplyH5Activity;
import com.torromex.nurse.mvp.ui.activity.CloudCertActivity;
import com.torromex.nurse.mvp.ui.activity.CloudCertApplyH5Activity;
import com.torromex.nurse.mvp.ui.fragment.MineFragment;
import com.torromex.nurse.mvp.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CertTest extends AppRunner {

    /**
     * Runs before every test so that activities an earlier test left open are closed before this
     * one starts its own flow.
     */
    @Before
    public void closeEarlierActivities() {
        SettingsTest.closeAll();
    }

    /**
     * Grants camera, all-files storage and audio on the application's shadow before any H5 screen
     * opens, so these flows do not depend on the app asking for them.
     */
    static void grantH5() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** New standard, no certificate yet: "mine" → certificate → the apply dialog → the H5 apply screen. */
    static Activity openCertApplyH5(String phone) throws Exception {
        grantH5();
        // The caller chooses the phone number to sign in with; the code H002 is passed as it
        // stands.
        MainActivity main = ShellTest.signInAt(phone, "H002");
        // The certificate entry exists only once the mine tab's fragment is attached, which is why
        // the next step waits for the view to appear rather than reading it at once.
        main.mNavigationView.setSelectedItemId(R.id.main_own);
        assertTrue(waitFor(() -> main.findViewById(R.id.mine_opera_cert) != null));
        idleFor(500);
        pause();
        // On an account with no certificate yet, this click opens the apply dialog; confirming it
        // is what starts CertApplyH5Activity.
        main.findViewById(R.id.mine_opera_cert).performClick();
        idleFor(100);
        clickDialog(R.id.dialog_tv_comfirm);
        // next() takes the activity the confirm click started, and the assertion pins it to the H5
        // apply screen.
        Activity h5 = next();
        assertEquals(CertApplyH5Activity.class, h5.getClass());
        return h5;
    }

    @Test
    public void h5ApplyStopsWithoutSdkLicence() throws Exception {
        Activity h5 = openCertApplyH5("13800000002");
        // the app fetched the page address, but the kit was never initialised: no page opens
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNull(next());

        // the cloud certificate (new standard) stops at the same point
        Activity mine = MineFragment.getInstance().getActivity();
        pause();
        // The cloud certificate entry is reached from the same main activity and goes through the
        // same confirm dialog, but it lands on CloudCertApplyH5Activity instead.
        mine.findViewById(R.id.mine_opera_cloud_cert).performClick();
        idleFor(100);
        clickDialog(R.id.dialog_tv_comfirm);
        Activity cloudH5 = next();
        assertEquals(CloudCertApplyH5Activity.class, cloudH5.getClass());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNull(next());
    }

    /** The agreement page: the nurse reads the agreement to its end, then agrees. */
    static void agreeAfterReading(Activity agree) throws Exception {
        WebView web = agree.findViewById(R.id.cert_agree_web);
        // The agreement arrives through loadDataWithBaseURL. Until it does, and until the page is
        // scrolled, the agree button must stay disabled.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertFalse(agree.findViewById(R.id.cert_agree_apply).isEnabled());
        // Robolectric's WebView lays out no page: give it the height of a long agreement
        web.setMinimumHeight(4000);
        // The shot is taken after the height is set, so the saved image shows the tall, unscrolled
        // page.
        AppRunner.shot(agree, "cert_agree");
        ScrollView scroll = agree.findViewById(R.id.cert_agree_dsv);
        // Scrolling to 10000 against a 4000 px web view reaches the scroll view's end. That end is
        // what enables the agree button, which is checked after the idle.
        scroll.scrollTo(0, 10000);
        idleFor(100);
        assertTrue(agree.findViewById(R.id.cert_agree_apply).isEnabled());
        click(agree, R.id.cert_agree_apply);
        // Agreeing finishes the page. Callers then read its result code and intent from its shadow
        // to hand back to the screen that started it.
        assertTrue(waitFor(agree::isFinishing));
    }

    /** The agreement cannot be fetched: reading the page to its end and tapping agree leaves the page open. */
    @Test
    public void agreeWithoutTheAgreementStaysOpen() throws Exception {
        AppRunner.signIn("13800000001");
        // Reads the server's private protocols list through reflection and renames the type "4"
        // entry, so the app's request for agreement 4 finds nothing. get() throws if the list has
        // no such entry.
        @SuppressWarnings("unchecked")
        JsonObject protocol = ((java.util.List<JsonObject>) org.robolectric.util.ReflectionHelpers.getField(server(), "protocols"))
                .stream().filter(p -> "4".equals(p.get("type").getAsString())).findFirst().get();
        protocol.addProperty("type", "4-withdrawn");
        try {
            // Starts CertAgreeActivity directly with the operation text and type 2 as extras,
            // skipping the screens that would normally open it.
            android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), CertAgreeActivity.class)
                    .putExtra("operation", "证书新办").putExtra("type", 2);
            Activity agree = org.robolectric.Robolectric.buildActivity(CertAgreeActivity.class, intent).setup().get();
            // Waits for the toast naming the missing agreement 4, which shows that the fetch
            // failed rather than loaded.
            assertTrue(waitFor(() -> "协议不存在: 4".equals(ShadowToast.getTextOfLatestToast())));
            // Uses the same 4000 px height and 10000 scroll as agreeAfterReading, so the button is
            // enabled even though no agreement was loaded.
            agree.findViewById(R.id.cert_agree_web).setMinimumHeight(4000);
            idleFor(100);
            ((ScrollView) agree.findViewById(R.id.cert_agree_dsv)).scrollTo(0, 10000);
            idleFor(100);
            assertTrue(agree.findViewById(R.id.cert_agree_apply).isEnabled());
            click(agree, R.id.cert_agree_apply);
            // Unlike the normal path, the page is not finishing right after the tap.
            assertFalse(agree.isFinishing());
        } finally {
            // Restores the type whether or not the assertions passed, so other tests still receive
            // agreement 4.
            protocol.addProperty("type", "4");
        }
    }

    @Test
    public void cloudCertificateListAndApply() throws Exception {
        grantH5();
        MainActivity main = (MainActivity) AppRunner.signIn("13800000001");
        // The cloud certificate entry on the mine tab opens CertActivity first; the cloud list is
        // one level further in, behind the title bar's second action.
        Activity cert = fromMine(main, R.id.mine_opera_cloud_cert);
        assertEquals(CertActivity.class, cert.getClass());
        idleFor(500);
        pause();
        click(cert, R.id.title_bar_tv_dis2);
        Activity cloud = next();
        assertEquals(CloudCertActivity.class, cloud.getClass());
        // The wait accepts either the empty-list view or the certificate view, so it passes
        // whatever the account holds at this point; it only needs the list to have loaded.
        assertTrue(waitFor(() -> cloud.findViewById(R.id.list_empty_root).getVisibility() == View.VISIBLE
                || cloud.findViewById(R.id.cloud_cert_root).getVisibility() == View.VISIBLE));

        click(cloud, R.id.cloud_cert_apply);
        Activity agree = next();
        assertEquals(CertAgreeActivity.class, agree.getClass());
        agreeAfterReading(agree);
        // Robolectric does not deliver a finished activity's result to its caller, so the
        // agreement's result code and intent are passed to the cloud list's onActivityResult by
        // hand.
        shadowOf(cloud).receiveResult(agree.getIntent(), shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
        TextView sn = cloud.findViewById(R.id.cloud_cert_tv_certSn);
        // After that result, the list must show its certificate view with a non-empty serial
        // number, meaning a certificate was issued.
        assertTrue(waitFor(() -> cloud.findViewById(R.id.cloud_cert_root).getVisibility() == View.VISIBLE && sn.getText().length() > 0));
        shot(cloud, "cloud_cert");

        // a certificate far from its end date is not renewed
        pause();
        click(cloud, R.id.cloud_cert_apply);
        // The dialog text is compared exactly. With a certificate just issued, tapping apply again
        // opens this dialog instead of the agreement page.
        assertEquals("当前证书在有效期内，请到期前1个月再更新!",
                ((TextView) dialogWith(R.id.dialog_tv_content).findViewById(R.id.dialog_tv_content)).getText().toString());
    }

    @org.junit.After
    public void releaseTabs() {
        // Delegates the per-test clean-up to ShellTest's releaseTabs on a fresh instance.
        new ShellTest().releaseTabs();
    }

    // the certificate PIN is reset with an SMS code; the certificate is re-issued under the new PIN
    @Test
    public void resetCertificatePinReissuesUnderTheNewPin() throws Exception {
        // The account starts with a certificate under PIN 123456. That old PIN is tried again at
        // the end and must fail.
        MainActivity main = ShellSigningTest.withCertificate("13800000001", "123456");
        CertActivity cert = (CertActivity) fromMine(main, R.id.mine_opera_cert);
        assertTrue(waitFor(() -> cert.findViewById(R.id.cert_tv_reset).getVisibility() == View.VISIBLE));
        click(cert, R.id.cert_tv_reset);
        Activity reset = next();
        click(reset, R.id.reset_tv_submit);
        // Submitting before any code is typed must stop with the empty-code toast, and no request
        // is sent.
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
        TextView send = reset.findViewById(R.id.reset_tv_code);
        String before = send.getText().toString();
        click(reset, R.id.reset_tv_code);
        // Any change in the send button's label counts as proof that the code request went out;
        // the test does not check what the new label says.
        assertTrue(waitFor(() -> !before.equals(send.getText().toString())));
        ((TextView) reset.findViewById(R.id.reset_et_code)).setText(server().lastSmsCode("13800000001"));
        // The code typed is the last one the server recorded for this phone. A correct code
        // reveals the new-PIN section.
        click(reset, R.id.reset_tv_submit);
        assertTrue(waitFor(() -> reset.findViewById(R.id.reset_new_root).getVisibility() == View.VISIBLE));
        ((TextView) reset.findViewById(R.id.reset_et_new_pin)).setText("246810");
        ((TextView) reset.findViewById(R.id.reset_et_re_pin)).setText("246811");
        click(reset, R.id.reset_tv_new_submit);
        // 246810 and 246811 differ only in the last digit, so the mismatch toast is expected
        // before the repeat is corrected.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        ((TextView) reset.findViewById(R.id.reset_et_re_pin)).setText("246810");
        shot(reset, "cert_reset_pin");
        click(reset, R.id.reset_tv_new_submit);
        clickDialog(R.id.dialog_tv_comfirm);
        // After the confirm, the reset screen starts the agreement page for a result. The intent
        // is taken from its shadow.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(reset).getNextStartedActivityForResult();
        // The same start is also queued on the application; taking it here keeps it from being
        // returned by a later lookup.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity agree = org.robolectric.Robolectric.buildActivity(CertAgreeActivity.class, request.intent).setup().get();
        agreeAfterReading(agree);
        // Hands the agreement's result back to the reset screen. The re-issue under the new PIN
        // follows from that result, and the screen then finishes.
        shadowOf(reset).receiveResult(request.intent, shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
        assertTrue(waitFor(reset::isFinishing));

        // the old PIN no longer signs; the new one does
        new ShellTest().releaseTabs();
        MainActivity home = ShellTest.home("13800000001");
        ShellTest.settle(2000);
        // Scanning a login QR asks for the certificate PIN. The old PIN must give the wrong-PIN
        // toast, and the same scan with 246810 must succeed.
        ShellTest.scan(home, ShellTest.qrText("envCode=login"));
        ShellSigningTest.typePin(home, "123456");
        assertTrue(waitFor(() -> "证书密码错误".equals(ShadowToast.getTextOfLatestToast())));
        ShellTest.scan(home, ShellTest.qrText("envCode=login"));
        ShellSigningTest.typePin(home, "246810");
        assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    // the H5 apply page (kit initialised by the test, which holds the licence) applies through the JS bridge
    @Test
    public void h5ApplyThroughTheJsBridge() throws Exception {
        // Initialising the kit with a company, a secret and a licence before the screen opens is
        // what lets the H5 page start, unlike in h5ApplyStopsWithoutSdkLicence.
        MobileShieldUIKit.getInstance().initSdk(RuntimeEnvironment.getApplication(), "standin-company", "standin-secret", "test-licence");
        Activity h5 = openCertApplyH5("13800000003");
        Page page = Page.opened();
        // Runs the page's side of the apply with PIN 135790.
        applyOnThePage(page, "135790");
        // the app asks the server for the apply's result, and the apply screen closes without an error
        assertTrue(waitFor(h5::isFinishing));
        // A null latest toast means this test showed no toast at all, error or otherwise.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Closing through the bridge with the apply operation type finishes the kit's web
        // activity.
        page.call("CERTBUSI_CLOSE_WEB_CA", "{\"operationType\":\"apply\"}");
        assertTrue(waitFor(page.web::isFinishing));
    }

    /** What the apply page does: the shield makes the CSR (the page's backend enrolled the nurse), the CA's certificate is imported. */
    static void applyOnThePage(Page page, String pin) throws Exception {
        // The user name and PIN are put into the JSON text unescaped, so they must hold no quote
        // or backslash.
        JsonObject csr = page.call("DUN_APPLY_CERT_CA", "{\"username\":\"" + page.user + "\",\"pin\":\"" + pin + "\"}");
        assertTrue(csr.toString(), csr.get("result").getAsBoolean());
        JsonObject report = new JsonObject();
        // The CSR sits in the shield answer's data object. It is reported to the backend together
        // with the shield user name.
        report.addProperty("csr", csr.getAsJsonObject("data").get("CSR").getAsString());
        report.addProperty("dunUserName", page.user);
        JsonObject issued = page.post("report", report);
        JsonObject material = new JsonObject();
        material.addProperty("username", page.user);
        material.addProperty("signCert", issued.get("signCert").getAsString());
        material.addProperty("encCert", issued.get("encCert").getAsString());
        // The backend's encKey is passed to the import as encPrivate. The two names differ between
        // the backend answer and the bridge call.
        material.addProperty("encPrivate", issued.get("encKey").getAsString());
        assertTrue(page.call("DUN_IMPORT_CERT_CA", material.toString()).get("result").getAsBoolean());
        // Completion is reported with the backend's entityId. The answer to this call is not
        // checked.
        page.call("CERTBUSI_CERT_APPLY_COMPLETED_CA", "{\"busiType\":\"apply\",\"entityId\":\"" + issued.get("entityId").getAsString() + "\"}");
    }

    /** The H5 page in the kit's UikitWebActivity, the app's latest screen: its backend and its calls into the JS bridge. */
    static final class Page {
        final Activity web;
        final WebView view;
        /**
         * The object the kit registered on the WebView under JS_NAME. Every bridge call goes
         * through it by reflection.
         */
        final JsInterface js;
        /**
         * The loaded URL with its query and trailing slash removed. For example, …/apply/?id=7
         * becomes …/apply, so post("info") goes to …/apply/info.
         */
        final String base;
        final JsonObject info;
        final String user;

        private Page(Activity web) throws Exception {
            this.web = web;
            view = findWebView(web);
            js = (JsInterface) shadowOf(view).getJavascriptInterface(UikitWebActivity.JS_NAME);
            base = shadowOf(view).getLastLoadedUrl().split("\\?")[0].replaceAll("/$", "");
            info = post("info", null);
            user = info.get("username").getAsString();
            // Registers a listener name with the bridge before the first call, so the kit has a
            // listener to answer.
            js.ADD_LISTENER("standinCallback");
            idleFor(2000); // the start's shield calls finish first: the SDK reports to its latest caller
        }

        static Page opened() throws Exception {
            // Waits for a queued start, then takes it with next(). It must be the kit's
            // UikitWebActivity.
            assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
            Activity web = next();
            assertEquals(UikitWebActivity.class, web.getClass());
            return new Page(web);
        }

        JsonObject post(String action, JsonObject body) throws Exception {
            return h5Post(base + "/" + action, body);
        }

        /** Calls the bridge as the page does; the kit's answer to the page's listener. */
        JsonObject call(String name, String body) throws Exception {
            // Looks up the public bridge method of that name taking one String, and wraps the body
            // as {"body": …} the way the page sends it.
            JsInterface.class.getMethod(name, String.class).invoke(js, "{\"body\":" + body + "}");
            // Names starting with CERTBUSI_ are answered under their own name; the others get a C_
            // prefix. For example, DUN_APPLY_CERT_CA is answered as C_DUN_APPLY_CERT_CA.
            String answer = name.startsWith("CERTBUSI_") ? name : "C_" + name;
            // Waits until the last evaluated script mentions that answer, because earlier scripts
            // belong to earlier calls.
            assertTrue(waitFor(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains(answer)));
            String callback = shadowOf(view).getLastEvaluatedJavascript();
            String quoted = callback.substring(callback.indexOf('(') + 1, callback.lastIndexOf(')'));
            // The text between the first '(' and the last ')' is a JSON string literal. It is
            // parsed once to get the string, then again to get the answer object.
            return JsonParser.parseString(JsonParser.parseString(quoted).getAsString()).getAsJsonObject();
        }
    }

    /**
     * Posts the body as JSON, or {} when it is null, and returns the answer's body object. The
     * response is closed by the try-with-resources.
     */
    private static JsonObject h5Post(String url, JsonObject body) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(RequestBody.create(
                body == null ? "{}" : body.toString(), MediaType.get("application/json"))).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("body");
        }
    }

    // the face shortcut is turned on with the certificate PIN (PIN and nonce stored), then off
    @Test
    public void faceShortcutOnWithTheCertificatePinAndOff() throws Exception {
        MainActivity main = ShellSigningTest.withCertificate("13800000001", "123456");
        // Sets the face device flags and makes face matching succeed before FaceHelper is
        // initialised, so the helper starts with them in place.
        com.huawei.facerecognition.FaceManager.setDevice(true, true, false);
        com.huawei.facerecognition.FaceManager.setFaceMatches(true);
        com.torromex.nurse.face.FaceHelper.getInstance().init(RuntimeEnvironment.getApplication());
        Activity manage = fromMine(main, R.id.mine_opera_sign);
        idleFor(500);
        manage.findViewById(R.id.manage_opera_face).performClick();
        Activity face = next();
        idleFor(1000);
        click(face, R.id.face_tv_submit);
        // Submitting with the agreement box unchecked must stop with a toast, and the PIN prompt
        // does not open yet.
        assertEquals("请阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) face.findViewById(R.id.face_check_proto)).setChecked(true);
        click(face, R.id.face_tv_submit);
        ShellSigningTest.typePin(face, "123456");
        // Turning the shortcut on stores the typed certificate PIN as the face PIN, and a nonce
        // must be stored too.
        assertTrue(waitFor(() -> "123456".equals(SPUtil.get(com.torromex.nurse.entity.Config.getFacePin(), String.class))
                && SPUtil.get(com.torromex.nurse.entity.Config.getFreeNonce(), String.class) != null));
        shot(face, "face_on");
        android.widget.CompoundButton sw = face.findViewById(R.id.face_auth_switch);
        assertTrue(sw.isChecked());
        // The switch is marked pressed before it is unchecked, as a user's tap would leave it.
        sw.setPressed(true);
        sw.setChecked(false);
        // Turning the shortcut off removes the stored face PIN and shows the screen's normal
        // section again.
        assertNull(SPUtil.get(com.torromex.nurse.entity.Config.getFacePin(), String.class));
        assertEquals(View.VISIBLE, face.findViewById(R.id.face_normal_root).getVisibility());
    }

    // the fingerprint shortcut is turned on with the certificate PIN (PIN and nonce stored), then off
    @Test
    public void fingerprintShortcutOnWithTheCertificatePinAndOff() throws Exception {
        MainActivity main = ShellSigningTest.withCertificate("13800000001", "123456");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT, Manifest.permission.USE_BIOMETRIC);
        android.hardware.fingerprint.FingerprintManager fm = app.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        org.robolectric.shadows.ShadowFingerprintManager fingers = org.robolectric.shadow.api.Shadow.extract(fm);
        // Hardware is reported present, one fingerprint is enrolled and the keyguard is secure, so
        // the app can offer the fingerprint prompt.
        fingers.setIsHardwareDetected(true);
        fingers.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        Activity manage = fromMine(main, R.id.mine_opera_sign);
        idleFor(500);
        manage.findViewById(R.id.manage_opera_finger).performClick();
        Activity finger = next();
        idleFor(1000);
        ((android.widget.CheckBox) finger.findViewById(R.id.finger_check_proto)).setChecked(true);
        click(finger, R.id.finger_tv_submit);
        ShellSigningTest.typePin(finger, "123456");
        idleFor(1000);
        // After the PIN is accepted, the pending fingerprint authentication is made to succeed,
        // which completes turning the shortcut on.
        fingers.authenticationSucceeds();
        assertTrue(waitFor(() -> "123456".equals(SPUtil.get(com.torromex.nurse.entity.Config.getFingerPin(), String.class))
                && SPUtil.get(com.torromex.nurse.entity.Config.getFreeNonce(), String.class) != null));
        shot(finger, "finger_on");
        android.widget.CompoundButton sw = finger.findViewById(R.id.finger_auth_switch);
        assertTrue(sw.isChecked());
        sw.setPressed(true);
        sw.setChecked(false);
        // Turning the switch off removes the stored fingerprint PIN and shows the normal section
        // again.
        assertNull(SPUtil.get(com.torromex.nurse.entity.Config.getFingerPin(), String.class));
        assertEquals(View.VISIBLE, finger.findViewById(R.id.finger_normal_root).getVisibility());
    }

    /**
     * Returns the first WebView among the window's views, or null when the window holds none.
     */
    static WebView findWebView(Activity a) {
        return all(a.getWindow().getDecorView(), WebView.class).stream().findFirst().orElse(null);
    }
}
