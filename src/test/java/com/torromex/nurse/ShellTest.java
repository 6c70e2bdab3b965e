/*
 * Robolectric tests that sign a nurse in against the test server, start the home screen and drive
 * its update dialogs, protocol prompt, QR scan, statistics and sign log, version screen and log
 * viewer, checking toasts, dialogs and started activities. The static helpers are shared with the
 * signing tests: home and signInAt keep the started home screen in sMain, and releaseTabs, run
 * after each test, strips that screen's fragments and clears sMain. Dialogs are found by filtering
 * Robolectric's list of shown dialogs to those still showing that hold a given text. Waits poll a
 * condition through waitFor, and settle turns a wall-clock deadline into such a condition.
 */
package com.torromex.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.xlog.XLogActivity;

import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.mvp.model.CertApplyH5Model;
import com.torromex.nurse.mvp.model.LoginModel;
import com.torromex.nurse.mvp.model.ServerModel;
import com.torromex.nurse.mvp.ui.activity.GeofenceActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.activity.RecordActivity;
import com.torromex.nurse.mvp.ui.activity.StatisticsActivity;
import com.torromex.nurse.mvp.ui.activity.VersionActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Base64;
import javax.imageio.ImageIO;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main shell, home, QR scan, statistics, version and log viewer. */
public class ShellTest extends AppRunner {

    // ---- home bootstrap ----

    @Test
    public void homeBootstrapShowsTabsCountersCertificateAndUpdate() throws Exception {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MainActivity main = home("13800000001");
        // Both conditions sit in one wait, so the test goes on only after the server's counters
        // and the home screen's own update check have both arrived.
        assertTrue(waitFor(() -> badge(main, 1).getVisibility() == View.VISIBLE && dialogShowing("发现新版本 1.0.1")));
        // tabs follow the hospital's uiConfig (H001 has AuthorizedSign), badges the server's counters
        assertTrue(main.mNavigationView.getMenu().findItem(R.id.main_auth).isVisible());
        // Index 1 is the second item view of the navigation menu and index 2 the third; the
        // expected numbers are the counters the server returns.
        assertEquals("3", badge(main, 1).getText().toString());
        assertEquals("2", badge(main, 2).getText().toString());
        // no certificate yet: the certificate check asks to apply for one
        assertTrue(waitFor(() -> dialogShowing("未检测到有效证书")));
        shot(main, "shell_home");
    }

    @Test
    public void forcedUpdateDialogStaysAfterUpdateNow() throws Exception {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MainActivity main = home("13800000001");
        // Waiting for exactly one dialog first means the second one counted below can only come
        // from the explicit checkAppUpdate call.
        assertTrue(waitFor(() -> dialogsWith("发现新版本 1.0.1").size() == 1));
        HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
        // The saved hospital's appUpdate uiConfig entry is rewritten to the single value
        // CAUpdate_Force and stored back, so the next update check reads a forced update.
        hospital.getUiConfig().stream().filter(c -> "appUpdate".equals(c.getKey()))
                .forEach(c -> c.setValue(java.util.Collections.singletonList("CAUpdate_Force")));
        SPUtil.put("HOSPITAL", hospital);
        main.checkAppUpdate();
        assertTrue(waitFor(() -> dialogsWith("发现新版本 1.0.1").size() == 2));
        // The earlier dialog is still showing and comes first in shown order, so index 1 is the
        // one raised under the forced setting.
        Dialog forced = dialogsWith("发现新版本 1.0.1").get(1);
        // a forced update's 立即更新 leaves the dialog up
        forced.findViewById(android.R.id.button1).performClick();
        settle(500);
        assertTrue(forced.isShowing());
    }

