/*
 * Carries the result of PostModel's SM4 encrypt and decrypt calls: a status code and message, plus
 * Base64 text for either the plaintext or the ciphertext, wrapped key and client public key. The
 * static builders fill these together. The failure builder sets only status and message. Each
 * success builder Base64-encodes its byte arrays and sets status "0" and message "success".
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

public class EncData {

    /**
     * Only the single-argument success builder sets plain, and it leaves cipher, keyWithSerPub and
     * clientPub null.
     */
    String plain; //明文
    /**
     * Success is the string "0" here, not LocalErrorCode.SUCCESS ("0X01000000"). On failure it
     * holds the caller's errorCode unchanged.
     */
    String status;
    String message;
    String cipher; //密文
    String keyWithSerPub;
    String clientPub;

    public String getPlain() {
        return plain;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKeyWithSerPub() {
        return keyWithSerPub;
    }

    public void setKeyWithSerPub(String keyWithSerPub) {
        this.keyWithSerPub = keyWithSerPub;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getClientPub() {
        return clientPub;
    }

    public void setClientPub(String clientPub) {
        this.clientPub = clientPub;
    }

    /**构建返回结果
     * @param errorCode
     *
     * @param errorMsg
     * @return
     */
    public static EncData buildFailResponse(String errorCode, String errorMsg) {
        // Every other field stays null, so a failure result carries no cipher, key or plaintext.
        EncData data = new EncData();
        data.setStatus(errorCode);
        data.setMessage(errorMsg);
        return data;
    }

    /**成功构建返回结果
     * @param keyWithSerPub
     * @param cipher
     * @param clientPub
     * @return
     */
    public static EncData buildSuccessResponse(byte[] keyWithSerPub,  byte[] cipher, byte[] clientPub) {
        EncData data = new EncData();
        // The three arrays are encoded independently by BusinessLocalPublicUtils, so the order of
        // these setters does not matter. Callers get text and must Base64-decode it to recover the
        // bytes.
        data.setCipher(BusinessLocalPublicUtils.base64encode(cipher));
        data.setKeyWithSerPub(BusinessLocalPublicUtils.base64encode(keyWithSerPub));
        data.setClientPub(BusinessLocalPublicUtils.base64encode(clientPub));
        data.setStatus("0");
        data.setMessage("success");
        return data;
    }

    /**成功构建返回结果
     * @param plain
   * @return
     */
    public static EncData buildSuccessResponse(byte[] plain) {
        EncData data = new EncData();
        data.setPlain(BusinessLocalPublicUtils.base64encode(plain));
        data.setStatus("0");
        data.setMessage("success");
        return data;
    }
}
