/*
 * Shared constants: the API base address, the DN string, two scan-control codes, and request codes
 * for camera, video and album results.
 */
package cn.com.torromex.mobileshielduikit.config;

public class Config {

    /**
     * Not final, so code can change it at runtime.
     */
    public static String apiUrl = "https://203.0.113.10:9500"; // api url

    public static final String DN = "C=CN,CN=ExampleOrg,O=ExampleOrg";

    /*
            打开盾扫描
             */
    public static final String DUN80 = "0X08000000";
    /*
    关闭扫描
     */
    public static final String DUNOK = "0X00000000";

    //扫码 type
    public static final int CAMERA_REQUEST_CODE = 101;
    public static final int VIDEO_REQUEST_CODE = 102;
    public static final int ALBUM_REQUEST_CODE = 103;


}
