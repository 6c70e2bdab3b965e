/*
 * Singleton front end for face authentication: init(Context) builds an HWFaceModel and keeps it
 * only if that model reports support, and the query and authenticate methods then delegate to it.
 * The model sits in a static field shared by every instance, so init must run before isSupport,
 * isEnrolled or authenticate. Before init, or after destroy, those methods report false or call
 * onError. destroy clears the context, model and singleton, so a later getInstance yields a fresh
 * object that needs init again.
 */
package com.torromex.nurse.face;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.torromex.util.DimenUtil;

import com.torromex.nurse.R;

/**
 * 人脸识别的帮助类，本类可以分别调用该系统时候支持人脸识别
 */
public class FaceHelper {

    private static FaceHelper mInstance = null;
    private Context mContext;
    /**
     * Null means unsupported or not yet initialised; isSupport, isEnrolled and authenticate each
     * check it before use.
     */
    private static IFaceModel mFaceModel;

    private FaceHelper() {
    }

    public static FaceHelper getInstance() {
        // The lock covers creation, so two racing first calls still end up sharing one instance.
        synchronized (FaceHelper.class) {
            if (mInstance == null) {
                mInstance = new FaceHelper();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        mFaceModel = new HWFaceModel(mContext);
        // A model that reports no support is dropped, so later calls fail fast without reaching
        // the face hardware.
        if (!mFaceModel.isSupport()) {
            mFaceModel = null;
        }
    }

    /**
     * 设备是否支持人脸
     *
     * @return true支持
     */
    public boolean isSupport() {
        if (mFaceModel == null) return false;
        return mFaceModel.isSupport();
    }

    /**
     * 设备是否存在人脸
     *
     * @return true存在人脸
     */
    public boolean isEnrolled() {
        if (mFaceModel == null) return false;
        return mFaceModel.isEnrolled();
    }

    /**
     * 验证人脸
     */
    public void authenticate(final AppCompatActivity activity, FaceCallBack back) {
        // With no model the caller gets onError synchronously and no dialog is shown.
        if (mFaceModel == null) {
            back.onError("设备不支持");
            return;
        }

        mFaceModel.authenticate(activity, back);
    }

    /**
     * 显示对话框
     */
    private void showFaceDialog(final AppCompatActivity activity, final FaceCallBack callBack) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_face, null, false);
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        // Width traced: if DimenUtil.getWidth() returns 1080 and dip2px(32.0F) returns 96, the
        // dialog is 984 wide with wrapped height.
        dialog.getWindow().setLayout((int) (DimenUtil.getWidth() - DimenUtil.dip2px(32.0F)), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        final TextView mTvContent = (TextView) view.findViewById(R.id.dialog_tv_content);
        mTvContent.setText("请验证您的人脸");

        mFaceModel.authenticate(activity, new FaceCallBack() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                callBack.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    mTvContent.setText(msg);
                }
                new Handler().postDelayed(dialog::dismiss, 1500);
                callBack.onFailure(msg);
            }

            @Override
            public void onError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    mTvContent.setText(msg);
                }
                new Handler().postDelayed(dialog::dismiss, 1500);
                callBack.onError(msg);
            }
        });

        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * 释放资源
     */
    public void destroy() {
        if(mContext != null) mContext = null;
        if(mFaceModel != null) mFaceModel = null;
        if(mInstance != null) mInstance = null;
    }

}
