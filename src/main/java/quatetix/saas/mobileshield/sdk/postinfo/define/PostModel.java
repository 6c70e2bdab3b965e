package quatetix.saas.mobileshield.sdk.postinfo.define;

import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.postinfo.bean.EncData;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.BusRegisterBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnYSListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;

public interface PostModel {

    //RSA算法
    String ALGORITHM_TYPE_RSA = "RSA";
    //SM2算法
    String ALGORITHM_TYPE_SM2 = "SM2";
    //1024
    int RSA_1024 = 1024;
    //2048
    int RSA_2048 = 2048;
    //C3.3容器，OperType为0
    int OPERATE_TYPE_C33 = 0;
    //C3.0签名证书
    int OPERATE_TYPE_C31_SIGN_CERT = 1;
    //C3.0 enc证书
    int OPERATE_TYPE_C31_ENC_CERT = 2;
    //C3.0加密私钥
    int OPERATE_TYPE_C31_ENC_PRIVATE = 3;
    //C3.0加密签名证书，enc证书参数为空
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT = 4;
    //C3.0加密签名证书enc加密私钥，enc证书参数为空，enc加密私钥参数有值
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_PRIVATE = 5;
    //C3.0签名证书参数为空,加密证书enc加密证书参数有值,enc加密私钥有值
    int OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE = 6;

    /**********************************************用户注册接口**************************************************/

    /**注册
     * 注册时不需要检测随机数，
     * 此命令返回结果中包含了加密密钥
     * @param loginId
     * @param passwd
     * @param comname
     * @param email
     * @param phone
     * @param returnListener
     * @throws Exception
     */
    void register(String loginId, String passwd, String comname, String email,
                  String phone, ISecretKeyListener returnListener) throws Exception;
    /**注册
     * @param loginId
     * @param passwd
     * @param comname
     * @param email
     * @param phone
     * @param returnListener
     * @throws Exception
     */
    void register(String loginId, String passwd, String comname, String email,
                  String phone, ILoginReturnListener returnListener) throws Exception;
    /**注册
     * 注册时不需要检测随机数
     * @param loginId
     * @param passwd
     * @param comname
     * @param email
     * @param phone
     * @param appId
     * @param udid
     * @param clientid
     * @param returnListener
     * @throws Exception
     */
    void register(String loginId, String passwd, String comname, String email,
                  String phone, String appId, String udid, String clientid, ILoginReturnListener returnListener) throws Exception;
    /**注册
     * 注册时不需要检测随机数
     * @param bean 注册信息
     * @param returnListener
     * @throws Exception
     */
    void register(BusRegisterBean bean, ILoginReturnListener returnListener) throws Exception;

    /**注册,不用注册敏盾证书
     * @param loginId
     * @param passwd
     * @param comname
     * @param email
     * @param phone
     * @param listener
     * @throws Exception
     */
    void registerService(String loginId, String passwd, String comname,
                         String email, String phone, SocketResponseListener listener) throws Exception;

    /**用户登陆Service
     * @param loginId 账号
     * @param passwd 密码
     * @param listener
     * @throws Exception
     */
    void loginService(String loginId, String passwd, SocketResponseListener listener) throws Exception;

    /**用户登陆，返回用户信息
     * @param loginId
     * @param passwd
     * @param listener 返回值，用户信息
     * @throws Exception
     */
    void loginYS(String loginId, String passwd, ILoginReturnYSListener listener) throws Exception;

    /**获取随机数
     * @param randomLen 随机数长度
     * @param listener
     * @throws Exception
     */
    void getRandom(int randomLen, SocketResponseListener listener) throws Exception;

    /**用户登陆
     * @param loginId
     * @param passwd
     * @param returnListener
     * @throws Exception
     */
    void login(String loginId, String passwd, ILoginReturnListener returnListener) throws Exception;

