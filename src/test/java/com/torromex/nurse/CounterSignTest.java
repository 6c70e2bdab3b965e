/*
 * Drives the counter-signing screens under Robolectric by clicking views and checking toasts, list
 * rows and the meetings the server stores. Each test signs in, opens the meeting list from the
 * home screen, and then moves through the list, the details, the start form with its file and
 * signer pickers, the preview and the signet pad. The static helpers chain these steps: meetings
 * opens the list, meetingTab switches the tab, and go takes each newly started activity and
 * records it in ProxyTest's opened list so the @After hook can destroy it. returnTo hands a
 * finished picker's result back to the form that started it. Tests that slow a server reply undo
 * it in a finally block so later tests get prompt replies.
 */
package com.torromex.nurse;

import static com.torromex.nurse.ProxyTest.assertToast;
import static com.torromex.nurse.ProxyTest.go;
import static com.torromex.nurse.ProxyTest.keep;
import static com.torromex.nurse.ProxyTest.row;
import static com.torromex.nurse.ProxyTest.tap;
import static com.torromex.nurse.ProxyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.mvp.ui.activity.CounterAddActivity;
import com.torromex.nurse.mvp.ui.activity.CounterDetailsActivity;
import com.torromex.nurse.mvp.ui.activity.CounterInitActivity;
import com.torromex.nurse.mvp.ui.activity.CounterPreViewActivity;
import com.torromex.nurse.mvp.ui.activity.CounterQueryActivity;
import com.torromex.nurse.mvp.ui.activity.CounterSignActivity;
import com.torromex.nurse.mvp.ui.activity.SignetWriteActivity;
import com.shockwave.pdfium.util.SizeF;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Counter-signing meetings. Seed: meeting 1 by N1003, signers in order N1003, N1001, N1002. */
public class CounterSignTest extends AppRunner {

    /**
     * This runs after every test so the next one starts from a fresh home screen; closeActivities
     * finishes and destroys every activity recorded by keep or go, newest first.
     */
    @After
    public void closeActivities() {
        new ShellTest().releaseTabs(); // the home screen withCertificate left
        new ProxyTest().closeActivities();
    }

    /** Signs in and opens 多方会签 from the home screen (shown because H001's uiConfig has Countersign). */
    static Activity meetings(String phone) throws Exception {
        // signIn returns the home activity, and the overload below takes it from there, so a test
        // that has to prepare the home first (a certificate, a slow reply) can call that overload
        // directly.
        return meetings(signIn(phone));
    }

    static Activity meetings(Activity home) throws Exception {
        // Recording the home here lets the @After hook destroy it along with the screens opened
        // from it.
        Activity main = keep(home);
        // The counter-sign entry can be absent right after sign-in, so this polls instead of
        // clicking at once; the assertion fails the test if it never appears.
        assertTrue(waitFor(() -> main.findViewById(R.id.home_counter_sign) != null));
        main.findViewById(R.id.home_counter_sign).performClick();
        // go takes the activity that the click started and records it, so the class check fails if
        // the click opened anything else or nothing.
        Activity list = go();
        assertEquals(CounterSignActivity.class, list.getClass());
        return list;
    }

    static ListView meetingTab(Activity list, int tab) {
        TabLayout tabs = list.findViewById(R.id.counter_sign_tab);
        // Selecting a tab makes the screen load that tab's meetings asynchronously, so callers
        // wait on the returned list instead of reading it at once.
        tabs.selectTab(tabs.getTabAt(tab));
        // Both tabs return the view with this same id, so a list returned for one tab shows
        // whatever tab is selected later.
        return list.findViewById(R.id.counter_sign_recycle);
    }