    @Test
    public void hospitalSavedWithoutItsNoteGetsItBackAtStart() throws Exception {
        home("13800000001");
        HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
        String note = hospital.getNote();
        // The note is read before it is cleared, and the hospital is restarted with releaseTabs
        // first so the new home screen can add the tab fragments.
        hospital.setNote(null);
        SPUtil.put("HOSPITAL", hospital);
        releaseTabs();
        launch();
        idleFor(2000);
        // sMain points at the new home screen so the After step releases its tabs, not the old
        // one's.
        sMain = (MainActivity) next();
        assertTrue(waitFor(() -> note.equals(SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class).getNote())));
    }

    // ---- supplemental protocol (saving it checks the phone's key: see ShellSigningTest) ----

    @Test
    public void supplementalProtocolIsShownUntilAcceptedAfterItsCountdown() throws Exception {
        home("13800000001");
        assertTrue(waitFor(() -> findDialog("同意并签署协议") != null));
        Dialog dialog = findDialog("同意并签署协议");
        TextView confirm = dialog.findViewById(R.id.dialog_tv_comfirm);
        // The confirm starts disabled with a three-second countdown in its label; after three
        // seconds of idling the suffix is gone and the button is enabled.
        assertEquals("同意并签署协议(3s)", confirm.getText().toString());
        assertFalse(confirm.isEnabled());
        idleFor(3000);
        assertEquals("同意并签署协议", confirm.getText().toString());
        assertTrue(confirm.isEnabled());
        // Nothing was clicked, so the protocol stays up: the dialog is dismissed only by accepting
        // it.
        assertTrue(dialog.isShowing());
    }

    // ---- scan a PC QR code (H002: new standard with a geofence) ----

    @Test
    public void scannedQrTextsThatAreNotPcCodesAreRejected() throws Exception {
        MainActivity main = signInAt("13800000001", "H002");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        scan(main, "https://example.invalid/hello");
        // An unrelated link is rejected without a server call, so the toast is checked at once
        // with no wait.
        assertEquals("解析二维码失败,请稍后重试", ShadowToast.getTextOfLatestToast());
        scan(main, server().baseUrl() + "pc/qr?t=QR-NOT-ISSUED");
        // A server link with a token the server never issued is rejected only after the server
        // replies, hence the wait.
        assertTrue(waitFor(() -> "二维码无效或已过期".equals(ShadowToast.getTextOfLatestToast())));
        ScanUtil.setScanText(null);
        scan(main, null);
        // A null scan text is how the scan screen reports that nothing was read.
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanOutsideTheFenceOpensTheOutOfAreaDialog() throws Exception {
        MainActivity main = signInAt("13800000001", "H002");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        at(39.9087, 116.3975); // Beijing, far from the Chengdu campus fence
        scan(main, qrText("envCode=login"));
        assertTrue(waitFor(() -> dialogShowing("当前位置不在允许签名的区域内")));
        // the dialog's confirm shows the allowed area on the map
        findDialog("当前位置不在允许签名的区域内").findViewById(R.id.dialog_tv_comfirm).performClick();
        assertEquals(GeofenceActivity.class, next().getClass());
    }

    @Test
    public void scanInsideTheFenceWithoutCertificateAsksToApply() throws Exception {
        MainActivity main = signInAt("13800000001", "H002");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // A position the test places inside the H002 fence, so the scan gets past the area check
        // to the certificate check.
        at(30.6700, 104.0600);
        scan(main, qrText("envCode=signature&type=SOURCE_DATA&dataId=R1003"));
        // The apply prompt here is a support-library fragment found by its tag, not a Dialog in
        // ShadowDialog's list.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CertApplyDialog") != null));
    }

    // ---- the launch prompt for password-free use of a new-standard cloud certificate ----

    @Test
    public void cloudCertificateHolderIsOfferedPasswordFreeUseAtLaunch() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The true flag posts the cloud-certificate page's report before launch, so this nurse
        // starts already holding a cloud certificate.
        signInAt("13800000003", "H002", true);
        assertTrue(waitFor(() -> dialogShowing("自动签署授权")));
        Dialog prompt = findDialog("自动签署授权");
        shot(sMain, "shell_password_free");
        prompt.findViewById(R.id.dialog_tv_comfirm).performClick();
        assertFalse(prompt.isShowing());
    }

    // ---- statistics and sign log ----

    @Test
    public void statisticsShowCountersAndTheSignLogByDateRange() throws Exception {
        MainActivity main = home("13800000001");
        main.findViewById(R.id.home_sign_log).performClick();
        StatisticsActivity stats = (StatisticsActivity) next();
        assertNotNull(stats);
        TextView toSign = stats.findViewById(R.id.statistics_tv_tosign);
        // The counters load from the server after the screen opens, so the value is awaited rather
        // than read at once.
        assertTrue(waitFor(() -> "3".equals(toSign.getText().toString())));
        shot(stats, "shell_statistics");

        stats.findViewById(R.id.statistics_btn_auth).performClick();
        RecordActivity record = (RecordActivity) next();
        ListView list = record.findViewById(R.id.record_recycle);
        // With no date range chosen the log lists two entries; the range below narrows it to one.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        // from ten days ago to today: only the scan login of three days ago
        pickDate(record, R.id.record_tv_starttime, -10);
        pickDate(record, R.id.record_tv_endtime, 0);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        shot(record, "shell_record");
        // a start after the end is refused before asking the server
        pickDate(record, R.id.record_tv_starttime, 1);
        assertEquals("开始时间晚于结束时间", ShadowToast.getTextOfLatestToast());
        // The list's empty view is shown after the refused range.
        assertEquals(View.VISIBLE, record.findViewById(R.id.list_empty_root).getVisibility());
    }

    // ---- version check and log viewer ----

    @Test
    public void versionShowsTheNewerReleaseAndLogoTapsOpenTheLogs() throws Exception {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        LogUtils.initLog(); // the first-run notice of an earlier session switched the log files on
        MainActivity main = home("13800000001");
        // Waiting for the home screen's dialog first makes the count of two below belong to the
        // version screen's own check.
        assertTrue(waitFor(() -> dialogsWith("发现新版本 1.0.1").size() == 1)); // the home screen's own check
        VersionActivity version = openVersion(main);
        View badge = version.findViewById(R.id.version_tv_has_newversion);
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
        // The installed version is 1.0.0 while the server offers 1.0.1, which is why the
        // new-version badge appears.
        assertEquals("1.0.0", ((TextView) version.findViewById(R.id.version_tv_version)).getText().toString());
        version.findViewById(R.id.version_tv_update).performClick();
        assertTrue(waitFor(() -> dialogsWith("发现新版本 1.0.1").size() == 2));
        shot(version, "shell_version");
        // 立即更新 on the version screen's dialog hands the release the server offers to the device, which downloads it
        dialogsWith("发现新版本 1.0.1").get(1).findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().startsWith(server().baseUrl()));
        // The download link must lie under the test server's base URL, and the test fetches it to
        // confirm the server answers 200.
        assertEquals(200, ((HttpURLConnection) new URL(download.getDataString()).openConnection()).getResponseCode());

        // Writes a line so the log viewer's list has at least one entry to show.
        LogUtils.info("shell test log line");
        // MultiClickDetector(5) answers true above five quick taps: the sixth opens the viewer
        for (int i = 0; i < 6; i++) {
            version.findViewById(R.id.version_img_logo).performClick();
        }
        Activity logs = next();
        assertEquals(XLogActivity.class, logs.getClass());
        ListView list = logs.findViewById(R.id.xlog_lv);
        assertTrue(list.getAdapter().getCount() >= 1);
        shot(logs, "shell_xlog");
    }

    @Test
    public void versionSameAsTheLatestReportsUpToDate() throws Exception {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The server's latest version is lowered to match the installed one, and the finally block
        // puts back 1.0.1, which the other tests expect.
        server().setLatestAppVersion("1.0.0");
        try {
            MainActivity main = home("13800000001");
            VersionActivity version = openVersion(main);
            settle(2000);
            assertEquals(View.GONE, version.findViewById(R.id.version_tv_has_newversion).getVisibility());
            version.findViewById(R.id.version_tv_update).performClick();
            assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
        } finally {
            server().setLatestAppVersion("1.0.1");
        }
    }

    // ---- the home screen's loading tips and double-back exit ----

    @Test
    public void loadingHiddenBeforeItAppearsStaysHidden() throws Exception {
        MainActivity main = home("13800000001");
        // Hiding straight after showing must cancel the pending show; the settle lets any delayed
        // show run before the check.
        main.showLoading(false, "加载中");
        main.dissLoading();
        settle(500);
        assertTrue(dialogsWith("加载中").isEmpty());
    }

    @Test
    public void doubleBackExitAlsoClosesAScreenWhoseOlderCopyClosedFirst() throws Exception {
        MainActivity main = home("13800000001");
        // The older copy is destroyed before the back presses, so only the newer copy is still
        // open when the exit runs.
        org.robolectric.android.controller.ActivityController<VersionActivity> older = Robolectric.buildActivity(VersionActivity.class).setup();
        VersionActivity newer = Robolectric.buildActivity(VersionActivity.class).setup().get();
        older.pause().stop().destroy();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two back presses in a row exit: the home screen finishes and so does the newer version
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(newer.isFinishing());
    }

    // ---- helpers ----

    private static MainActivity sMain;

    /** AppRunner.signIn, keeping the home screen so its fragments can be let go after the test. */
    static MainActivity home(String phone) throws Exception {
        // The home screen is kept in sMain so releaseTabs can take its fragments off after the
        // test.
        sMain = (MainActivity) signIn(phone);
        return sMain;
    }

    /**
     * The home tabs are process-wide fragment singletons: take them off this test's home screen so the next
     * test's home screen can add them.
     */
    @After
    public void releaseTabs() {
        // The null check makes a second call a no-op, so the signing tests can call this mid-test
        // and again in their own After step.
        if (sMain != null) {
            // These are framework fragments, so the framework FragmentManager is used, not the
            // support one.
            android.app.FragmentManager fm = sMain.getFragmentManager();
            android.app.FragmentTransaction t = fm.beginTransaction();
            for (android.app.Fragment f : fm.getFragments()) {
                t.remove(f);
            }
            // Committing now, with state loss allowed, removes every fragment before the next home
            // screen starts, even if this activity has saved its state.
            t.commitNowAllowingStateLoss();
            sMain = null;
        }
    }

    static MainActivity signInAt(String phone, String hospitalId) throws Exception {
        // The plain sign-in, with no cloud certificate applied for.
        return signInAt(phone, hospitalId, false);
    }

    /**
     * AppRunner.signIn at the hospital with this id (passing its slide captcha); with CLOUD_CERT the
     * earlier session also applied for a cloud certificate on the H5 page (the page's report).
     */
    static MainActivity signInAt(String phone, String hospitalId, boolean cloudCert) throws Exception {
        useStandIns();
        SPUtil.put("IS_FIRST", false);
        HospitalResponse.Hospital hospital = null;
        // The loop keeps the last hospital with this id; with no match hospital stays null and the
        // domain change below throws a NullPointerException.
        for (HospitalResponse.Hospital h : new ServerModel().getHospital().blockingFirst().getBody()) {
            if (hospitalId.equals(h.getId())) {
                hospital = h;
            }
        }
        SPUtil.put("HOSPITAL", hospital);
        // The nurse server address gets a trailing slash when it lacks one, so paths like api/...
        // append cleanly; Retrofit is pointed at it before any login call.
        RetrofitUtils.changeDomain(hospital.getNurseServer().endsWith("/") ? hospital.getNurseServer() : hospital.getNurseServer() + "/");
        LoginModel login = new LoginModel();
        String base = hospital.getNurseServer().endsWith("/") ? hospital.getNurseServer() : hospital.getNurseServer() + "/";
        // The SMS is sent with the captcha verification, then the login uses the code the server
        // recorded last for this phone.
        login.doSendSms(phone, slideCaptcha(base)).blockingFirst();
        LoginResponse response = login.doLogin(phone, server().lastSmsCode(phone)).blockingFirst();
        // The user and token are stored where the app reads them at launch, so it starts signed
        // in.
        SPUtil.put("USER", response.getBody());
        SPUtil.put("TOKEN", response.getBody().getToken());
        if (cloudCert) {
            // An empty form is posted to the page URL plus /report before launch, so the start
            // sees the certificate.
            post(new CertApplyH5Model().fetchCloudCertPageUrl().blockingFirst().getBody().getUrl() + "/report", "");
        }
        launch();
        idleFor(2000);
        // The launched home screen is kept in sMain for releaseTabs.
        sMain = (MainActivity) next();
        return sMain;
    }

    /** Slides the captcha's piece onto the dark gap of its picture; returns the captchaVerification. */
    static String slideCaptcha(String base) throws Exception {
        // post returns the reply's body object, which holds the picture, the y offset and the
        // token.
        JsonObject captcha = post(base + "api/nurse/user/getCaptcha", "captchaType=blockPuzzle");
        byte[] png = Base64.getDecoder().decode(captcha.get("originalImageBase64").getAsString());
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(png));
        // The row just below the reported y is scanned.
        int y = captcha.get("y").getAsInt() + 1;
        int x = 0;
        // The alpha byte is masked off, so x ends as the first column from the left whose RGB is
        // 0x202020.
        while ((picture.getRGB(x, y) & 0xffffff) != 0x202020) {
            x++;
        }
        // Only the found x is solved; y is sent as 5, and pointJson is URL-encoded since it
        // travels inside a form field.
        JsonObject checked = post(base + "api/nurse/user/checkCaptcha", "token=" + captcha.get("token").getAsString()
                + "&captchaType=blockPuzzle&pointJson=" + URLEncoder.encode("{\"x\":" + x + ",\"y\":5}", "UTF-8"));
        return checked.get("captchaVerification").getAsString();
    }

    /**
     * The form is sent UTF-8 encoded; a reply other than 2xx makes getInputStream throw, failing
     * the test. The parsed reply's body object is returned.
     */
    static JsonObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("body");
        }
    }

    /** A PC QR text made by the stand-in server (standin/qr). */
    static String qrText(String query) throws Exception {
        try (InputStream in = new URL(server().baseUrl() + "standin/qr?" + query).openStream()) {
            // The QR text is trimmed so a trailing newline in the reply does not become part of
            // the scan.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /** Taps scan on the home tab; the scan screen reads TEXT (null: nothing) and hands it back. */
    static void scan(MainActivity main, String text) throws Exception {
        ScanUtil.setScanText(text);
        main.findViewById(R.id.home_tv_scan).performClick();
        // The scan is started for a result, so the request intent is taken from the home screen's
        // shadow.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("scan screen not started", request);
        // The same start is also dropped from the application's queue, so later checks of started
        // activities do not see the scan screen.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The scan screen is built from the request intent and set up, which reads the prepared
        // text and sets its result.
        Activity scanner = Robolectric.buildActivity(ScanKitActivity.class, request.intent).setup().get();
        // Its result code and intent are fed back to the home screen as if the scan screen had
        // returned.
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle(300);
    }

    /** Runs the main looper for about MILLIS of real time (background HTTP replies arrive). */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The wait ends once the wall clock passes the deadline, e.g. settle(500) polls for about
        // half a second.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    static void grant(String... permissions) {
        // Permissions are granted on the application, so every activity sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The phone's GPS is on and knows where it is. */
    static void at(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is delivered, so location requests on it are
        // served.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both time stamps are set to now, so the fix carries the current time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    static VersionActivity openVersion(MainActivity main) throws Exception {
        // The own tab is selected and idled so its account row exists before it is tapped.
        main.mNavigationView.setSelectedItemId(R.id.main_own);
        idleFor(500);
        // Earlier starts are cleared so the activity taken next is the version screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.mine_opera_account_app).performClick();
        return (VersionActivity) next();
    }

    /** Taps the date field, turns the pickers to today + DAYS and confirms. */
    static void pickDate(Activity activity, int fieldId, int days) {
        activity.findViewById(fieldId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        List<NumberPicker> pickers = all(picker.getWindow().getDecorView(), NumberPicker.class);
        // The pickers are taken in view order: year, month, day.
        pickers.get(0).setValue(c.get(Calendar.YEAR));
        // Calendar months count from 0, so January (0) is set as 1.
        pickers.get(1).setValue(c.get(Calendar.MONTH) + 1);
        pickers.get(2).setValue(c.get(Calendar.DAY_OF_MONTH));
        findText(picker.getWindow().getDecorView(), "确定").performClick();
        // The field must then show the chosen day as yyyy-MM-dd, proving the picker's confirm was
        // applied.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime()),
                ((TextView) activity.findViewById(fieldId)).getText().toString());
    }

    static TextView badge(MainActivity main, int index) {
        // The navigation view's first child is its menu view, whose item at INDEX holds the badge.
        ViewGroup menu = (ViewGroup) main.mNavigationView.getChildAt(0);
        return ((ViewGroup) menu.getChildAt(index)).findViewById(R.id.tv_badge);
    }

    /** The showing dialogs that hold this text, in the order they were shown. */
    static List<Dialog> dialogsWith(String text) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs that were dismissed or have no window are skipped; the text test is a
            // substring match.
            if (d.isShowing() && d.getWindow() != null && findText(d.getWindow().getDecorView(), text) != null) {
                found.add(d);
            }
        }
        return found;
    }

    static boolean dialogShowing(String text) {
        return findDialog(text) != null;
    }

    /** The first showing dialog that holds this text, or null. */
    static Dialog findDialog(String text) {
        List<Dialog> found = dialogsWith(text);
        // The first match is the oldest still-showing one; the signing tests take the latest
        // instead.
        return found.isEmpty() ? null : found.get(0);
    }

    static View findText(View v, String text) {
        // Buttons are TextViews too, so a label like 确定 is found; the first TextView in the list
        // whose text contains the string wins.
        return all(v, TextView.class).stream().filter(t -> t.getText().toString().contains(text)).findFirst().orElse(null);
    }
}
