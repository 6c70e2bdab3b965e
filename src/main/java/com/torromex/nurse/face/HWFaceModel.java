/*
 * Implements IFaceModel on a FaceManager obtained from HwFaceManagerFactory. Capability queries
 * prefer getFaceRecognitionCapability and fall back to isHardwareDetected and hasEnrolledTemplates
 * when that method is missing at runtime, which shows up as NoSuchMethodError. The public
 * authenticate shows a non-cancelable dialog. The private authenticate then repeats the support
 * and enrollment checks and starts FaceManager.authenticate, whose callback updates the dialog and
 * forwards to the caller's FaceCallBack. One CancellationSignal made in the constructor is passed
 * to every request.
 */
package com.torromex.nurse.face;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.LogUtils;

import com.huawei.facerecognition.FaceManager;
import com.huawei.facerecognition.HwFaceManagerFactory;
import com.torromex.nurse.R;

public class HWFaceModel implements IFaceModel {
    /**
     * May be null if the factory returns none; each capability method checks it and then returns
     * false.
     */
    private FaceManager faceManager;
    private CancellationSignal signal = null;

    public HWFaceModel(Context mContext) {
        //获取FaceManager对象
        faceManager = HwFaceManagerFactory.getFaceManager(mContext);
        //创建一个信号对象
        signal = new CancellationSignal();
    }

    @Override
    public boolean isSupport() {
        //判断当前系统是否支持人脸识别功能,优先使用getFaceRecognitionCapability,不可用时用isHardwareDetected检测
        boolean isSupported = false;
        if(null != faceManager){
            try{
                FaceManager.FaceRecognitionCapability  faceManagerCapability = faceManager.getFaceRecognitionCapability();
                // A null capability counts as unsupported here, whereas the private authenticate
                // turns it into an onError.
                isSupported = faceManagerCapability != null && faceManagerCapability.isSupport;
            }catch (NoSuchMethodError e){
                isSupported = faceManager.isHardwareDetected();
            }
        }
        return isSupported;
    }

    @Override
    public boolean isEnrolled() {
        boolean isEnrolled = false;
        if(null != faceManager){
            try {
                FaceManager.FaceRecognitionCapability faceManagerCapability = faceManager.getFaceRecognitionCapability();
                isEnrolled = faceManagerCapability.isEnrolled;
            } catch (NoSuchMethodError e){
                isEnrolled = faceManager.hasEnrolledTemplates();
            }
        }
        return isEnrolled;
    }

    @Override
    public boolean is3D() {
        // Ends false only without a manager; with one it stays true unless the capability query
        // succeeds and reports otherwise.
        boolean is3D = false;
        if(null != faceManager){
            // 无法查询能力时默认按3D处理
            is3D = true;
            try {
                FaceManager.FaceRecognitionCapability faceManagerCapability = faceManager.getFaceRecognitionCapability();
                is3D = faceManagerCapability.is3D;
            } catch (NoSuchMethodError ignored){
            }
        }
        return is3D;
    }

    @Override
    public void authenticate(AppCompatActivity activity, FaceCallBack callBack) {
        // The layout is inflated without a parent, and back presses and outside taps are disabled,
        // so only the confirm button or a callback closes the dialog.
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_face, null, false);
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        dialog.getWindow().setLayout((int) (DimenUtil.getWidth() - DimenUtil.dip2px(32.0F)), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        final TextView mTvContent = (TextView) view.findViewById(R.id.dialog_tv_content);
        mTvContent.setText("请验证您的人脸");

        // The wrapper updates the dialog first, then forwards each outcome unchanged to the
        // caller's callback.
        authenticate(new FaceCallBack() {

            @Override
            public void onSuccess() {
                dialog.dismiss();
                callBack.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                // A failed match arrives with an empty message, so the default prompt text stays;
                // an error string replaces it.
                if (!TextUtils.isEmpty(msg)) {
                    mTvContent.setText(msg);
                }
                // The delay keeps the message on screen for 1500 ms before the dialog closes,
                // while the caller is notified at once rather than after the delay.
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

        // The confirm button only dismisses the dialog; it does not cancel the signal or notify
        // the caller.
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> dialog.dismiss());

    }

    /**
     * 登录认证方法
     *<p>1.获取管理类FaceManager</p>
     *<p>2.创建回调函数AuthenticationCallback</p>
     *<p>3.将CryptoObject对象传给认证方法，本例不使用</p>
     */
    private void authenticate(FaceCallBack callBack) {
        //判断当前系统是否支持人脸识别功能
        if (null != faceManager) {
            // Capability is read once, so support and enrollment come from the same query; a null
            // capability ends with onError before either flag is checked.
            FaceManager.FaceRecognitionCapability faceRecognitionCapability;
            boolean isSupported;
            boolean isEnrolled;
            try {
                faceRecognitionCapability = faceManager.getFaceRecognitionCapability();
                if (faceRecognitionCapability == null) {
                    LogUtils.info("capability is null");
                    callBack.onError("获取人脸硬件出错");
                    return;
                }
                isSupported = faceRecognitionCapability.isSupport;
                isEnrolled = faceRecognitionCapability.isEnrolled;
            } catch (NoSuchMethodError e) {
                // When the capability method is missing, the two legacy queries supply both flags.
                isSupported = faceManager.isHardwareDetected();
                isEnrolled = faceManager.hasEnrolledTemplates();
            }
            // Unsupported ends in onError, supported but unenrolled ends in an enrollment onError,
            // and only both flags true starts authentication.
            if (isSupported) {
                //判断当前系统是否录入人脸
                if (isEnrolled) {
                    //调用FaceManager类中的authenticate方法
                    faceManager.authenticate(null, signal, 0, new FaceManager.AuthenticationCallback() {
                        /**
                         * 当出现错误的时候回调此函数
                         * @param errMsgId 错误ID
                         * @param errString 错误原因
                         */
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            super.onAuthenticationError(errMsgId, errString);
                            LogUtils.info("onAuthenticationError:" + errString);
                            // The system's error text is passed through unchanged, so the dialog
                            // displays it.
                            callBack.onError(errString.toString());
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            super.onAuthenticationHelp(helpMsgId, helpString);
                            // Help messages are only logged; neither the dialog nor the caller
                            // sees them.
                            LogUtils.info("onAuthenticationHelp:" + helpString);
                        }

                        /**
                         * 当认证通过的时候回调此函数
                         * @param result 认证结果
                         */
                        @Override
                        public void onAuthenticationSucceeded(FaceManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            LogUtils.info("onAuthenticationSucceeded:" + result.toString());
                            callBack.onSuccess();
                        }

                        /**
                         * 当认证失败的时候回调此函数
                         */
                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            LogUtils.info("onAuthenticationFailed:");
                            // The empty message tells the dialog wrapper to keep its current text.
                            callBack.onFailure("");
                        }
                    }, null);
                } else {
                    callBack.onError("当前未录入人脸,请先前往系统录入人脸");
                }
            } else {
                callBack.onError("不支持的设备");
            }
        }
    }
}