    /** The activity CALLER started for a result gets what CALLEE finished with. */
    static void returnTo(Activity caller, Activity callee) {
        // This takes the caller's pending start-for-result record; if the caller started none, the
        // record is null and the receiveResult call below fails on it.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The latest toast is the failure message, so a validation toast explains why the picker
        // did not finish.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), callee.isFinishing());
        // The callee's result code and intent are delivered to the caller against the intent it
        // originally started, which triggers the caller's result handling as a real return would.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The row of the meeting called NAME, or -1. */
    static int at(ListView meetings, String name) {
        // Each row is bound through the adapter and matched on its name field; the first match
        // wins, so among duplicate names the lowest index is returned, e.g. rows ["Night shift
        // checklist", "Ward handover protocol"] give 1 for the second name.
        for (int i = 0; i < meetings.getAdapter().getCount(); i++) {
            if (name.equals(text(row(meetings, i), R.id.adapter_counter_sign_name))) {
                return i;
            }
        }
        return -1;
    }

    static TextView withText(View root, String text) {
        // This returns the first TextView under root whose text starts with the prefix, or null if
        // there is none, in which case a following performClick throws.
        return all(root, TextView.class).stream().filter(t -> t.getText().toString().startsWith(text)).findFirst().orElse(null);
    }

    @Test
    public void meetingsListedAndSearched() throws Exception {
        Activity list = meetings("13800000003");
        ListView mine = meetingTab(list, 1); // 待我签署
        // The list loads asynchronously, so the test polls until the seeded meeting shows on the
        // 待我签署 tab.
        assertTrue(waitFor(() -> at(mine, "Ward handover protocol") >= 0));
        shot(list, "counter_list");

        EditText search = list.findViewById(R.id.counter_sign_et_name);
        search.setText("Discharge");
        // The list is only filtered when the keyboard's search action fires; setting the text
        // alone does not query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term that matches no meeting shows the empty view rather than an empty list.
        assertTrue(waitFor(() -> list.findViewById(R.id.list_empty_root).getVisibility() == View.VISIBLE));
        search.setText("Ward");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The narrowed search must leave exactly one row, and that row must be the expected
        // meeting.
        assertTrue(waitFor(() -> mine.getAdapter().getCount() == 1 && at(mine, "Ward handover protocol") == 0));
    }

    /** Leaving 待他签署 while its list still loads (a slow server): 待我签署 does not get its meetings. */
    @Test
    public void switchTabWhileTheListLoads() throws Exception {
        Activity home = signIn("13800000001");
        // Only the list request whose meetSignStatus is "0", the first tab's query, is held back,
        // so its reply arrives after the switch to tab 1.
        server().slowReplies("api/nurse/signMeeting/querySignMeetList", "meetSignStatus", "0", 1000);
        try {
            Activity list = meetings(home);
            ListView mine = meetingTab(list, 1);
            // Either outcome of tab 1's own load is accepted: an empty view or some rows.
            assertTrue(waitFor(() -> list.findViewById(R.id.list_empty_root).getVisibility() == View.VISIBLE
                    || mine.getAdapter().getCount() > 0));
            ShellTest.settle(2000); // the first tab's reply has come by then
            assertTrue(at(mine, "Ward handover protocol") < 0); // waits for Wang Fang, so 待他签署
        } finally {
            // The delay is cleared even if an assertion fails, so later tests get prompt replies.
            server().slowReplies(null, null, null, 0);
        }
    }

    @Test
    public void meetingStartedWithServerFileAfterEachFieldIsChecked() throws Exception {
        Activity list = meetings("13800000001");
        list.findViewById(R.id.counter_sign_tv_sign).performClick();
        Activity init = go();
        assertEquals(CounterInitActivity.class, init.getClass());
        View start = init.findViewById(R.id.counter_init_tv_sign);

        // Each tap on start, with one more field filled in than before, must raise the next
        // validation toast, so the checks run in order: name, end time, files, signers.
        tap(start);
        assertToast("会签名称为空");
        ((EditText) init.findViewById(R.id.counter_init_et_name)).setText("Night shift checklist");
        tap(start);
        assertToast("截至时间为空");
        init.findViewById(R.id.counter_init_end_time).performClick();
        // The end-time picker is the latest dialog shown; its NumberPickers are taken by index as
        // year (0), month (1) and day (2).
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker day = all(picker, NumberPicker.class).get(2);
        // The day moves one forward and wraps to the minimum at the maximum, e.g. 31 of 31 becomes
        // 1; the month moves forward unless it is already at its maximum, e.g. 12 stays 12.
        day.setValue(day.getValue() == day.getMaxValue() ? day.getMinValue() : day.getValue() + 1);
        NumberPicker month = all(picker, NumberPicker.class).get(1);
        month.setValue(month.getValue() == month.getMaxValue() ? month.getValue() : month.getValue() + 1);
        NumberPicker year = all(picker, NumberPicker.class).get(0);
        // The year is raised by one but capped at the picker's maximum, which moves the chosen
        // time ahead of now unless the year is already at its maximum.
        year.setValue(Math.min(year.getMaxValue(), year.getValue() + 1));
        withText(picker, "确定").performClick();
        // After confirming, the field must show the full yyyy-MM-dd HH:mm:ss form, e.g. four
        // digits, dash, two digits, and so on.
        assertTrue(text(init, R.id.counter_init_end_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        tap(start);
        assertToast("签署文件列表为空");

        // a file from the server's library
        init.findViewById(R.id.counter_init_tv_query).performClick();
        Activity query = go();
        assertEquals(CounterQueryActivity.class, query.getClass());
        ListView files = query.findViewById(R.id.counter_query_recycle);
        assertTrue(waitFor(() -> files.getAdapter().getCount() > 0));
        // Clicking the first row selects that file, and the add button then finishes the picker
        // with the selection.
        row(files, 0).performClick();
        query.findViewById(R.id.counter_query_tv_add).performClick();
        returnTo(init, query);
        assertEquals("已选择1份", text(init, R.id.counter_init_file_count));
        tap(start);
        assertToast("签署人列表为空");

        // signers from the hospital's staff, picked one at a time: Li Na first, then Zhang Hua herself
        for (String signer : new String[]{"Li Na", "Zhang Hua"}) {
            init.findViewById(R.id.counter_init_add1).performClick();
            Activity add = go();
            assertEquals(CounterAddActivity.class, add.getClass());
            ListView people = add.findViewById(R.id.counter_add_recycle);
            // At least two staff rows are required, because both signers are picked from this
            // list.
            assertTrue(waitFor(() -> people.getAdapter().getCount() >= 2));
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                // Rows are matched by name prefix, and every matching row is clicked.
                if (text(row(people, i), R.id.adapter_add_name).startsWith(signer)) {
                    row(people, i).performClick();
                }
            }
            add.findViewById(R.id.counter_add_tv_comfirm1).performClick();
            returnTo(init, add);
        }
        // The signers gathered over the two picker visits add up to two rows on the form.
        assertEquals(2, ((ListView) init.findViewById(R.id.counter_init_list_signatory)).getAdapter().getCount());
        init.findViewById(R.id.inner_server).performClick(); // 顺序签署
        shot(init, "counter_init");

        tap(start);
        // Once the meeting is created, the start form finishes itself; that finish is the success
        // signal.
        assertTrue(waitFor(init::isFinishing));
        // signed in order: the new meeting waits for Li Na; Zhang Hua, the second signer, cannot sign it yet
        EditText search = list.findViewById(R.id.counter_sign_et_name);
        search.setText("Night shift");
        ListView waiting = meetingTab(list, 0); // 待他签署
        // The search is fired after the switch to tab 0, so the filtered query runs for that tab.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> waiting.getAdapter().getCount() == 1));
        assertEquals("Night shift checklist", text(row(waiting, 0), R.id.adapter_counter_sign_name));
        meetingTab(list, 1); // 待我签署
        // The search text is still set, so 待我签署 stays empty because the signed-in user is not the
        // first signer.
        assertTrue(waitFor(() -> list.findViewById(R.id.list_empty_root).getVisibility() == View.VISIBLE));
    }

    @Test
    public void meetingStartedWithUploadedLocalPdf() throws Exception {
        // A minimal PDF header and end marker in external storage is enough for the file picker to
        // list the file by name.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Ward rota.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        Activity list = meetings("13800000001");
        list.findViewById(R.id.counter_sign_tv_sign).performClick();
        Activity init = go();
        TabLayout source = init.findViewById(R.id.counter_init_tab);
        source.selectTab(source.getTabAt(1)); // 上传发起
        ((EditText) init.findViewById(R.id.counter_init_et_name)).setText("Rota upload");

        // the file picker (storage access granted earlier): tick the PDF, confirm
        shadowOf(init.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        init.findViewById(R.id.counter_init_tv_query).performClick();
        // This gives the picker time to start before go takes it.
        idleFor(100);
        Activity picker = go();
        // The picker is a list screen without known ids, so its first ListView is used and its
        // items are matched on their string form.
        ListView files = all(picker.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (String.valueOf(files.getAdapter().getItem(i)).contains("Ward rota.pdf")) {
                // Every item containing the file name is ticked.
                files.performItemClick(null, i, i);
            }
        }
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        returnTo(init, picker);
        assertEquals("已选择1份", text(init, R.id.counter_init_file_count));

        init.findViewById(R.id.counter_init_add1).performClick();
        Activity add = go();
        ListView people = add.findViewById(R.id.counter_add_recycle);
        assertTrue(waitFor(() -> people.getAdapter().getCount() > 0));
        // The last staff row is picked as the only signer.
        row(people, people.getAdapter().getCount() - 1).performClick();
        add.findViewById(R.id.counter_add_tv_comfirm1).performClick();
        returnTo(init, add);
        init.findViewById(R.id.counter_init_end_time).performClick();
        View picker2 = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker year = all(picker2, NumberPicker.class).get(0);
        // Only the year is raised here; one year ahead keeps the end time in the future unless the
        // year is at its maximum.
        year.setValue(Math.min(year.getMaxValue(), year.getValue() + 1));
        withText(picker2, "确定").performClick();

        tap(init.findViewById(R.id.counter_init_tv_sign));
        assertTrue(waitFor(init::isFinishing));
    }

    @Test
    public void meetingProgressShown() throws Exception {
        Activity list = meetings("13800000003");
        ListView mine = meetingTab(list, 1);
        assertTrue(waitFor(() -> at(mine, "Ward handover protocol") >= 0));
        row(mine, at(mine, "Ward handover protocol")).performClick();
        Activity details = go();
        assertEquals(CounterDetailsActivity.class, details.getClass());
        assertEquals("Ward handover protocol", text(details, R.id.counter_details_tv_name));
        // the document is fetched and drawn by the PDF view, which reports its pages
        assertTrue(waitFor(() -> "1/1".equals(text(details, R.id.counter_details_pdf_index))));
        assertEquals(View.VISIBLE, details.findViewById(R.id.counter_details_pdf_index).getVisibility());
        shot(details, "counter_details");
    }

    @Test
    public void counterSignNeedsASignetOrStamp() throws Exception {
        Activity list = meetings("13800000003");
        ListView mine = meetingTab(list, 1);
        assertTrue(waitFor(() -> at(mine, "Ward handover protocol") >= 0));
        row(mine, at(mine, "Ward handover protocol")).performClick();
        Activity details = go();
        details.findViewById(R.id.counter_details_tv_sign).performClick();
        Activity preview = go();
        assertEquals(CounterPreViewActivity.class, preview.getClass());
        // This gives the preview time to load before the sign tap, so the toast reflects the
        // missing signet rather than the loading state.
        idleFor(500);
        tap(preview.findViewById(R.id.counter_preview_tv_sign));
        assertToast("未添加签名");
        shot(preview, "counter_preview");

        // a new signet, drawn by hand: the first cell of the signet picker
        preview.findViewById(R.id.counter_preview_tv_addsign).performClick();
        ViewGroup signets = dialogWith(R.id.dialog_counter_rv_signet).findViewById(R.id.dialog_counter_rv_signet);
        // The cell count is kept so the check at the end can prove exactly one signet was added.
        int before = signets.getChildCount();
        signets.getChildAt(0).performClick();
        Activity write = go();
        assertEquals(SignetWriteActivity.class, write.getClass());
        View done = write.findViewById(R.id.signet_write_comfirm);
        // An empty pad is rejected with a toast, and the screen stays open.
        done.performClick();
        assertToast("未输入签名内容");
        shot(write, "signet_write"); // lays the pad out at the screen's size, as before a user draws
        View pad = write.findViewById(R.id.signet_write_signatureview);
        // A single stroke of down, two moves and up, 10 ms apart, gives the pad content so the
        // next confirm succeeds.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 200, 60, 0));
        done.performClick();
        returnTo(preview, write);
        // The signet picker reloads and must show one more cell than before.
        assertTrue(waitFor(() -> ((ViewGroup) dialogWith(R.id.dialog_counter_rv_signet)
                .findViewById(R.id.dialog_counter_rv_signet)).getChildCount() == before + 1));
    }

    // the date and the signet are placed on the page, the signet dragged, then the files are signed (P1)
    // with the mobile certificate (a wrong PIN first); the meeting moves on to the next signer
    @Test
    public void meetingCounterSignedWithSignetAndDate() throws Exception {
        // The user gets a mobile certificate with PIN 112233 before the home screen is used.
        Activity list = meetings(ShellSigningTest.withCertificate("13800000003", "112233"));
        ListView mine = meetingTab(list, 1);
        assertTrue(waitFor(() -> at(mine, "Medication round checklist") >= 0));
        row(mine, at(mine, "Medication round checklist")).performClick();
        Activity details = go();
        details.findViewById(R.id.counter_details_tv_sign).performClick();
        Activity preview = go();
        PDFView pdf = preview.findViewById(R.id.counter_preview_pdfview);
        // The page size is zero until the document is laid out, and drag computes its touch point
        // from that size.
        assertTrue(waitFor(() -> pdf.getPageSize(0).getWidth() > 0));

        preview.findViewById(R.id.counter_preview_tv_addtime).performClick(); // the server's date, mid-page
        tap(preview.findViewById(R.id.counter_preview_tv_addsign));
        ViewGroup signets = dialogWith(R.id.dialog_counter_rv_signet).findViewById(R.id.dialog_counter_rv_signet);
        signets.getChildAt(1).performClick(); // the nurse's seal; 0 is "draw a new one"
        // the seal, placed mid-page on top of the date, to the lower left (the shot after it lays the screen out
        // larger, as no phone does, so it comes last)
        drag(pdf, 0.5f, 0.5f, -60, 100);
        shot(preview, "counter_preview_signet");

        tap(preview.findViewById(R.id.counter_preview_tv_sign));
        ShellSigningTest.typePin(preview, "654321");
        // A wrong PIN only raises the toast, so the same preview can be signed again.
        assertTrue(waitFor(() -> "证书密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // tap sleeps two seconds first, because the button ignores a second tap sooner than that.
        tap(preview.findViewById(R.id.counter_preview_tv_sign));
        ShellSigningTest.typePin(preview, "112233");
        assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
        // the retry sent the placement converted once: date and signet on page 1, inside the 595×842 page
        JsonObject meeting = server().meetings.stream().filter(m -> m.get("name").getAsString().startsWith("Medication")).findFirst().get();
        JsonArray persons = meeting.getAsJsonArray("persons");
        JsonObject me = persons.get(0).getAsJsonObject();
        // 顺序签署: only now may the second signer sign; the third still waits
        assertEquals(1, persons.get(1).getAsJsonObject().get("signStatus").getAsInt());
        assertEquals(0, persons.get(2).getAsJsonObject().get("signStatus").getAsInt());
        // The placements are keyed by file id, and this meeting's file is pdf-meeting-2.
        JsonArray placed = me.getAsJsonObject("placements").getAsJsonObject("pdf-meeting-2").getAsJsonArray("signInfo");
        // Two placements are expected, one for the date and one for the signet.
        assertEquals(2, placed.size());
        for (JsonElement e : placed) {
            JsonObject p = e.getAsJsonObject();
            assertEquals(1, p.get("pageNo").getAsInt());
            assertTrue(p.toString(), p.get("x").getAsDouble() >= 0 && p.get("x").getAsDouble() < 595);
            assertTrue(p.toString(), p.get("y").getAsDouble() >= 0 && p.get("y").getAsDouble() < 842);
        }

        // back on the list: the meeting now waits for Zhang Hua, the next signer
        Activity after = go();
        assertEquals(CounterSignActivity.class, after.getClass());
        ListView others = meetingTab(after, 0); // 待他签署
        assertTrue(waitFor(() -> at(others, "Medication round checklist") >= 0));
        // The progress text counts signed persons out of all persons: 1 of 3.
        assertEquals("已签署1/3", text(row(others, at(others, "Medication round checklist")), R.id.adapter_counter_sign_process));
        ListView mineNow = meetingTab(after, 1);
        assertTrue(waitFor(() -> at(mineNow, "Ward handover protocol") >= 0));
        // The meeting has left 待我签署, while another seeded meeting still shows there.
        assertEquals(-1, at(mineNow, "Medication round checklist"));
    }

    /** Drags the object centred at (relX, relY) of page 0 by (dx, dy) pixels. */
    static void drag(PDFView pdf, float relX, float relY, float dx, float dy) {
        SizeF page = pdf.getPageSize(0);
        // The page is centred horizontally, so x is the left margin plus a share of the page
        // width, e.g. a 1080 px view and an 800 px page give 140 + 0.5 × 800 = 540.
        float x = (pdf.getWidth() - page.getWidth()) / 2 + relX * page.getWidth();
        // The top margin is clamped at 0 because a page taller than the view starts at its top
        // edge.
        float y = Math.max(0, (pdf.getHeight() - page.getHeight()) / 2) + relY * page.getHeight();
        long t = SystemClock.uptimeMillis();
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 50 ms apart, each cover a fifth of the offset, e.g. dx = -60 moves x by -12
        // per step.
        for (int i = 1; i <= 5; i++) {
            pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        // The up event lands exactly on the final point at 300 ms, after the last move at 250 ms.
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
