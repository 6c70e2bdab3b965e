/*
 * Answers feature-flag questions from the hospital record stored under "HOSPITAL", whose UI config
 * is a list of entries, each pairing a key with a list of strings. Each public is-method passes a
 * fixed key and value to hasConfigValue, which reads the stored record again on every call, so
 * nothing is cached here. getCaUpdate reads the same list but maps the "appUpdate" entry to a
 * CA_UPDATE constant. Missing data or any exception yields false or CAUpdate_Defalut.
 */
package com.torromex.nurse.util;

import cn.com.torromex.app_upgrade.conf.CA_UPDATE;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.response.HospitalResponse;

import java.util.List;

public class UiConfigUtil {

    //判断医院UI配置中指定key的取值列表是否包含value
    private static boolean hasConfigValue(String key,String value){
        try {
            HospitalResponse.Hospital hospital=
                    SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
            List<HospitalResponse.UIConfig> uiConfigs=hospital == null ? null : hospital.getUiConfig();
            if (uiConfigs == null || uiConfigs.isEmpty()) {
                return false;
            }


            for (HospitalResponse.UIConfig uiConfig : uiConfigs) {
                if (uiConfig == null) {
                    continue;
                }
                if (key.equals(uiConfig.getKey())) {
                    List<String> list = uiConfig.getValue();
                    if (list == null || list.isEmpty()) {
                        continue;
                    }
                    return list.contains(value);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    //自动签章V2
    public static boolean isAutoSignV2(){
        return hasConfigValue("UIV2","AutoSignV2");
    }

    //自动签章 V1开启扫码
    public static boolean isAutoSignV1ScanQROpen(){
        return hasConfigValue("UIV2","AutoSignV1ScanQROpen");
    }

    //授权签章
    public static boolean isAuthorizedSign(){
        return hasConfigValue("UIV2","AuthorizedSign");
    }

    //隐藏小程序跳转按钮
    public static boolean isHideMiniQrButton(){
        return hasConfigValue("inform","hideMiniQrButton");
    }

    //证书管理V3新版本
    public static boolean isNewVersion(){
        return hasConfigValue("certApi","newVersion");
    }

    //证书管理V3 reset-pin
    public static boolean isResetPin(){
        return hasConfigValue("cert","resetPin");
    }

    //消息通知V2
    public static boolean isInformV2(){
        return hasConfigValue("UIV2","InformV2");
    }

    //生物识别登录
    public static boolean isBiometricLogin(){
        return hasConfigValue("UIV2","BiometricLogin");
    }

    //记签批纪录
    public static boolean isSignNote(){
        return hasConfigValue("UIV2","SignNote");
    }

    //会签功能配置
    public static boolean isCounterSign(){
        return hasConfigValue("UIV2","Countersign");
    }

    public static boolean isCertAgreementV2(){
        return hasConfigValue("UIV2","CertAgreementV2");
    }

    //签署协议（新）
    public static boolean isYibinAgreementV3(){
        return hasConfigValue("UIV2","YibinAgreementV3");
    }

    //微信登录
    public static boolean isWxLogin(){
        return hasConfigValue("ThreeLogin","Weixin");
    }

    //支付宝登录
    public static boolean isAliLogin(){
        return hasConfigValue("ThreeLogin","Alipay");
    }

    //滑动验证码
    public static boolean isSlideCaptcha(){
        return hasConfigValue("UIV2","SlideCaptcha");
    }

    //符合新电子签章法规的证书配置
    public static boolean isCertNewStandard(){
        return hasConfigValue("UIV2","CertNewStandard");
    }

    //首页批量签
    public static boolean isHomeBatchSign(){
        return hasConfigValue("UIV2","HomeBatchSign");
    }

    //电子签章法规的系统使用的云托管证书配置
    public static boolean isCertNewStandardCloudCert(){
        return hasConfigValue("UIV2","CertNewStandardCloudCert");
    }

    //地理围栏
    public static boolean isGeofence(){
        return hasConfigValue("funcModule","geofence");
    }

    //手写
    public static boolean isHandwriting(){
        return hasConfigValue("UPLOADSEALTYPE","handwriting");
    }

    //照片
    public static boolean isPhoto(){
        return hasConfigValue("UPLOADSEALTYPE","photo");
    }

    //拍照
    public static boolean isCamera(){
        return hasConfigValue("UPLOADSEALTYPE","camera");
    }

    //app升级类型
    public static CA_UPDATE getCaUpdate(){
        try {
            HospitalResponse.Hospital hospital=
                    SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
            List<HospitalResponse.UIConfig> uiConfigs=hospital == null ? null : hospital.getUiConfig();
            if (uiConfigs == null) {
                return CA_UPDATE.CAUpdate_Defalut;
            }
            for (HospitalResponse.UIConfig info: uiConfigs){
                if ("appUpdate".equals(info.getKey())){
                    List<String> values=info.getValue();
                    if(values == null){
                        continue;
                    }
                    for (String value:values){
                        switch (value){
                            case "CAUpdate_Force":// 强制升级
                                return CA_UPDATE.CAUpdate_Force;
                            case "CAUpdate_NotUpdate":// 不需要升级
                                return CA_UPDATE.CAUpdate_NotUpdate;
                            case "CAUpdate_Optional":// 可以选择是否升级
                                return CA_UPDATE.CAUpdate_Optional;
                            default:// 默认
                                return CA_UPDATE.CAUpdate_Defalut;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return CA_UPDATE.CAUpdate_Defalut;
    }
}
