package com.torromex.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.mvp.ui.activity.SourceDetailsActivity;
import com.torromex.nurse.view.DIYSpinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18–21: nursing records on the sign tab, one record's detail, void, batch signing. */
public class RecordsTest extends AppRunner {

    /** Signs in Zhang Hua and opens the sign tab. */
    static Activity signTab() throws Exception {
        Activity main = signIn("13800000001");
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_view)).setSelectedItemId(R.id.main_sign);
        ListView list = main.findViewById(R.id.source_recycle);
        waitFor(() -> main.findViewById(R.id.source_recycle) != null
                && ((ListView) main.findViewById(R.id.source_recycle)).getCount() > 0);
        return main;
    }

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

    static View item(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** Job 18: the pending tab lists my records; doc-type filter, name search and the signed/voided tabs. */
    @Test
    public void browseFilterAndSearchRecords() throws Exception {
        Activity main = signTab();
        assertEquals(List.of("Chen Yi", "Chen Yi", "Liu Er"), sorted(names(main, R.id.source_recycle, R.id.adapter_source_tv_name)));
        shot(main, "records_pending");

        // 档案类型: pick "Temperature chart" from the spinner's drop-down
        DIYSpinner spinner = main.findViewById(R.id.source_curr_data0);
        spinner.show();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) popup.getContentView();
        types.getAdapter().getView(findType(types, "Temperature chart"), null, types).performClick();
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).equals(List.of("Liu Er"))));

        // back to all types, then search by patient name
        spinner.show();
        types.getAdapter().getView(findType(types, "全部数据"), null, types).performClick();
        EditText search = main.findViewById(R.id.source_et_name0);
        search.setText("Chen Yi");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).equals(List.of("Chen Yi", "Chen Yi"))));

        // 已签署 and 废弃 tabs
        TabLayout tabs = main.findViewById(R.id.source_table);
        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).equals(List.of("Zhou San"))));
        tabs.selectTab(tabs.getTabAt(2));
        assertTrue(waitFor(() -> names(main, R.id.source_recycle, R.id.adapter_source_tv_name).equals(List.of("Wu Si"))));
        shot(main, "records_voided");
    }

    static int findType(ListView types, String name) {
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View v = types.getAdapter().getView(i, null, types);
            if (v instanceof ViewGroup ? containsText((ViewGroup) v, name) : name.equals(((TextView) v).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no doc type " + name);
    }

    static boolean containsText(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof TextView && text.equals(((TextView) c).getText().toString())) return true;
            if (c instanceof ViewGroup && containsText((ViewGroup) c, text)) return true;
        }
        return false;
    }

    static List<String> sorted(List<String> l) {
        List<String> s = new ArrayList<>(l);
        java.util.Collections.sort(s);
        return s;
    }
}
