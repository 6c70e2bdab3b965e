/*
 * Snapshot of device identity and OS details, filled in by a static factory that reads each value
 * through Hardwares.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

import android.content.Context;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class HardwareInfo {
    private String deviceId;
    private String osVersion;
    private String osName;
    private String deviceName;
    private String deviceModel;

    /**
     * Each call builds a new instance from the current device; the Context is only passed through
     * to the Hardwares lookups.
     */
    public static    HardwareInfo get(Context context) {
        HardwareInfo hardwareInfo = new HardwareInfo();
        hardwareInfo.deviceId = Hardwares.getDeviceId(context);
        hardwareInfo.osName = Hardwares.getOSName(context);
        hardwareInfo.osVersion = Hardwares.getOSVersion(context);
        hardwareInfo.deviceModel = Hardwares.getDeviceModel(context);
        return hardwareInfo;
    }
}
