/*
 * Application subclass that keeps itself in a static field, points the shared HTTP layer at the
 * default domain and starts face support, all during onCreate.
 */
package com.torromex.nurse;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import cn.com.torromex.base.BaseApplication;
import cn.com.torromex.http.RetrofitUtils;

import com.torromex.nurse.entity.Constant;
import com.torromex.nurse.face.FaceHelper;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;

/**
 * Describe: 应用入口
 */
public class App extends BaseApplication {
    private static Context mContext;
    /**
     * 是否需要申请证书
     */
    public static boolean isApplyCert;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() so getContext() already returns this instance to any
        // code the base class runs.
        mContext = this;
        super.onCreate();
        // 未选择医院前使用默认域名，Retrofit 的 baseUrl 不能为空
        RetrofitUtils.setDomain(Constant.DOMAIN);
        FaceHelper.getInstance().init(mContext);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 提示申请证书
     */
    public static void applyCertDialog(Activity activity) {
        // Any other Activity type gets no dialog and no error, because showing it needs a support
        // fragment manager.
        if (activity instanceof FragmentActivity) {
            CertApplyDialog.newInstance().show(((FragmentActivity) activity).getSupportFragmentManager(), "CertApplyDialog");
        }
    }
}
