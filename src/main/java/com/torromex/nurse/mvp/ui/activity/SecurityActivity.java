/*
 * Account and security screen whose only action is deleting the account. Tapping the destroy item
 * opens a confirmation dialog, and confirming calls the presenter's destroyUser. On a successful
 * result the stored user and token are removed, the login screen opens, and this activity
 * finishes. The result message is shown as a toast either way.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.OperaItem;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.mvp.contract.ISecurityContract;
import com.torromex.nurse.mvp.presenter.SecurityPresenter;
import com.yc.statusbar.bar.StateAppBar;

public class SecurityActivity extends MVPActivity<SecurityPresenter> implements ISecurityContract.ISecurityView {

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new SecurityPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_security;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(SecurityActivity.this, -1);
        setTitle("账户与安全");
    }

    @Override
    protected void setListener() {
        addBackListener();
        OperaItem destroyItem = (OperaItem) findView(R.id.security_opera_destroy_user);
        destroyItem.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                showDestroyDialog();
            }
        });
    }

    @Override
    public void doDestroyUserResult(BooleanResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            // Clearing both keys ends the local session, so the login screen starts without a
            // stored user.
            SPUtil.remove("USER");
            SPUtil.remove("TOKEN");
            skip(LoginActivity.class);
            mContext.finish();
        }
    }

    /**
     * 注销用户
     */
    private void showDestroyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View content = LayoutInflater.from(mContext).inflate(R.layout.dialog_logout, null, false);
        builder.setView(content);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled with the back key or an outside tap, so only its cancel
        // and confirm buttons can close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        //设置取消
        content.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        content.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            // The dialog closes before the request is sent; the outcome arrives later in
            // doDestroyUserResult.
            dialog.dismiss();
            mPresenter.destroyUser();
        });
    }

}
