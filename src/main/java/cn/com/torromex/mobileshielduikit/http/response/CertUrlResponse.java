/*
 * Response for getBusinessUrl: BaseResponse fields plus a body holding a URL and web token, with
 * Lombok-generated accessors and toString.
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
public class CertUrlResponse extends BaseResponse{

    @Getter
    @Setter
    @ToString
    public static class CertUrl implements Serializable{
        private String url;
        private String webToken;
    }

    private CertUrl body;
}
