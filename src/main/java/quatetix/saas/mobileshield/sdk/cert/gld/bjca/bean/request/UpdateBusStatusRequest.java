/*
 * Holds the parameters of a business-status update request as four strings that can be read and
 * set freely, passed to updateBusStatus as its request data.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class UpdateBusStatusRequest extends BaseRequestData {
    /**
     * These four fields have package access, so code in this package can set them without the
     * setters.
     */
    String envSn;
    String Ext1;
    String Ext2;
    String Ext3;

    /**
     * Each setter stores its argument as given, null included, with no checks.
     */
    public String getExt3() {
        return Ext3;
    }

    public void setExt3(String ext3) {
        Ext3 = ext3;
    }

    public String getExt2() {
        return Ext2;
    }

    public void setExt2(String ext2) {
        Ext2 = ext2;
    }

    public String getExt1() {
        return Ext1;
    }

    public void setExt1(String ext1) {
        Ext1 = ext1;
    }

    public String getEnvSn() {
        return envSn;
    }

    public void setEnvSn(String envSn) {
        this.envSn = envSn;
    }
}
