/*
 * Drives the consent notice tab: listing notices by status tab, playing a signed notice's
 * recording, showing a patient's QR, opening a notice's PDF and trying to sign without a
 * certificate, and batch signing. informTab signs in, switches to the notices tab and waits for
 * rows. tab and find then pick a status tab and the row whose file name matches. Because
 * Robolectric's player cannot decode audio, the playback test reads the recording's length from
 * its WAV header with wavMillis and gives it to the player. One test removes a notice's voice id
 * in the server's list through reflection and puts it back in a finally block.
 */
package com.torromex.nurse;

import static com.torromex.nurse.RecordsTest.dialogText;
import static com.torromex.nurse.ShellTest.grant;
import static com.torromex.nurse.RecordsTest.item;
import static com.torromex.nurse.RecordsTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.MediaHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.Permission;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.mvp.ui.activity.InformDetailsActivity;
import com.torromex.nurse.mvp.ui.activity.InformQRActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Consent notices, the patient's voice, the notice's PDF and signing, the patient's QR. */
public class InformTest extends AppRunner {

    @After
    public void closeHome() {
        // Closes the home screen through RecordsTest after every test.
        new RecordsTest().closeHome();
    }

    static Activity informTab() throws Exception {
        Activity main = signIn("13800000001");
        // Records the main activity in RecordsTest.shown, the list shared with RecordsTest's
        // helpers.
        RecordsTest.shown.add(main);
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_view)).setSelectedItemId(R.id.main_inform);
        // Waits until the list exists and has at least one row. The wait's outcome is not asserted
        // here, so tests check the list themselves.
        waitFor(() -> main.findViewById(R.id.inform_recycle) != null
                && ((ListView) main.findViewById(R.id.inform_recycle)).getCount() > 0);
        return main;
    }

    /**
     * Position 1 lists notices waiting for the patient's signature, as the QR test uses it.
     * Position 2 holds signed notices with recordings.
     */
    static Activity tab(Activity main, int position) {
        TabLayout tabs = main.findViewById(R.id.inform_table);
        tabs.selectTab(tabs.getTabAt(position));
        return main;
    }

    /**
     * Scans the adapter in order and returns the index of the first notice with that file name. It
     * throws an AssertionError naming the file when there is none, so the test fails with that
     * name.
     */
    static int find(Activity main, String fileName) {
        ListView list = main.findViewById(R.id.inform_recycle);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (fileName.equals(((InformResponse.Inform) list.getAdapter().getItem(i)).getFileName())) return i;
        }
        throw new AssertionError("no notice " + fileName);
    }

    /** The notices waiting for me; a signed one plays the patient's recording. */
    @Test
    public void browseNoticesAndPlayVoice() throws Exception {
        Activity main = informTab();
        List<String> patients = names(main, R.id.inform_recycle, R.id.adapter_inform_tv_patient_name);
        assertTrue(patients.toString(), patients.contains("Liu Er"));
        shot(main, "inform_pending");

        tab(main, 2);
        assertTrue(waitFor(() -> ((ListView) main.findViewById(R.id.inform_recycle)).getCount() > 0));
        View row = item(main, R.id.inform_recycle, find(main, "Admission notice.pdf"));
        row.findViewById(R.id.adapter_inform_tv_play).performClick();
        ImageView play = dialogWith(R.id.dialog_img_play).findViewById(R.id.dialog_img_play);
        // the downloaded recording; Robolectric has no decoder, so its player is told the WAV's length from its header
        File[] saved = new File(CacheUtil.getAudioCache()).listFiles();
        assertEquals(1, saved.length);
        String path = saved[0].getPath();
        int length = wavMillis(path);
        assertTrue(length >= 1000);
        // Registers the recording's duration with a preparation delay of 0, so the player reports
        // that length and the dialog's timer runs for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(length, 0));
        long started = System.currentTimeMillis();
        play.performClick();
        // The play image's tag "start" marks playback in progress; a null tag marks it ended.
        assertEquals("start", play.getTag());
        // mSoundPool is a private static field, hence get(null). Its shadow confirms that this
        // exact path was played.
        Field pool = MediaHelper.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(null)).wasPathPlayed(path));
        // the timer runs for the recording's length: still playing half-way, ended by itself after
        ShellTest.settle(length / 2);
        assertEquals("start", play.getTag());
        assertTrue(waitFor(() -> play.getTag() == null));
        // Allows 100 ms of slack: the playback must not have ended sooner than the recording's
        // length minus 100.
        assertTrue(System.currentTimeMillis() - started >= length - 100);
        dialogWith(R.id.dialog_tv_comfirm).findViewById(R.id.dialog_tv_comfirm).performClick();
    }

    /** A notice the patient signed without a recording: playing it tells that the file is missing. */
    @Test
    public void playNoticeWithoutRecording() throws Exception {
        // Finds notice I1004 in the server's private informs list and removes its voiceUid, so
        // playing it finds no recording.
        @SuppressWarnings("unchecked")
        com.google.gson.JsonObject notice = ((List<com.google.gson.JsonObject>) org.robolectric.util.ReflectionHelpers.getField(server(), "informs"))
                .stream().filter(i -> "I1004".equals(i.get("id").getAsString())).findFirst().get();
        com.google.gson.JsonElement voice = notice.remove("voiceUid");
        try {
            Activity main = tab(informTab(), 2);
            assertTrue(waitFor(() -> ((ListView) main.findViewById(R.id.inform_recycle)).getCount() > 0));
            item(main, R.id.inform_recycle, find(main, "Admission notice.pdf")).findViewById(R.id.adapter_inform_tv_play).performClick();
            // Waits for the missing-file toast instead of a player dialog.
            assertTrue(waitFor(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Puts the same voiceUid back even when the test fails, so other tests can still play
            // the recording.
            notice.add("voiceUid", voice);
        }
    }

    /**
     * Assumes the 44-byte canonical header with data right after it. Bytes 28 to 31 hold the
     * little-endian byte rate, and the length is data bytes × 1000 / byte rate. For example, a
     * byte rate of 32000 and 64000 data bytes give 2000 ms. The product is computed in long.
     */
    private static int wavMillis(String path) throws Exception {
        try (RandomAccessFile wav = new RandomAccessFile(path, "r")) {
            byte[] h = new byte[44];
            wav.readFully(h);
            int byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
            return (int) ((wav.length() - 44) * 1000 / byteRate);
        }
    }

    /** The patient's QR for a notice waiting for the patient's signature. */
    @Test
    public void showPatientQr() throws Exception {
        Activity main = tab(informTab(), 1);
        assertTrue(waitFor(() -> ((ListView) main.findViewById(R.id.inform_recycle)).getCount() > 0));
        item(main, R.id.inform_recycle, find(main, "Transfusion consent.pdf")).findViewById(R.id.adapter_inform_tv_qr).performClick();
        Activity qr = next();
        assertEquals(InformQRActivity.class, qr.getClass());
        ImageView image = qr.findViewById(R.id.inform_qr_img_qr);
        // The QR is ready once the image holds a BitmapDrawable whose bitmap is set.
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null));
        shot(qr, "inform_qr");
    }

    /** A notice's document, and signing it asks for the mobile certificate. */
    @Test
    public void noticeDetailAndSignWithoutCertificate() throws Exception {
        Activity main = informTab();
        item(main, R.id.inform_recycle, find(main, "Restraint consent.pdf")).performClick();
        Activity details = next();
        assertEquals(InformDetailsActivity.class, details.getClass());
        // The sign button must be visible for this notice before the PDF loads.
        assertEquals(View.VISIBLE, details.findViewById(R.id.inform_details_tv_sign).getVisibility());
        // the document is fetched and drawn by the PDF view, which reports its pages
        assertTrue(waitFor(() -> details.findViewById(R.id.inform_details_pdf_index).getVisibility() == View.VISIBLE));
        shot(details, "inform_details");

        // Storage access is granted first, so tapping sign reaches the certificate check, whose
        // dialog reports no valid certificate.
        grant(Permission.MANAGE_EXTERNAL_STORAGE);
        details.findViewById(R.id.inform_details_tv_sign).performClick();
        assertTrue(waitFor(() -> "未检测到有效证书，请前往申请或更新证书".equals(dialogText())));
    }

    /** Batch signing notices with nothing selected stops with a toast. */
    @Test
    public void batchSignNoticesNeedsASelection() throws Exception {
        Activity main = informTab();
        TextView batch = main.findViewById(R.id.inform_batch_sign);
        batch.performClick();
        // Batch mode shows the bottom selection bar. Confirming with nothing selected stops with a
        // toast.
        assertEquals(View.VISIBLE, main.findViewById(R.id.inform_bottom_check).getVisibility());
        main.findViewById(R.id.inform_tv_comfirm).performClick();
        assertEquals("请至少选择一个", ShadowToast.getTextOfLatestToast());

        // Once the first row is selected, confirming moves on to the certificate check and shows
        // the same no-certificate dialog.
        item(main, R.id.inform_recycle, 0).performClick();
        main.findViewById(R.id.inform_tv_comfirm).performClick();
        assertTrue(waitFor(() -> "未检测到有效证书，请前往申请或更新证书".equals(dialogText())));
    }
}
