// Stand-in for com.webank.facelight.api.result.WbFaceError from the WeBank face SDK (facelight, an older copy of the same API, AARs handed out by WeBank, on no registry).
package com.webank.facelight.api.result;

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

    public String getDesc() {
        return desc;
    }
}
