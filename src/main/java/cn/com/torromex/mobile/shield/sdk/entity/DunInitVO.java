/*
 * Holds a company id and secret; the constructor rejects missing values, but the Lombok setters
 * can still replace them later.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

import cn.com.torromex.mobile.shield.sdk.ex.ResultCode;
import cn.com.torromex.mobile.shield.sdk.ex.SCCARuntimeException;
import cn.com.torromex.mobile.shield.sdk.utils.Strings;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class DunInitVO {
    private String companyId;
    private String companySecret;

    public DunInitVO(String companyId, String companySecret) {
        // Both values go through Strings.hasAnyBlank; if it reports one, SCCARuntimeException with
        // ResultCode.param_error is thrown before any field is assigned.
        if(Strings.hasAnyBlank(companyId, companySecret)){
            throw new SCCARuntimeException(ResultCode.param_error);
        }
        this.companyId = companyId;
        this.companySecret = companySecret;
    }
}
