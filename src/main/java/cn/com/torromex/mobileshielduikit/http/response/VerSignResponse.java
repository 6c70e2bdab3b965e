/*
 * Response for verifySign: BaseResponse fields plus a body with the boolean result, hex serial
 * number and signed timestamp, with Lombok-generated accessors.
 */
package cn.com.torromex.mobileshielduikit.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class VerSignResponse extends BaseResponse{

    @Getter
    @Setter
    @ToString
    public static class VerSign implements Serializable{
        private boolean result;
        private String hexSerialNumber;
        private String signedTimestamp;
    }

    private VerSign body;
}
