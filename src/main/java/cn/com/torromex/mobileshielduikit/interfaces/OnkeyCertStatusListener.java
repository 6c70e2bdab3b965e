/*
 * Callback receiving a key and certificate status as a DUN_CERT_STATUS_TYPE.
 */
package cn.com.torromex.mobileshielduikit.interfaces;

import cn.com.torromex.mobileshielduikit.entity.DUN_CERT_STATUS_TYPE;

public interface OnkeyCertStatusListener {

    void onkeyCertStatus(DUN_CERT_STATUS_TYPE type);
}
