// Stand-in for AndroidFilePicker's picker screen (me.rosuh.filepicker, JitPack only). Lists a folder of
// external storage (folders first), opens a folder on tap, ticks or unticks a file on tap, goes up with the
// back key, and with 确定 returns RESULT_OK after handing the ticked paths to FilePickerManager. Must be
// declared in the manifest: <activity android:name="me.rosuh.filepicker.FilePickerActivity" />
package me.rosuh.filepicker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.rosuh.filepicker.config.FilePickerManager;

public class FilePickerActivity extends Activity {
    private final Set<String> mChosen = new LinkedHashSet<>();
    private final List<File> mFiles = new ArrayList<>();
    private File mRoot;
    private File mDir;
    private TextView mPath;
    private Button mConfirm;
    private ListView mList;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        mPath = new TextView(this);
        bar.addView(mPath, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mConfirm = new Button(this);
        mConfirm.setOnClickListener(v -> {
            FilePickerManager.saveData(new ArrayList<>(mChosen));
            setResult(RESULT_OK);
            finish();
        });
        bar.addView(mConfirm);
        root.addView(bar);
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            File f = mFiles.get(position);
            if (f.isDirectory()) {
                show(f);
            } else {
                if (!mChosen.remove(f.getAbsolutePath())) mChosen.add(f.getAbsolutePath());
                refreshChecks();
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Always opens the root of external storage and never asks for storage permission, unlike
        // the library, whose picker requests that permission first and can take a custom root path
        // from FilePickerManager.
        mRoot = Environment.getExternalStorageDirectory();
        show(mRoot);
    }

    private void show(File dir) {
        mDir = dir;
        mFiles.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                // Hidden entries are always dropped here, while the library shows them when its
                // configuration asks for hidden files.
                if (!f.isHidden()) mFiles.add(f);
            }
        }
        mAdapter.clear();
        for (File f : mFiles) mAdapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        mPath.setText(dir.getAbsolutePath());
        refreshChecks();
    }

    private void refreshChecks() {
        for (int i = 0; i < mFiles.size(); i++) {
            mList.setItemChecked(i, mChosen.contains(mFiles.get(i).getAbsolutePath()));
        }
        mConfirm.setText("确定(" + mChosen.size() + ")");
    }

    @Override
    public void onBackPressed() {
        if (mDir != null && !mDir.equals(mRoot) && mDir.getParentFile() != null) {
            show(mDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
