/*
 * Lists TOTP algorithms, each with a numeric code 1–8 and a name string, and looks them up by
 * exact, case-sensitive name.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

public enum TotpAlgorithmEnum {

    HMAC_SHA1(1,"HmacSHA1"),
    CMAC_SM4(2,"CmacSM4"),
    HMAC_SM3_BC(3,"HmacSM3BC"),
    HMAC_SM3(4,"HmacSM3"),
    HMAC_SHA224(5,"HmacSHA224"),
    HMAC_SHA256(6,"HmacSHA256"),
    HMAC_SHA384(7,"HmacSHA384"),
    HMAC_SHA512(8,"HmacSHA512");

    private Integer code;

    private String value;

    TotpAlgorithmEnum(Integer code, String value) {
        this.code = code;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Setters change the shared constant for the whole process, so every later lookup sees the new
     * code or name.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Uses the same exact match as getTotpAlg, but a null value returns false.
     */
    public static boolean valueContains(String value){
        boolean flag  =  false;
        for (TotpAlgorithmEnum temp:TotpAlgorithmEnum.values()) {
            if(temp.getValue().equals(value)){
                return true;
            }
        }

        return flag;
    }


    /**
     * Returns the first constant whose name equals value, or null if none matches; a null value
     * throws NullPointerException.
     */
    public static TotpAlgorithmEnum getTotpAlg(String value){

        for (TotpAlgorithmEnum temp:TotpAlgorithmEnum.values()) {
            if(value.equals(temp.value)){
                return temp;
            }
        }

        return null;
    }

}
