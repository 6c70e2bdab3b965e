/*
 * Holds constants shared across the app: keys for locally stored values, a phone-number pattern,
 * the server base address, an X.500 name template and relative API paths grouped by feature.
 * getCertPin is the only method, and it builds a per-user string from the stored User. DOMAIN and
 * DN are the only non-final fields, so code elsewhere can change them at runtime while every other
 * value stays fixed.
 */
package com.torromex.nurse.entity;

import cn.com.torromex.util.SPUtil;

public class Constant {

    /**
     * Reads the User saved under the USER key and appends the private PIN suffix to that user's
     * id. For example, id "42" gives "42CERTPIN". A User must already be stored under USER,
     * because getId is called directly on the result of the lookup.
     */
    public static String getCertPin() {
        return SPUtil.get(USER, User.class).getId() + PIN;
    }

    public static final int PAGESIZE = 10000;

    public static final String FINGERPIN = "FINGERPIN";
    /**
     * Kept private because it is only used as the suffix inside getCertPin.
     */
    private static final String PIN = "CERTPIN";
    /**
     * Also the storage key that getCertPin reads the User from.
     */
    public static final String USER = "USER";
    public static final String TOKEN = "TOKEN";
    public static final String HOSPITAL = "HOSPITAL";

    //正则
    public static final String PHONE_PATTERN = "^1[0-9]{10}$";

    //URL 域名
    public static final String DEFALUTDOMAIN = "https://sign.example/";
    /**
     * Starts as DEFALUTDOMAIN but is not final, so whatever value was last assigned is what every
     * reader sees.
     */
    public static String DOMAIN = DEFALUTDOMAIN;
    /**
     * Format template with one placeholder for the common name. For example, String.format(DN,
     * "name") gives "C=CN,CN=name,O=EXAMPLE". It is not final, so the template itself can be
     * replaced.
     */
    public static String DN = "C=CN,CN=%s,O=EXAMPLE";

    //登录
    public static final String SENDSMS = "api/nurse/user/sendLoginSMS";
    public static final String LOGIN = "api/nurse/user/doLogin";
    public static final String LOGOUT = "api/nurse/user/loginOut";
    public static final String SENDSMSCODE = "api/nurse/user/sendCodeSMS";
    public static final String VALIDATESMSCODE = "api/nurse/user/validateSMSCode";
    public static final String FETCHUSER = "api/nurse/user/fetchUserInfo";
    public static final String CANCELSOURCEDATA = "api/nurse/sourceData/invalidate";
    public static final String UPLOADAVATAR = "api/nurse/user/uploadAvatar";
    /**
     * Unlike the other paths this is a full address with its own host and port, so it must not be
     * joined onto DOMAIN.
     */
    public static final String UPDATE_URL = "https://update.example:8142/v2/open/public/certtools/appVersion/upgrade/yhqandroid2/pc.txt";
    public static final String ACTIVE = "api/nurse/user/newActive";
    public static final String DESTROY = "api/nurse/user/destroyUser";

    //配置服务器
    public static final String CONFIG = "api/common/fetchServerConfig";

    //证书
    public static final String QUERYCERT = "api/nurse/cert/queryCertList";
    /**
     * Each enrollment version has its own path, and both are kept so a caller can pick the v2 or
     * v3 endpoint.
     */
    public static final String APPLYCERT_V2 = "api/nurse/cert/certEnroll_v2";
    public static final String APPLYCERT_V3 = "api/nurse/cert/certEnroll_v3";
    public static final String CERTOK = "api/nurse/cert/certOk";
    public static final String CHANGECERT = "api/nurse/cert/certChange";
    /**
     * Versioned counterpart of CHANGECERT; both paths are kept.
     */
    public static final String CHANGECERT_V3 = "api/nurse/cert/certChange_v3";
    public static final String QRCODE = "api/nurse/cert/fetchQrCodeAttr";
    public static final String DUNINIT = "api/nurse/cert/fetchDunCommonId";

    //查询文书类型
    public static final String GETDOCTYPE = "api/nurse/docType/list";
    public static final String GETHOMEDOCTYPE = "api/nurse/docType/listDoctype";

    //签名图片
    public static final String ADDSIGN = "api/nurse/signimg/add";
    public static final String GETSIGN = "api/nurse/signimg/queryList";
    public static final String CANCELSIGN = "api/nurse/signimg/invalid";
    public static final String DEFAULTSIGN = "api/nurse/signimg/updateDefault";

    //签名列表
    public static final String QUERYSOURCEDATA = "api/nurse/sourceData/queryPage";
    public static final String QUERYSOURCEDATADETAIL = "api/nurse/sourceData/detail";
    public static final String FETCHSIGN = "api/nurse/sourceData/fetchToSign";
    public static final String FETCHIMGUIDSIGN = "api/nurse/sourceData/imgUidToSign";
    public static final String SIGNSOURCEDATA = "api/nurse/sourceData/doSign";
    public static final String GETCONSENTSIGN = "api/nurse/inform/getToSign";
    public static final String GETINFOMLIST = "api/nurse/inform/list";
    public static final String SUMMERY = "api/nurse/sourceData/userSigSummery";
    public static final String GETFACEPARAM = "api/nurse/user/online/getFaceParam";
    public static final String GETFACERESULT = "api/nurse/user/online/getFaceResult";
    public static final String GETQRDATA = "api/nurse/inform/weixin";
    public static final String DOCONSENTSIGN = "api/nurse/inform/sign";
    public static final String INFORM_SIGN_DETAIL_URL = "api/nurse/inform/detail";

    //批量签名
    public static final String BATCHFETCHSIGN = "api/nurse/sourceData/fetchToSignBatch";
    public static final String BATCHSIGNSOURCEDATA = "api/nurse/sourceData/doSignBatchJson";
    public static final String BATCHGETCONSENTSIGN = "api/nurse/infom/getToSignBatch";
    public static final String BATCHCONSENTSIGNDATA = "api/nurse/inform/doSignBatchJson";

    //自动签名
    public static final String ENABLEAUTOSIGN = "api/nurse/autoSignConfig/enableCloudSignConfig";
    /**
     * The _v2 enable and query paths sit beside the unversioned ones rather than replacing them.
     */
    public static final String ENABLEAUTOSIGN_v2 = "api/nurse/autoSignConfig/enableCloudSignConfig_v2";
    public static final String DISABLEAUTOSIGN = "api/nurse/autoSignConfig/disableCloudSignConfig";
    public static final String ISAUTOSIGN = "api/nurse/autoSignConfig/isEnableCloudAutoSignNow";
    public static final String ISAUTOSIGN_v2 = "api/nurse/autoSignConfig/isEnableCloudAutoSignNow_v2";

    //通用PKCS7验签接口
    public static final String PKCS7 = "api/nurse/cert/verifyPkcs7";

    //通用协议
    public static final String COMMONPROTOCOL = "api/common/fetchProtocol";

    //护理护士模块协议
    public static final String NURSEPROTOCOL = "api/nurse/inform/fetchProtocol";

    //语音直接访问地址
    public static final String OLDVOICE = "api/nurse/inform/downloadSignFile/%s?token=%s";
    //语音直接访问地址 新接口
    public static final String NEWVOICE = "api/nurse/inform/downloadSignFileNew/%s?token=%s";

    //文件预览
    public static final String PREVIEW = "api/nurse/inform/preview/%s/%s?token=%s";
}
