/*
 * Holds the server addresses and the extra HTTP auth header as mutable static fields shared by the
 * whole process; null strings and a zero port mean the value is not set.
 */
package quatetix.saas.mobileshield.sdk;

/**
 * 服务器地址配置（进程内全局）。
 * 为null（端口为0）的项由读取方退回到quatetix.saas.R中的资源值。
 */
public class AddressConfig {
    //管理端服务地址（证书下载、用户注册等http接口）
    public static String post_url = null;
    //协同签名服务器ip
    public static String business_ip = null;
    //协同签名服务器端口
    public static int business_port = 0;
    //http方式访问协同签名服务时的读、写地址
    public static String httpServiceRead = null;
    public static String httpServiceWrite = null;
    //http方式访问时附加的认证头：名称和值
    public static String token = null;
    public static String tokenvalue = null;
}
