package cn.com.torromex.mobileshielduikit.interfaces;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobileshielduikit.entity.MobileShieldPageType;
import cn.com.torromex.mobileshielduikit.entity.MobileShieldRegisterInfo;
import cn.com.torromex.mobileshielduikit.entity.MobileShieldStartParams;

/**
 * Facade over DunService for the UI layer. keyAndCertStatus reports through its own listener
 * argument, not through the one set with setListener.
 */
public interface IManager {

    /**
     * 获取SDK接口实例, 用于其他接口的调用
     */
    DunService getService();

    /**
     * sdk初始化
     *
     * @param context   上下文
     * @param appId     应用ID
     * @param appSecret 应用ID对应的秘钥
     * @param area      地域
     */
    void initSdk(Context context, String appId, String appSecret, String area);

    /**
     * sdk初始化
     *
     * @param context   上下文
     * @param appId     应用ID
     * @param appSecret 应用ID对应的秘钥
     * @param area      地域
     * @param userId    用户ID
     * @param userPwd   用户password
     */
    void initSdk(Context context, String appId, String appSecret, String area, String userId, String userPwd);

    /**
     * 初始化服务地址和端口号
     *
     * @param proxyIP
     * @param port
     */
    void initAddress(String proxyIP, String port, int simpleTimeout);

    /**
     * 初始化注册信息
     * 登录
     *
     * @param registerInfo
     */
    void initRegister(MobileShieldRegisterInfo registerInfo);

    /**
     * This overload takes registration info with each call. The overloads below it take only the
     * agent token.
     */
    void start(String userId, MobileShieldRegisterInfo registerInfo);

    void applyCert(String agentToken, MobileShieldRegisterInfo registerInfo);

    void start(String agentToken);

    void applyCert(String agentToken);

    /**
     * 设置回调
     */
    void setListener(OnMobileShieldListener listener);

    /**
     * 移除回调
     */
    void removeListener();

    /**
     * 打开用户中心
     */
    void openUserCenter();

    /**
     * 签名
     *
     * @param content
     * @param userId
     */
    void sign(String content, String userId);

    /**
     * 获取用户证书状态
     *
     * @param userId
     * @param listener
     */
    void keyAndCertStatus(String userId, OnkeyCertStatusListener listener);

    /**
     * 加载指定地址的H5
     *
     * @param type
     * @param url
     * @param startParams
     */
    void startWebView(MobileShieldPageType type, String url, MobileShieldStartParams startParams);

    /**
     * 加载指定地址的H5
     *
     * @param type
     * @param url
     * @param startParams
     * @param userId      用户ID
     */
    void startWebView(MobileShieldPageType type, String url, MobileShieldStartParams startParams, String userId);

    /**
     * 获取版本号
     */
    String sdkVersion();

    /**
     * Hosts the signing view on the given FragmentManager, using the same start parameters as the
     * web pages.
     */
    void startSignView(FragmentManager manager, String userId, MobileShieldStartParams startParams);
}
