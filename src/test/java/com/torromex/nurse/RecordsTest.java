/*
 * Robolectric tests for the sign tab's nursing records: the pending, signed and voided lists, one
 * record's detail, voiding, the geofence check and batch signing. Each test signs in, opens the
 * tab through signTab and then drives views directly: rows are rebuilt from the list adapter by
 * names and item, and dialogs are read through dialogText. The static helpers are shared with
 * other test classes. Because the tab fragments are app-wide singletons, every home activity a
 * test uses must be added to shown so that closeHome can strip its fragments afterwards.
 */
package com.torromex.nurse;

import static com.torromex.nurse.ShellTest.grant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.hjq.permissions.Permission;
import com.torromex.nurse.mvp.ui.activity.BatchSignActivity;
import com.torromex.nurse.mvp.ui.activity.GeofenceActivity;
import com.torromex.nurse.mvp.ui.activity.SourceDetailsActivity;
import com.torromex.nurse.view.DIYSpinner;

import java.util.ArrayList;
import java.util.List;




import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Nursing records on the sign tab, one record's detail, void, batch signing. */
public class RecordsTest extends AppRunner {
    /** Home screens of this test: the tab fragments are app-wide singletons, so each home screen closes after its test. */
    static final List<Activity> shown = new ArrayList<>();