    /**判断用户是否可以注册，结果通过监听返回
     * @param loginId 用户名
     * @param returnListener 监听
     * @throws Exception
     */
    void canRegisterUser(String loginId, String phone, String email, String comname,ILoginReturnListener returnListener) throws Exception;
    /**判断用户是否存在，结果通过监听返回
     * @param loginId
     * @param returnListener
     * @throws Exception
     */
    void canRegisterUser(String loginId, ILoginReturnListener returnListener) throws Exception;
    /**修改密码
     * @param loginId 用户名
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @param returnListener 监听
     * @throws Exception
     */
    void changePassword(String loginId, String oldPwd, String newPwd, ISecretKeyListener returnListener) throws Exception;
    /**获得签名信息列表
     * @param loginId 用户名
     * @param returnListener 监听
     * @throws Exception
     */
    void getSignInfoList(String loginId, ISignInfoListReturnListener returnListener) throws Exception;
    /**保存签名信息
     * @param loginId
     * @param signStr
     * @param secretKey
     * @param clientType
     * @param returnListener
     * @throws Exception
     */
    void saveSignInfo(String loginId, String signStr, String secretKey, int clientType, ISecretKeyListener returnListener) throws Exception;
    /**使用密钥算法获得证书(允许根据已生成证书中的一个加密另一个证书的私钥和加密另一个证书 operType不同，参数不同)
     * 通过获取敏盾证书
     * @param uid
     * @param operType 操作类型
     * @param algLength 算法类型
     * @param signPri   签名证书私钥(必须包含证书本身，去除头尾即可，但是中间的换行符必须保留)
     * @param encPri    加密证书私钥(必须包含证书本身，去除头尾即可，但是中间的换行符必须保留)
     * @param returnListener 返回监听
     * @throws Exception
     */
    void getCert(String uid, int operType, String algLength, String signPri, String encPri, String encPrivate, ICertInfoReturnListener returnListener) throws Exception;
    /**使用密钥算法获得证书
     * 可以是 operType 为0的双证书
     * 也可以是 operType 不为0的，证书全为空（包括企业名，码名，手机号），需要标识算法类型
     * 通过获取敏盾证书
     * @param uid
     * @param operType 操作类型
     * @param algLength 算法类型
     * @param returnListener 返回监听
     * @throws Exception
     */
    void getCert(String uid, int operType, String algLength, ICertInfoReturnListener returnListener) throws Exception;
    /**用于获取容器对应的证书的基本信息
     * 不需要用户信息
     * 仅仅用于操作类型operType为0的
     * @param uid
     * @param operType
     * @param algLength
     * @param returnListener
     * @throws Exception
     */
    void getCertInfo(String uid, int operType, String algLength, ICertListReturnListener returnListener) throws Exception;

    /**用于获取容器对应的证书的基本信息
     *  此命令返回的证书解析结果只能用于展示用户证书基本信息，不可用于用户认证
     * @param uid 随机数
     * @param operType 操作类型
     * @param algLength 算法类型
     * @param signPri   签名证书私钥(必须包含证书本身，去除头尾即可，但是中间的换行符必须保留)
     * @param encPri    加密证书私钥(必须包含证书本身，去除头尾即可，但是中间的换行符必须保留)
     * @param returnListener
     * @throws Exception
     */
    void getCertInfo(String uid, int operType, String algLength, String signPri, String encPri, String encPrivate, ICertListReturnListener returnListener) throws Exception;
    /**删除密钥
     * 根据已获取证书加密客户信息之后向服务器请求删除密钥
     * @param uid
     * @param algLength
     * @param loginId
     * @param returnListener
     * @throws Exception
     */
    void deleteKey(String uid, int algLength, String loginId, ILoginReturnListener returnListener) throws Exception;
    /**记录证书
     * 根据已获取证书加密客户信息之后向服务器上传记录证书信息
     * @param uid
     * @param operType
     * @param loginid
     * @param algLength
     * @param signCert
     * @param encCert
     * @param encPrivate
     * @param returnListener
     * @throws Exception
     */
    void recordCert(String uid, int operType, String loginid, int algLength, String signCert, String encCert, String  encPrivate, ILoginReturnListener returnListener) throws Exception;
    /**记录证书
     * 根据已获取证书加密客户信息之后向服务器上传记录证书信息
     * @param uid
     * @param operType
     * @param loginid
     * @param algLength
     * @param signCert
     * @param encCert
     * @param encPrivate
     * @param comname
     * @param email
     * @param phone
     * @param returnListener
     * @throws Exception
     */
    void recordCert(String uid, int operType, String loginid, int algLength, String signCert, String encCert, String  encPrivate, String comname, String email, String phone, ILoginReturnListener returnListener) throws Exception;

    /**用于存储密钥,仅仅APPLICATIONCONTEXT类型的接口可以调用
     * @param uid
     * @param udid
     * @param returnListener
     */
    void initAndroidId(String uid, String udid, ILoginReturnListener returnListener) throws Exception;
    
    /**重新注册用户，如果用户不存在会创建
     * @param uid
     * @param secretKey
     * @param returnListener
     */
    void getSecretKey1(String uid, String secretKey, ISecretKeyListener returnListener) throws Exception;

    /**SM4算法加密(公钥)
     * @param cipher
     * @param keyWithSerPub
     * @return
     */
    EncData SM4EncWithPublic(String cipher, String keyWithSerPub);

    /**sm4算法解密(私钥)
     * @param cipher
     * @param keyWithSerPub
     * @return
     */
    EncData SM4DecWithPri(String cipher, String keyWithSerPub);

}
