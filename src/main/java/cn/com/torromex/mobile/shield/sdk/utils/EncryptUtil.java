/*
 * Supplies the mobile-shield user name and device identifiers. The work is handed to the shield
 * SDK's BusinessLocalPublicUtils and BusinessModel, using either the context from BaseService or
 * the caller's context.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.com.torromex.BaseService;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * 手机盾用户名与设备标识
 */
public class EncryptUtil {

    /**
     * 与设备绑定的手机盾用户名："MS" + 用户ID + 设备标识SM3值的末10位（大写十六进制）。
     * 同一用户在不同设备上得到不同的手机盾用户，密钥不能跨设备使用。
     *
     * @param context Context
     * @param userId  用户ID
     * @return 手机盾用户名，用户ID为空时返回null
     */
    public static String encryUserName(Context context, String userId) {
        // The user ID is passed as both arguments of the SDK call.
        return BusinessLocalPublicUtils.getLocalMsString(context, userId, userId);
    }

    /**
     * 手机盾SDK的设备标识（即向协同签名服务器上报的udid）
     */
    public static String getDeviceID() {
        return BusinessModel.getDeviceID(BaseService.getInstance().getContext());
    }

    /**
     * 设备IMEI；系统不允许读取时返回手机盾SDK的设备标识
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                imei = manager.getImei();
            }
        } catch (Exception e) {
            // A missing permission or an unsupported call on this device lands here. The code then
            // falls back to the SDK identifier below, as it also does when the IMEI is empty.
            imei = null;
        }
        return TextUtils.isEmpty(imei) ? BusinessModel.getDeviceID(context) : imei;
    }
}
