/*
 * Holds the environment serial and its check code for an upload-key request; uploadKey accepts
 * only this type and sends it under its own business code.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class UploadKeyRequest extends BaseRequestData {
    private String envSn;
    private String envSnCode;

    public String getEnvSn() {
        return envSn;
    }

    public void setEnvSn(String envSn) {
        this.envSn = envSn;
    }

    public String getEnvSnCode() {
        return envSnCode;
    }

    public void setEnvSnCode(String envSnCode) {
        this.envSnCode = envSnCode;
    }

}
