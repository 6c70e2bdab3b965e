/*
 * Serializable holder for a certificate's display details; Lombok generates the getters, setters
 * and toString, and all fields, validity times included, are plain strings.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CACertDetailInfo implements Serializable {
    private String certCn;  //用户姓名
    private String certIssuerDn;  //颁证机构名称
    private String certNotbefore;  //证书有效期起始时间
    private String certNotafter; //证书有效期结束时间
    private String certNo;  //证书序列号
    private String userName;
}
