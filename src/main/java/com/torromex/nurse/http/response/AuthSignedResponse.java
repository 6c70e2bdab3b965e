/*
 * Response whose body is a list of AuthSigned signing records, each of which can hold nested
 * SignInfo entries. PatientSignInfo wraps a Holder. Every nested class is a plain Lombok bean
 * marked Serializable, with generated getters, setters and toString and no logic of its own.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class AuthSignedResponse extends BaseResponse {
    /**
     * Stays null until a setter or deserializer assigns it, so callers that iterate it must handle
     * null.
     */
    private List<AuthSigned> body;

    @Getter
    @Setter
    @ToString
    public static class AuthSigned implements Serializable {
        private String certId;
        private String createTime;
        private String dataBaseId;
        private String dataType;
        private String deleted;
        private String status;
        private String docTypeName;
        private String id;
        private String isPatient;
        private String nurseCardNo;
        private String patientName;
        private String patientAge;
        private String patientSex;
        /**
         * Kept as a plain String rather than a structured object.
         */
        private String patientSignInfo;
        private String priority;
        private String processStatus;
        private String signDate;
        /**
         * A record can carry one signInfo and a signInfos list side by side, and nothing here
         * keeps the two consistent.
         */
        private SignInfo signInfo;
        private List<SignInfo> signInfos;
        private String signProxyId;
        private String signType;
        private String signature;
        private String terminated;
        private String timestampSig;
        private String toSign;
        private String fileName;
        /**
         * Primitive int, so it reads 0 when never set, while the String fields read null.
         */
        private int total;
        private String uname;
        private String updateTime;
        private String v2Data;
    }

    @Getter
    @Setter
    @ToString
    public static class SignInfo  implements Serializable{
        private String audioDuration;
        private String audioFileUid;
        private String certId;
        private String createTime;
        private String dataRecieverId;
        private String deleted;
        private String displayName;
        private String fillContent;
        private String fillStyle;
        private String id;
        private String kw;
        private String pageNo;
        private String signature;
        private String timestampSig;
        private String toSign;
        private String updateTime;
        private String videoFileUid;
        private String xaxis;
        private String yaxis;
    }

    /**
     * Signer details. Every field except holder is a String, including flag-like values such as
     * signed.
     */
    @Getter
    @Setter
    @ToString
    public static class PatientSignInfo  implements Serializable{
        private Holder holder;
        private String holdersFillType;
        private String name;
        private String no;
        private String saveType;
        private String seal;
        private String signTime;
        private String signType;
        private String signed;
        private String signerName;
        private String timestampSignature;
    }

    @Getter
    @Setter
    @ToString
    public static class Holder  implements Serializable{
        private String additionalProp1;
        private String additionalProp2;
        private String additionalProp3;
    }
}
