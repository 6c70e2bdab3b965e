/*
 * Parses an envelope string of key=value pairs joined by '&' into an encrypted private key, seal,
 * cipher, IV and key id. All URL and Base64 decoding happens once in the constructor. The getters
 * then return the stored values, or null for any field the input did not contain.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import android.util.Base64;

import java.net.URLDecoder;

public class DigitalEnvelope {
    private byte[] encPriKey;
    private byte[] userSeal;
    private String userCipher;
    private byte[] userIV;
    private String keyId;


    public DigitalEnvelope(String envelope) {
        String[] data = envelope.split("&");
        // If a key appears twice, the later pair overwrites the earlier value.
        for (String pair : data) {
            // The value is everything after the first '='; a pair with no '=' gives indexOf -1, so
            // the whole pair becomes the value.
            String value = pair.substring(pair.indexOf("=") + 1, pair.length());
            if (pair.indexOf("encPrivateKeyUser=") == 0) {// encPriKey
                String EncPriKeyStr = URLDecoder.decode(value);
                encPriKey = Base64.decode(EncPriKeyStr, 2);
            } else if (pair.indexOf("userSeal=") == 0) {// userSeal
                String UserSealStr = URLDecoder.decode(value);
                userSeal = Base64.decode(UserSealStr, 2);
            } else if (pair.indexOf("userCipher") == 0) {// userCipher
                userCipher = URLDecoder.decode(value);
            } else if (pair.indexOf("userIV") == 0) {// userIV
                String UserIVStr = URLDecoder.decode(value);
                userIV = Base64.decode(UserIVStr, 2);
            } else if (pair.indexOf("KEY_ID") == 0) {// keyId
                keyId = URLDecoder.decode(value);
            }
        }
    }


    public byte[] getUserSeal() {
        return userSeal;
    }

    public byte[] getEncPriKey() {
        return encPriKey;
    }

    public String getUserCipher() {
        return userCipher;
    }

    public byte[] getUserIV() {
        return userIV;
    }


    public String getKeyId() {
        return keyId;
    }
}
