// Stand-in for me.rosuh.filepicker.config.FilePickerManager (AndroidFilePicker, Kotlin, served only through
// JitPack). from(activity).forResult(code) opens the stand-in picker screen (FilePickerActivity); after it
// returns RESULT_OK, obtainData() gives the paths of the files chosen there.
package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import me.rosuh.filepicker.FilePickerActivity;

public class FilePickerManager {
    private static final List<String> sData = new ArrayList<>();
    private final Activity activity;

    private FilePickerManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * None of the real picker's options, such as maxSelectable, exist here.
     */
    public static FilePickerManager from(Activity activity) {
        return new FilePickerManager(activity);
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, FilePickerActivity.class), requestCode);
    }

    /** The files chosen in the last picker that returned RESULT_OK. */
    public static List<String> obtainData() {
        synchronized (sData) {
            return new ArrayList<>(sData);
        }
    }

    /** Called by the picker screen with the chosen paths. */
    public static void saveData(List<String> paths) {
        synchronized (sData) {
            sData.clear();
            sData.addAll(paths);
        }
    }
}
