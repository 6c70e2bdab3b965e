/*
 * Static helpers that read a hashed device id from Android settings and the OS details from the
 * Build class.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.com.torromex.mobile.shield.sdk.utils.LogUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import lombok.ToString;

@ToString
public class Hardwares {

    public static String getDeviceId(Context context){
        try {
            // ANDROID_ID is read and then hashed with MD5, so the raw value is never returned.
            String android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest md5 = MessageDigest.getInstance("MD5");;

            md5.update(android_id.getBytes(StandardCharsets.UTF_8));
            // The 16-byte digest is read as a signed BigInteger, so the base-32 text can begin
            // with a minus sign and has no leading zeros.
            String deviceId = new BigInteger(md5.digest()).toString(32);
            return deviceId ;
        } catch (Exception e) {
            LogUtils.warn( e.toString(), e);
            // Any failure, such as a null ANDROID_ID or a missing MD5 provider, returns an empty
            // string instead of throwing.
            return "";
        }
    }

    public static String getOSVersion(Context context){
        // The version is the numeric API level as decimal text, not the release name.
        return Build.VERSION.SDK_INT +"";
    }
    public static String getOSName(Context context){
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel(Context context){
        return Build.MODEL ;
    }


}
