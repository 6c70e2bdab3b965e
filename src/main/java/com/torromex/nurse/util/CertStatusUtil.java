/*
 * Holds one app-wide certificate status code and turns it into a yes-or-no answer for callers,
 * prompting the user when the certificate cannot be used. Code elsewhere stores the status through
 * setCertVolid; isVolid then maps it, posting a toast or a blocking dialog to the activity's UI
 * thread, and the dialog's confirm button opens CertActivity.
 */
package com.torromex.nurse.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.nurse.R;
import com.torromex.nurse.mvp.ui.activity.CertActivity;

public class CertStatusUtil {

    private static CertStatusUtil mInstance;
    /**
     * The default 0 counts as a valid certificate until a status is set.
     */
    private int certVolid = 0;

    private CertStatusUtil() {

    }

    public static CertStatusUtil getInstance() {
        // The null check and creation run under the class lock, so two threads cannot create two
        // instances.
        synchronized (CertStatusUtil.class) {
            if (mInstance == null) mInstance = new CertStatusUtil();
        }
        return mInstance;
    }

    public int getCertVolid() {
        return certVolid;
    }

    public void setCertVolid(int certVolid) {
        this.certVolid = certVolid;
    }

    /**
     * 检查证书有效性，无效或即将过期时提示用户
     */
    public boolean isVolid(Activity activity) {
        boolean isHaveCert = false;
        // Returns true for 0 and 2; -1 (no valid certificate), 1 (expired) and 3 (local
        // certificate lost) show a dialog and return false; any other value returns false with no
        // prompt.
        switch (certVolid) {
            case -1:
                showDialog(activity, "未检测到有效证书，请前往申请或更新证书");
                break;
            case 0:
                isHaveCert = true;
                break;
            case 1:
                showDialog(activity, "证书已过期,请前往更新证书");
                break;
            case 2:
                // Expiring soon still counts as usable, so only a toast is shown and the caller
                // may proceed.
                isHaveCert = true;
                toast(activity, "证书即将过期,请前往更新证书");
                break;
            case 3:
                showDialog(activity, "本地证书丢失,请前往补办证书");
                break;
        }
        return isHaveCert;
    }

    private void toast(Activity activity, String text) {
        if (!TextUtils.isEmpty(text)) {
            // Posting to the UI thread lets isVolid be called from worker threads.
            activity.runOnUiThread(
                    () -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            );
        }
    }

    private void showDialog(Activity activity, String text) {
        if (!TextUtils.isEmpty(text)) {
            activity.runOnUiThread(
                    () -> showCertDialog(activity, text)
            );
        }
    }

    public void showCertDialog(Activity activity, String text) {
        // Skips the dialog when the activity is gone or closing, as a dialog cannot be shown on it
        // then.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_apply, null, false);
        dialogBuilder.setView(dialogView);
        Dialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap closes it; only the cancel or confirm button does.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);

        dialog.show();

        // The views come from dialogView, inflated above, so looking them up after show works.
        TextView tvContent = dialogView.findViewById(R.id.dialog_tv_content);
        tvContent.setText(text);

        View tvCancel = dialogView.findViewById(R.id.dialog_tv_cancel);
        tvCancel.setOnClickListener(v -> dialog.dismiss());

        View tvConfirm = dialogView.findViewById(R.id.dialog_tv_comfirm);
        tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, CertActivity.class));
        });

    }
}
