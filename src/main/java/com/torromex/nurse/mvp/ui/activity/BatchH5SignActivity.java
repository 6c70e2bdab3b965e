/*
 * Runs a batch signature through a web page: the activity sets no layout of its own, takes an
 * environment type and a list of base ids from its start intent, and in initData asks the
 * presenter for a signing URL. A successful reply sets isBatchSign and hands the URL to
 * MobileShieldUIKit. When the activity comes back to the foreground, onResume asks the presenter
 * for the signing result. A successful result is shown in a modal summary dialog whose button
 * closes the activity, and a failed reply at either step shows its message and finishes.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.mvp.contract.IBatchH5SignContract;
import com.torromex.nurse.mvp.presenter.BatchH5SignPresenter;

import java.util.ArrayList;
import java.util.List;

public class BatchH5SignActivity extends MVPActivity<BatchH5SignPresenter> implements IBatchH5SignContract.IBatchH5SignView {

    /**
     * Stays false until a signing URL has been handed off, so onResume queries the result only
     * after the signing page was started, not on the first display.
     */
    private boolean isBatchSign = false;

    private List<String> baseIds;
    private int envType;


    public static void start(Context context, int envType, List<String> baseIds) {
        Intent intent = new Intent(context, BatchH5SignActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("envType", envType);
        // The list is copied into an ArrayList because Bundle.putSerializable needs a Serializable
        // and List is only an interface; a null baseIds throws here.
        bundle.putSerializable("baseIds", new ArrayList<>(baseIds));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            envType = getIntent().getExtras().getInt("envType");
            // Unchecked cast: the extra is the ArrayList written by start; a missing extras bundle
            // makes getExtras() return null, which throws and leads to finish().
            baseIds = (ArrayList<String>) getIntent().getExtras().getSerializable("baseIds");
        } catch (Exception e) {
            finish();
        }
        mPresenter = new BatchH5SignPresenter(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int setResouceLayoutId() {
        return 0;
    }

    @Override
    protected void initData() {
        mPresenter.getSignBatchUrl(envType, baseIds);
    }

    @Override
    protected void setListener() {
        // Passing 0 for both animations shows this screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void getSignBatchUrlResult(CertUrlResponse response) {
        if (response.isSuccess()) {
            isBatchSign = true;
            MobileShieldUIKit.getInstance().start(response.getBody().getSignUrl());
        } else {
            toast(response.getResult_msg());
            finish();
        }

    }

    @Override
    public void getSignResult(SignStatusResponse response) {
        if (response.isSuccess()) {
            showSignResultDialog(response.getBody());
        } else {
            toast(response.getResult_msg());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBatchSign) {
            mPresenter.getSignResult(envType, baseIds);
        }
    }


    private void showSignResultDialog(SignStatusResponse.SignStatus body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_tv_title)).setText("批量签署");
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        // The failure line is added only when something failed; for example total 10, success 8,
        // fail 2 gives three lines, while fail 0 gives just the total and success lines.
        if (body.getFailCount() == 0) {
            tvContent.setText(String.format("总计:%s条\n成功:%s条", body.getTotalCount(), body.getSuccessCount()));
        } else {
            tvContent.setText(String.format("总计:%s条\n成功:%s条\n失败:%s条", body.getTotalCount(), body.getSuccessCount(), body.getFailCount()));
        }
        // The dialog cannot be cancelled and the cancel button is hidden, so the confirm button is
        // the only way out.
        view.findViewById(R.id.dialog_tv_cancel).setVisibility(View.GONE);
        TextView tvConfirm = view.findViewById(R.id.dialog_tv_comfirm);
        tvConfirm.setText("我知道了");
        tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // finish is posted 50 ms later on a handler for the current thread instead of being
            // called right after dismiss.
            new Handler().postDelayed(this::finish, 50);
        });
    }

}
