/*
 * Drives the settings screens reached from the home screen's "mine" tab through the real
 * activities under Robolectric. These screens cover the agreement pages, account deletion, signets
 * drawn by hand or cropped from a photo, the geofence map shown when signing outside the allowed
 * area, the auto-sign period and window, and the face and fingerprint shortcuts. Each test signs
 * in and walks from screen to screen through the helpers here. fromMine, click and clickDialog
 * find views, click them and idle so results settle, and next() returns the activity just started.
 * Before each test, closeAll destroys the activities earlier tests left behind. Before any click
 * that starts an activity, pause() waits past the base activity's one-second guard.
 */
package com.torromex.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;

import com.huawei.facerecognition.FaceManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.com.torromex.camera2.activity.PhotoCropActivity;

import com.torromex.nurse.http.response.AutoSignResponse;
import com.torromex.nurse.http.response.SignetResponse;
import com.torromex.nurse.mvp.model.AutoSignModel;
import com.torromex.nurse.mvp.ui.activity.SignetWriteActivity;

import java.io.File;
import java.io.FileOutputStream;
import android.app.Instrumentation;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.torromex.nurse.mvp.ui.fragment.AuthFragment;
import com.torromex.nurse.mvp.ui.fragment.HomeFragment;
import com.torromex.nurse.mvp.ui.fragment.InformFragment;
import com.torromex.nurse.mvp.ui.fragment.MineFragment;
import com.torromex.nurse.mvp.ui.fragment.SourceFragment;