    @After
    public void closeHome() {
        // Covers every activity registered during the test, including those added by other classes
        // through the static list, such as RecordsSignTest's batchScreen, which calls this method
        // on a new instance.
        for (Activity a : shown) {
            // This uses the platform android.app fragment manager, and one transaction per
            // activity removes all of its fragments together.
            android.app.FragmentTransaction t = a.getFragmentManager().beginTransaction();
            for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
                t.remove(f);
            }
            // Committing now makes the removal synchronous, so the next test starts with nothing
            // attached. Allowing state loss keeps the commit from throwing if the activity has
            // already saved its state.
            t.commitNowAllowingStateLoss();
        }
        // Emptied so the next test's list holds only its own home screens.
        shown.clear();
    }

    /** Signs in Zhang Hua and opens the sign tab. */
    static Activity signTab() throws Exception {
        return signTab(signIn("13800000001"));
    }

    /**
     * The waitFor result is not asserted here, so a list that never fills still returns main, and
     * callers assert on the rows themselves.
     */
    static Activity signTab(Activity main) throws Exception {
        // Registered before the tab switch, so cleanup still happens if a later step fails.
        shown.add(main);
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_view)).setSelectedItemId(R.id.main_sign);
        waitFor(() -> main.findViewById(R.id.source_recycle) != null
                && ((ListView) main.findViewById(R.id.source_recycle)).getCount() > 0);
        return main;
    }

    /**
     * Builds each row anew with getView and a null convertView rather than reading laid-out
     * children. This covers rows that are off screen, keeps duplicates (Chen Yi appears twice) and
     * returns an empty list when the adapter has no items.
     */
    static List<String> names(Activity a, int listId, int nameId) {
        ListView list = a.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            names.add(((TextView) item.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /**
     * The view is freshly built by the adapter and not attached to the list, so performClick on it
     * reaches only listeners the adapter sets on the row view itself.
     */
    static View item(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** The pending tab lists my records; doc-type filter, name search and the signed/voided tabs. */
    @Test
    public void browseFilterAndSearchRecords() throws Exception {
        Activity main = signTab();
        // Sorted first so the check does not depend on the order in which the server lists the
        // three pending rows.
        assertEquals(List.of("Chen Yi", "Chen Yi", "Liu Er"), sorted(names(main, R.id.source_recycle, R.id.adapter_source_tv_name)));
        shot(main, "records_pending");

        // 档案类型: pick "Temperature chart" from the spinner's drop-down
        DIYSpinner spinner = main.findViewById(R.id.source_curr_data0);
        // Showing the spinner opens its drop-down as a PopupWindow; the latest one recorded by the
        // shadow application holds a ListView of document types.
        spinner.show();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) popup.getContentView();
        types.getAdapter().getView(findType(types, "Temperature chart"), null, types).performClick();
        // Picking Temperature chart narrows the list to the single Liu Er row.
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).equals(List.of("Liu Er"))));

        // back to all types, then search by patient name
        spinner.show();
        // The 全部数据 entry clears the type filter, so the three pending rows return.
        types.getAdapter().getView(findType(types, "全部数据"), null, types).performClick();
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).size() == 3));
        EditText search = main.findViewById(R.id.source_et_name0);
        search.setText("Chen Yi");
        // Setting the text alone does not search: the query runs when the keyboard's search action
        // reaches the field.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).equals(List.of("Chen Yi", "Chen Yi"))));

        // An empty query followed by the search action lists every patient again.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).contains("Liu Er")));

        // 废弃 tab
        TabLayout tabs = main.findViewById(R.id.source_table);
        tabs.selectTab(tabs.getTabAt(2));
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).contains("Wu Si")));
        // Rows on the voided tab keep their sign label invisible rather than gone.
        assertEquals(View.INVISIBLE, item(main, R.id.source_recycle, 0).findViewById(R.id.adapter_source_tv_sign).getVisibility());
        shot(main, "records_voided");
    }

    /** Leaving the pending tab while its list still loads (a slow server): the voided tab shows voided records only. */
    @Test
    public void switchTabWhileThePendingListLoads() throws Exception {
        Activity main = signIn("13800000001");
        shown.add(main);
        // Delays by 1000 ms only the queryPage replies whose query_status_eq is 0, so the pending
        // list's answer arrives after the switch to the voided tab.
        server().slowReplies("api/nurse/sourceData/queryPage", "query_status_eq", "0", 1000);
        try {
            ((BottomNavigationView) main.findViewById(R.id.main_bottom_view)).setSelectedItemId(R.id.main_sign);
            assertTrue(waitFor(() -> main.findViewById(R.id.source_table) != null));
            TabLayout tabs = main.findViewById(R.id.source_table);
            tabs.selectTab(tabs.getTabAt(2));
            assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).contains("Wu Si")));
            // Waiting 2000 ms, twice the delay, lets the late pending reply land, so the assertion
            // below checks that it did not overwrite the voided rows.
            ShellTest.settle(2000); // the pending list's reply has come by then
        } finally {
            // Reset in finally so a failure here does not slow the replies in later tests.
            server().slowReplies(null, null, null, 0);
        }
        List<String> rows = names(main, R.id.source_recycle, R.id.adapter_source_tv_name);
        assertTrue(rows.toString(), rows.contains("Wu Si") && !rows.contains("Chen Yi") && !rows.contains("Liu Er"));
    }

    /** Opens the record of the given patient and document type from the visible list. */
    static Activity openRecord(Activity main, String patient, String docType) throws Exception {
        // Matches on the adapter's data objects, not on the rendered text: both the patient name
        // and the document type must be equal, and the first match is opened.
        ListView list = main.findViewById(R.id.source_recycle);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SourceDataResponse.SourceData data = (SourceDataResponse.SourceData) list.getAdapter().getItem(i);
            if (patient.equals(data.getPatientName()) && docType.equals(data.getDocTypeName())) {
                item(main, R.id.source_recycle, i).performClick();
                Activity details = next();
                // The detail activity counts as open once its field list has rows, but this wait
                // is not asserted.
                waitFor(() -> ((ListView) details.findViewById(R.id.source_details_lv)).getCount() > 0);
                return details;
            }
        }
        // Reached only when no row matches both values.
        throw new AssertionError("no record " + patient + " / " + docType);
    }

    /** The text of the newest showing dialog that has a message (other prompts may be up as well). */
    static String dialogText() {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog to the oldest and skips hidden dialogs and those
        // without a content text. The result is null when none qualifies.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_tv_content) != null) {
                return ((TextView) dialog.findViewById(R.id.dialog_tv_content)).getText().toString();
            }
        }
        return null;
    }

    /** The device's position, as the location service reports it now. */
    static void standAt(double longitude, double latitude) {
        // Location permissions are granted first so the app can read the position.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // The longitude comes first in this method's parameters, so callers pass (104.0601,
        // 30.6701), not latitude first.
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        // Time-stamped with the current wall clock.
        location.setTime(System.currentTimeMillis());
        // The simulated fix goes through the shadow location manager with the GPS provider
        // enabled.
        shadowOf(manager).simulateLocation(location);
    }

    /** Old standard: a record's detail; signing asks for the mobile certificate first. */
    @Test
    public void recordDetailAndSignWithoutCertificate() throws Exception {
        Activity main = signTab();
        Activity details = openRecord(main, "Liu Er", "Temperature chart");
        assertEquals(SourceDetailsActivity.class, details.getClass());
        assertEquals("Liu Er", ((TextView) details.findViewById(R.id.source_details_header_tv_name)).getText().toString());
        assertEquals("女", ((TextView) details.findViewById(R.id.source_details_header_tv_sex)).getText().toString());
        List<String> rows = new ArrayList<>();
        // Reads the first three detail rows as key=value strings. The check below uses contains
        // because the order of the fields is not asserted.
        for (int i = 0; i < 3; i++) {
            View row = item(details, R.id.source_details_lv, i);
            rows.add(((TextView) row.findViewById(R.id.adapter_source_data_details_tv_key)).getText() + "="
                    + ((TextView) row.findViewById(R.id.adapter_source_data_details_tv_value)).getText());
        }
        assertTrue(rows.toString(), rows.contains("Temperature=37.8 C"));
        shot(details, "record_details");

        // no certificate on this phone: the sign button leads to the apply-for-a-certificate notice
        grant(Permission.MANAGE_EXTERNAL_STORAGE);
        details.findViewById(R.id.source_details_tv_sign).performClick();
        assertTrue(waitFor(() -> "未检测到有效证书，请前往申请或更新证书".equals(dialogText())));
    }

    /** New standard (H002): void a signed record after confirming. */
    @Test
    public void voidSignedRecord() throws Exception {
        // Signing in at H002 selects the new standard, where voiding asks for a confirmation
        // instead of a PIN.
        Activity main = signTab(ShellTest.signInAt("13800000001", "H002"));
        TabLayout tabs = main.findViewById(R.id.source_table);
        // Tab index 1 is the signed list; index 2 is the voided list.
        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).contains("Zhou San")));
        Activity details = openRecord(main, "Zhou San", "Nursing record");
        details.findViewById(R.id.source_details_tv_cancel).performClick();
        assertEquals("确定要作废签署文件吗?", dialogText());
        dialogWith(R.id.dialog_tv_comfirm).findViewById(R.id.dialog_tv_comfirm).performClick();
        assertTrue(waitFor(() -> details.findViewById(R.id.source_details_img_cancel).getVisibility() == View.VISIBLE));
        // Once a record is voided, its void button is gone and the voided mark shows.
        assertEquals(View.GONE, details.findViewById(R.id.source_details_tv_cancel).getVisibility());
        shot(details, "record_voided");

        // the sign tab's voided list now holds it
        details.finish();
        tabs.selectTab(tabs.getTabAt(2));
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).contains("Zhou San")));
    }

    /** Geofence (H002): outside the fence the out-of-area notice leads to the fence map; inside, no certificate. */
    @Test
    public void signRecordChecksTheFenceFirst() throws Exception {
        Activity main = signTab(ShellTest.signInAt("13800000001", "H002"));
        Activity details = openRecord(main, "Liu Er", "Temperature chart");
        grant(Permission.MANAGE_EXTERNAL_STORAGE);

        // A position outside the fence first brings the out-of-area notice, whose confirm button
        // starts GeofenceActivity.
        standAt(116.40, 39.90);
        details.findViewById(R.id.source_details_tv_sign).performClick();
        assertTrue(waitFor(() -> dialogText() != null));
        dialogWith(R.id.dialog_tv_comfirm).findViewById(R.id.dialog_tv_comfirm).performClick();
        // getNextStartedActivity also consumes the recorded intent, so later checks do not see it.
        assertEquals(GeofenceActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Inside the fence the flow moves on to the certificate check, which this nurse fails, so
        // the CertApplyDialog fragment appears.
        standAt(104.0601, 30.6701);
        details.findViewById(R.id.source_details_tv_sign).performClick();
        assertTrue(waitFor(() -> ((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("CertApplyDialog") != null));
    }

    /** Check mode lists only what I may sign; nothing selected stops with a toast; without a certificate, the notice. */
    @Test
    public void batchSignSelectedRecords() throws Exception {
        Activity main = signTab();
        TextView batch = main.findViewById(R.id.source_batch_sign);
        batch.performClick();
        assertEquals("取消", batch.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.source_bottom_check).getVisibility());
        // Check mode shows the limit of 20 items for one batch.
        assertEquals("批量签署最大支持20条数据", ((TextView) main.findViewById(R.id.source_tv_count)).getText().toString());
        assertEquals(View.VISIBLE, item(main, R.id.source_recycle, 0).findViewById(R.id.adapter_source_check).getVisibility());
        shot(main, "records_check_mode");

        main.findViewById(R.id.source_tv_comfirm).performClick();
        // Confirming with no row selected stops at a toast before any certificate check.
        assertEquals("请至少选择一个", ShadowToast.getTextOfLatestToast());

        item(main, R.id.source_recycle, 0).performClick();
        main.findViewById(R.id.source_tv_comfirm).performClick();
        assertTrue(waitFor(() -> "未检测到有效证书，请前往申请或更新证书".equals(dialogText())));

        // 取消 leaves check mode
        dialogWith(R.id.dialog_tv_cancel).findViewById(R.id.dialog_tv_cancel).performClick();
        // A second tap on the same button leaves check mode and restores its label.
        batch.performClick();
        assertEquals("批量签名", batch.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.source_bottom_check).getVisibility());
    }

    /** On the home screen, the offer to sign everything pending leads to the batch screen; its PIN and certificate checks. */
    @Test
    public void signEverythingPending() throws Exception {
        grant(Permission.MANAGE_EXTERNAL_STORAGE);
        Activity main = signIn("13800000001");
        shown.add(main);
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        // the offer comes a second after the home screen shows, once the summary has arrived
        assertTrue(waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(main, "summeryResponse") != null));
        // idleFor(1000) runs inside the poll, so each attempt advances the scheduler by one second
        // until the delayed offer's fragment is added.
        assertTrue(waitFor(() -> {
            idleFor(1000);
            return fm.findFragmentByTag("MainBatchSignDialog") != null;
        }));
        Dialog offer = ((DialogFragment) fm.findFragmentByTag("MainBatchSignDialog")).getDialog();
        // The offer's count fills in after the dialog shows, so the test waits for a non-empty
        // text before the screenshot.
        assertTrue(waitFor(() -> !((TextView) offer.findViewById(R.id.dialog_tv_source_count)).getText().toString().isEmpty()));
        shot(main, "batch_offer");
        offer.findViewById(R.id.dialog_tv_comfirm).performClick();

        Activity batch = next();
        assertEquals(BatchSignActivity.class, batch.getClass());
        assertEquals("Zhang Hua", ((TextView) batch.findViewById(R.id.batch_sign_tv_uname)).getText().toString());
        shot(batch, "batch_sign");
        batch.findViewById(R.id.batch_sign_tv_sign).performClick();
        // An empty PIN is refused with a toast and no request is made.
        assertEquals("请先输入证书密码", ShadowToast.getTextOfLatestToast());
        ((EditText) batch.findViewById(R.id.batch_sign_et_pin)).setText("123456");
        batch.findViewById(R.id.batch_sign_tv_sign).performClick();
        // A six-digit PIN gets past the input check but not the certificate check.
        assertTrue(waitFor(() -> "未检测到有效证书，请前往申请或更新证书".equals(dialogText())));
    }

    /**
     * Returns the index of the first drop-down row for which textView finds the given text, and
     * throws when no row has it.
     */
    static int findType(ListView types, String name) {
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View v = types.getAdapter().getView(i, null, types);
            if (textView(v, name) != null) {
                return i;
            }
        }
        throw new AssertionError("no doc type " + name);
    }

    static List<String> sorted(List<String> l) {
        // Sorts a copy, so the caller's list keeps its order.
        List<String> s = new ArrayList<>(l);
        java.util.Collections.sort(s);
        return s;
    }
}
