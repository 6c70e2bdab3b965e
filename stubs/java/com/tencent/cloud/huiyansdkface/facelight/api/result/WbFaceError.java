// Stand-in for com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError from the Tencent Cloud face SDK (huiyansdkface facelight, AARs handed out by Tencent Cloud, on no registry).
package com.tencent.cloud.huiyansdkface.facelight.api.result;

/** Why a login or a face check failed: domain names the stage (e.g. WBFaceErrorDomainParams). */
public class WbFaceError {
    private final String domain;
    private final String desc;

    public WbFaceError(String domain, String desc) {
        this.domain = domain;
        this.desc = desc;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * The real class also has getCode and getReason, which this stub lacks.
     */
    public String getDesc() {
        return desc;
    }
}