import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.mvp.ui.activity.AutoSignActivity;
import com.torromex.nurse.face.FaceHelper;
import com.torromex.nurse.mvp.ui.activity.FaceActivity;
import com.torromex.nurse.mvp.ui.activity.FingerActivity;
import com.torromex.nurse.mvp.ui.activity.GeofenceActivity;
import com.torromex.nurse.mvp.ui.activity.ManageActivity;
import com.torromex.nurse.mvp.ui.activity.LoginActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.activity.ProtoManagerActivity;
import com.torromex.nurse.mvp.ui.activity.ProtocolActivity;
import com.torromex.nurse.mvp.ui.activity.SecurityActivity;
import com.torromex.nurse.mvp.ui.activity.SignetActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppRunner {

    /**
     * A new test is a new run of the app: the activities an earlier test left open are destroyed,
     * so the app's single tab fragments (static instances) detach from them.
     */
    @Before
    public void closeEarlierActivities() {
        closeAll();
    }

    /**
     * The five tab fragments are single static instances that outlive a test. Any of their host
     * activities still alive is taken through pause, stop and destroy in the framework's order, so
     * the next sign-in attaches the tabs to a fresh home screen.
     */
    static void closeAll() {
        Instrumentation inst = ShadowInstrumentation.getInstrumentation();
        for (Fragment tab : new Fragment[]{HomeFragment.getInstance(), AuthFragment.getInstance(),
                SourceFragment.getInstance(), InformFragment.getInstance(), MineFragment.getInstance()}) {
            Activity a = tab.getActivity();
            if (a != null && !a.isDestroyed()) {
                inst.callActivityOnPause(a);
                inst.callActivityOnStop(a);
                inst.callActivityOnDestroy(a);
            }
        }
    }

    /** The skip() of the app's base activity ignores a second start within one second. */
    static void pause() throws InterruptedException {
        // 1100 ms is just over the one-second window, so the next click that starts an activity is
        // not dropped as a repeat.
        Thread.sleep(1100);
    }

    /** Signs in and opens the "mine" tab, then clicks the item with the given id there. */
    static Activity fromMine(String phone, int item) throws Exception {
        return fromMine((MainActivity) signIn(phone), item);
    }

    /** Opens the "mine" tab of this home screen, then clicks the item with the given id there. */
    static Activity fromMine(MainActivity main, int item) throws Exception {
        // Selecting the tab item switches the home screen to the "mine" tab; the item to click
        // only exists once that fragment's view is built, hence the wait before clicking.
        main.mNavigationView.setSelectedItemId(R.id.main_own);
        assertTrue(waitFor(() -> main.findViewById(item) != null));
        pause();
        main.findViewById(item).performClick();
        return next();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleFor(100);
    }

    /** Clicks a button of the newest showing dialog that has it (other prompts may be up as well). */
    static void clickDialog(int id) {
        java.util.List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from newest to oldest and clicks only in the first one that is
        // still showing and contains the id. If none has it, nothing is clicked and the caller's
        // later assertions fail instead.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                dialogs.get(i).findViewById(id).performClick();
                break;
            }
        }
        idleFor(100);
    }

    @Test
    public void agreementsOpenByType() throws Exception {
        // The agreement manager lists three entries; each opens the protocol screen, whose web
        // view must have loaded HTML containing the matching phrase, compared case-insensitively.
        Activity manager = fromMine("13800000001", R.id.mine_opera_proto);
        assertEquals(ProtoManagerActivity.class, manager.getClass());
        shot(manager, "proto_manager");
        int[] items = {R.id.proto_manager_1, R.id.proto_manager_2, R.id.proto_manager_3};
        String[] words = {"user agreement", "certificate is issued", "stores your phone number"};
        for (int i = 0; i < items.length; i++) {
            pause();
            click(manager, items[i]);
            Activity proto = next();
            assertEquals(ProtocolActivity.class, proto.getClass());
            WebView web = proto.findViewById(R.id.proto_web);
            // The page arrives through loadDataWithBaseURL, so the test waits until the shadow web
            // view has recorded such a call before reading its data.
            assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
            String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.toLowerCase().contains(words[i].toLowerCase()));
            if (i == 0) {
                shot(proto, "protocol");
            }
        }
    }

    /**
     * Runs in a sandbox of its own (another graphics mode), so the stand-in server whose account
     * it deletes is not the one the other tests share.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void destroyAccountGoesToLogin() throws Exception {
        // Uses its own phone number, so deleting this account leaves the numbers the other tests
        // sign in with untouched.
        Activity security = fromMine("13800000002", R.id.mine_opera_account_security);
        assertEquals(SecurityActivity.class, security.getClass());
        shot(security, "security");
        click(security, R.id.security_opera_destroy_user);
        clickDialog(R.id.dialog_tv_comfirm);
        // Confirming the deletion must close the security screen, open login and remove the stored
        // token, which then reads back as null.
        assertTrue(waitFor(security::isFinishing));
        assertEquals(LoginActivity.class, next().getClass());
        assertEquals(null, SPUtil.get("TOKEN", String.class));
    }

    static SignetResponse.Signet signetAt(ListView list, int i) {
        // Adapter items on the signet list are signet records, so the cast yields the record shown
        // at row i.
        return (SignetResponse.Signet) list.getAdapter().getItem(i);
    }

    /** Taps a button of the list row at position i. */
    static void clickRow(ListView list, int i, int id) {
        // getView with a null convertView builds a new row for position i that is not attached to
        // the list; clicking its button still reaches the adapter's handler for that row.
        list.getAdapter().getView(i, null, list).findViewById(id).performClick();
    }

    static void grantCameraAndFiles() {
        // Granted up front, so the signet and sign screens do not stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * xy holds x,y pairs: DOWN at the first pair, a MOVE for each following pair, then UP at the
     * last pair. For example, 40,60,120,200,200,90,260,300 gives DOWN at (40,60), MOVEs at t+2,
     * t+4 and t+6, and UP at (260,300) at t+8. At least one pair is required.
     */
    static void stroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void signetHandwritingThenDefaultAndInvalidate() throws Exception {
        grantCameraAndFiles();
        Activity signet = fromMine("13800000001", R.id.mine_opera_sign_manager);
        assertEquals(SignetActivity.class, signet.getClass());
        ListView list = signet.findViewById(R.id.signet_list_view);
        // The list is filled by a network reply, so the test waits for rows before recording the
        // count and the id of row 0, taken as the current default.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        int before = list.getAdapter().getCount();
        String oldDefault = signetAt(list, 0).getId();

        pause();
        click(signet, R.id.signet_add);
        shot(signet, "signet_add_dialog");
        clickDialog(R.id.signet_handwriting);
        Activity write = next();
        assertEquals(SignetWriteActivity.class, write.getClass());
        idleFor(100);
        // nothing drawn yet
        click(write, R.id.signet_write_comfirm);
        // Confirming with an empty pad must be refused with a toast instead of closing the screen.
        assertEquals("未输入签名内容", ShadowToast.getTextOfLatestToast());
        View pad = write.findViewById(R.id.signet_write_signatureview);
        shot(write, "signet_write"); // lays the pad out at screen size; a new size starts a blank pad
        stroke(pad, 40, 60, 120, 200, 200, 90, 260, 300);
        shot(write, "signet_write");
        click(write, R.id.signet_write_comfirm);
        assertTrue(write.isFinishing());
        // The write screen's result is handed back to the signet screen by hand, which then
        // uploads the drawing and adds a row at the end.
        shadowOf(signet).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        assertTrue(waitFor(() -> list.getAdapter().getCount() == before + 1));
        SignetResponse.Signet added = signetAt(list, before);
        assertTrue(added.isHandwrite());
        shot(signet, "signet");

        // the new one becomes the default, then the old default is invalidated
        clickRow(list, before, R.id.adapter_btn_default);
        // After the new signet is made default, the old default is located by id, since its row
        // position may have changed, and must no longer be the default.
        assertTrue(waitFor(() -> signetAt(list, before).isDefault()));
        int old = 0;
        while (!signetAt(list, old).getId().equals(oldDefault)) old++;
        assertTrue(!signetAt(list, old).isDefault());
        clickRow(list, old, R.id.adapter_btn_cancel);
        // Invalidating the old default removes it, so the count returns to the original and no
        // remaining row carries its id.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == before));
        for (int i = 0; i < before; i++) {
            assertTrue(!signetAt(list, i).getId().equals(oldDefault));
        }
    }

    @Test
    public void signetFromAlbumWithCrop() throws Exception {
        grantCameraAndFiles();
        Activity signet = fromMine("13800000003", R.id.mine_opera_sign_manager);
        ListView list = signet.findViewById(R.id.signet_list_view);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        int before = list.getAdapter().getCount();
        // A 400×300 solid red PNG in the app's cache is the photo the system picker is made to
        // return.
        File photo = new File(signet.getCacheDir(), "seal-photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        pause();
        click(signet, R.id.signet_add);
        clickDialog(R.id.signet_photo);
        // Choosing "photo" must fire an ACTION_OPEN_DOCUMENT intent; answering it with the file's
        // URI leads to the crop screen.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(signet).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = next();
        assertEquals(PhotoCropActivity.class, crop.getClass());
        shot(crop, "photo_crop");
        // Confirming the crop uploads the image as a new signet, which must not be marked as
        // handwritten.
        clickText(crop.getWindow().getDecorView(), "确定");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == before + 1));
        assertTrue(!signetAt(list, before).isHandwrite());
    }

    @Test
    public void outOfFenceSignShowsAllowedAreaOnMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantCameraAndFiles();
        // Location permission, an enabled GPS provider and one simulated fix put the phone at the
        // given coordinates before any screen asks for a position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location beijing = new Location(LocationManager.GPS_PROVIDER);
        beijing.setLatitude(39.9087);
        beijing.setLongitude(116.3975);
        beijing.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(beijing);

        // H002 has the geofence: sign a record from the records tab while far from the hospital
        MainActivity main = ShellTest.signInAt("13800000001", "H002");
        main.mNavigationView.setSelectedItemId(R.id.main_sign);
        assertTrue(waitFor(() -> main.findViewById(R.id.source_recycle) != null));
        ListView records = main.findViewById(R.id.source_recycle);
        assertTrue(waitFor(() -> records.getAdapter().getCount() > 0));
        records.getAdapter().getView(0, null, records).performClick();
        Activity details = next();
        idleFor(500);
        details.findViewById(R.id.source_details_tv_sign).performClick();
        // Signing a record from outside the fence must raise a dialog with this exact text;
        // confirming it opens the geofence map.
        assertTrue(waitFor(() -> "当前位置不在允许签名的区域内".equals(RecordsTest.dialogText())));
        shot(details, "out_of_fence");
        clickDialog(R.id.dialog_tv_comfirm);
        Activity fence = next();
        assertEquals(GeofenceActivity.class, fence.getClass());
        idleFor(500);
        shot(fence, "geofence");
        // the map is centred on where the nurse stands (the fence itself is drawn in Chengdu)
        MapView map = fence.findViewById(R.id.geo_fence_map);
        LatLng centre = map.getMap().getCameraPosition().target;
        // The camera target must match the simulated fix within 0.01 degrees in both latitude and
        // longitude.
        assertEquals(39.9087, centre.latitude, 0.01);
        assertEquals(116.3975, centre.longitude, 0.01);
    }

    @Test
    public void autoSignPeriodWindowAndDefault() throws Exception {
        grantCameraAndFiles();
        Activity manage = fromMine("13800000001", R.id.mine_opera_sign);
        assertEquals(ManageActivity.class, manage.getClass());
        idleFor(500);
        shot(manage, "manage");
        pause();
        click(manage, R.id.manage_opera_auto);
        Activity auto = next();
        assertEquals(AutoSignActivity.class, auto.getClass());
        TextView period = auto.findViewById(R.id.auto_sign_tv_time);
        TextView start = auto.findViewById(R.id.auto_sign_tv_start);
        TextView end = auto.findViewById(R.id.auto_sign_tv_end);
        // the server's answer (off) has come: it reloads the fields, so a pick made before it would be undone
        assertTrue(waitFor(() -> auto.findViewById(R.id.title_bar_tv_dis2).getVisibility() == View.INVISIBLE));
        assertTrue("09:00".contentEquals(start.getText()) && "17:00".contentEquals(end.getText()));
        assertEquals("一周", period.getText().toString());

        // pick the period from the list
        click(auto, R.id.auto_sign_tv_time);
        ListView options = dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv);
        // The period list has four options; the one at position 1 shows "一个月" in the period field.
        assertEquals(4, options.getAdapter().getCount());
        options.getAdapter().getView(1, null, options).performClick();
        idleFor(100);
        assertEquals("一个月", period.getText().toString());
        shot(auto, "auto_sign");
        // the default restores the stored window and period
        click(auto, R.id.auto_sign_tv_default);
        assertEquals("一周", period.getText().toString());
        assertEquals("09:00", start.getText().toString());

        // this hospital turns auto-sign on only from a PC QR code: the switch goes back off
        Switch on = auto.findViewById(R.id.auto_sign_switch);
        // The switch is pressed around the click because the screen reacts only to changes made
        // while pressed. At this hospital a manual switch-on is refused with a toast and the
        // switch goes back off.
        on.setPressed(true);
        on.performClick();
        on.setPressed(false); // the finger is lifted
        idleFor(200);
        assertEquals("暂不支持用户个人手动开启自动签署", ShadowToast.getTextOfLatestToast());
        assertFalse(on.isChecked());
    }

    /** Picks hour and minute on the time picker the view opens. */
    static void pickTime(TextView view, int hour, int minute) {
        view.performClick();
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // The picker is the newest shown dialog. Its first NumberPicker is taken as the hour and
        // its second as the minute, then the button labelled "确定" is clicked.
        View picker = shown.get(shown.size() - 1).getWindow().getDecorView();
        all(picker, NumberPicker.class).get(0).setValue(hour);
        all(picker, NumberPicker.class).get(1).setValue(minute);
        CounterSignTest.withText(picker, "确定").performClick();
    }

    /** A finger taps the switch (the app acts only on pressed changes). */
    static void press(Switch on) {
        on.setPressed(true);
        on.performClick();
        on.setPressed(false);
        idleFor(200);
    }

    static AutoSignResponse.Body serverAutoSign() {
        // Reads the auto-sign settings straight from the server model, blocking for the first
        // reply, so assertions check what was saved, not what the screen shows.
        return new AutoSignModel().isAutoSignV2().blockingFirst().getBody();
    }

    /** At H003, where nurses turn auto-sign on themselves: on with a window, edited, off. */
    @Test
    public void autoSignOnEditOff() throws Exception {
        // The account gets a signing certificate with this PIN and the tabs are released before
        // signing in at H003, where nurses may switch auto-sign on themselves.
        ShellSigningTest.withCertificate("13800000002", "135790");
        new ShellTest().releaseTabs();
        MainActivity main = ShellTest.signInAt("13800000002", "H003");
        Activity manage = fromMine(main, R.id.mine_opera_sign);
        pause();
        click(manage, R.id.manage_opera_auto);
        Activity auto = next();
        TextView edit = auto.findViewById(R.id.title_bar_tv_dis2);
        assertTrue(waitFor(() -> edit.getVisibility() == View.INVISIBLE)); // the server's answer: off

        // the whole day for a month, the agreements accepted, then the switch and the PIN
        pickTime(auto.findViewById(R.id.auto_sign_tv_start), 0, 0);
        pickTime(auto.findViewById(R.id.auto_sign_tv_end), 23, 59);
        click(auto, R.id.auto_sign_tv_time);
        ListView options = dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv);
        options.getAdapter().getView(1, null, options).performClick();
        Switch on = auto.findViewById(R.id.auto_sign_switch);
        // The first press, made before the agreements box is ticked, is refused with a toast and
        // leaves the switch off. After ticking, the press asks for the PIN.
        press(on);
        assertEquals("请阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        assertFalse(on.isChecked());
        click(auto, R.id.auto_sign_check_proto);
        press(on);
        ShellSigningTest.typePin(auto, "135790");
        // After the PIN, the server must hold the chosen window, 00:00–23:59, a period of 30 days
        // (option 1) and enabled. The wait covers the save round trip.
        assertTrue(waitFor(() -> serverAutoSign().getDays() == 30));
        assertEquals("00:00", serverAutoSign().getBegin());
        assertEquals("23:59", serverAutoSign().getEnd());
        assertTrue(serverAutoSign().isEnable());
        idleFor(100);
        shot(auto, "auto_sign_on");
        click(auto, R.id.auto_sign_tv_start);
        // While auto-sign is on, the start time cannot be edited outside edit mode and a toast
        // says so.
        assertEquals("当前无法编辑时间", ShadowToast.getTextOfLatestToast());

        // edit: a shorter window for a week, saved with the PIN
        click(auto, R.id.title_bar_tv_dis2);
        // Clicking the title bar button enters edit mode, and its label turns to "保存". The second
        // click saves after the PIN: option 2 gives 7 days and the end becomes 22:00.
        assertEquals("保存", edit.getText().toString());
        pickTime(auto.findViewById(R.id.auto_sign_tv_end), 22, 0);
        click(auto, R.id.auto_sign_tv_time);
        options = dialogWith(R.id.dialog_list_lv).findViewById(R.id.dialog_list_lv);
        options.getAdapter().getView(2, null, options).performClick();
        click(auto, R.id.title_bar_tv_dis2);
        ShellSigningTest.typePin(auto, "135790");
        assertTrue(waitFor(() -> serverAutoSign().getDays() == 7));
        assertEquals("22:00", serverAutoSign().getEnd());
        // Once saved, the label returns to "编辑" and the switch stays on.
        assertTrue(waitFor(() -> "编辑".contentEquals(edit.getText())));
        assertTrue(on.isChecked());

        // off
        press(on);
        // Pressing the switch again turns auto-sign off, and the server then reports it disabled
        // with zero days.
        assertTrue(waitFor(() -> !serverAutoSign().isEnable() && serverAutoSign().getDays() == 0));
        assertFalse(on.isChecked());
    }

    @Test
    public void faceShortcutNeedsFaceHardwareAndAgreement() throws Exception {
        grantCameraAndFiles();
        // a phone without face hardware (an earlier test may have given it one)
        FaceManager.setDevice(false, false, false);
        FaceHelper.getInstance().init(RuntimeEnvironment.getApplication());
        Activity manage = fromMine("13800000001", R.id.mine_opera_sign);
        pause();
        click(manage, R.id.manage_opera_face);
        Activity face = next();
        assertEquals(FaceActivity.class, face.getClass());
        // found by its text: the home's own certificate prompt may come up behind it at any time
        Dialog noFace = ShellTest.findDialog("您的设备尚未录入人脸信息，请先到系统设置中添加人脸");
        assertNotNull(noFace);
        noFace.findViewById(R.id.dialog_tv_comfirm).performClick();
        idleFor(100);
        assertTrue(face.isFinishing());

        // a phone with an enrolled face (the device as the app found it at start)
        FaceManager.setDevice(true, true, false);
        FaceHelper.getInstance().init(RuntimeEnvironment.getApplication());
        pause();
        click(manage, R.id.manage_opera_face);
        Activity face2 = next();
        idleFor(300);
        shot(face2, "face");
        click(face2, R.id.face_tv_submit);
        assertEquals("请阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fingerShortcutNeedsLockScreenAndAgreement() throws Exception {
        grantCameraAndFiles();
        Application app = RuntimeEnvironment.getApplication();
        // Hardware and one enrolled fingerprint are present, but no secure lock screen is set yet.
        // That alone must bring up the lock-screen dialog.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Activity manage = fromMine("13800000001", R.id.mine_opera_sign);
        pause();
        click(manage, R.id.manage_opera_finger);
        Activity finger = next();
        assertEquals(FingerActivity.class, finger.getClass());
        assertTrue(ShellTest.dialogShowing("您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹"));

        // Once the keyguard reports secure, the finger screen opens normally; submitting without
        // ticking the agreements is refused with a toast.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        pause();
        click(manage, R.id.manage_opera_finger);
        Activity finger2 = next();
        idleFor(300);
        shot(finger2, "finger");
        click(finger2, R.id.finger_tv_submit);
        assertEquals("请阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the first view under root whose text is the given one. */
    static boolean clickText(View root, String text) {
        // Returns false and clicks nothing when no text view under root shows exactly this text;
        // otherwise it clicks and idles 100 ms.
        TextView found = textView(root, text);
        if (found == null) return false;
        found.performClick();
        idleFor(100);
        return true;
    }
}
