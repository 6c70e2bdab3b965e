/*
 * Holds the signed-in user's profile, credentials and app settings as a Serializable object.
 * Lombok supplies the setters and toString, while the getters are written by hand. The static
 * isActive reads the copy stored through SPUtil under the key USER, not any instance.
 */
package com.torromex.nurse.entity;

import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.response.HospitalResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Setter;
import lombok.ToString;

@ToString
@Setter
public class User implements Serializable {
    private String uname;//用户姓名
    private String id;//用户id
    private String no;//用户编号
    private String cardNo;//用户身份证号
    private String title;//用户头衔
    private String dept;//科室部门
    private String role;//用户角色
    private String cellphone;//用户手机号码
    private String userCert;//用户证书
    private int liveResult;//活检结果
    private String avatar;//头像
    private String hospitalCode;
    private boolean valid;
    private String token;
    private String sealImgId;//印章id
    /**
     * Because the field name starts with is, Lombok names its setter setOpenAutoSign, and the
     * hand-written getter keeps isOpenAutoSign; isOpenAutoSignNew likewise gets
     * setOpenAutoSignNew.
     */
    private boolean isOpenAutoSign;//是否授权自动签名
    private boolean isOpenAutoSignNew;//是否授权自动签名(新)
    private boolean cloudCertApplyed;//是否申请了云证书
    private String clientType;
    private AppConfig appConfig;//app版本配置
    private List<HospitalResponse.UIConfig> uiConfig;

    public String getUname() {
        return uname;
    }

    public String getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getTitle() {
        return title;
    }

    public String getDept() {
        return dept;
    }

    public String getRole() {
        return role;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getUserCert() {
        return userCert;
    }

    public int getLiveResult() {
        return liveResult;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public boolean isValid() {
        return valid;
    }

    public String getToken() {
        return token;
    }

    public String getSealImgId() {
        return sealImgId;
    }

    public boolean isOpenAutoSign() {
        return isOpenAutoSign;
    }

    public boolean isOpenAutoSignNew() {
        return isOpenAutoSignNew;
    }

    public boolean isCloudCertApplyed() {
        return cloudCertApplyed;
    }

    public String getClientType() {
        return clientType;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Returns the held list itself, so a caller that changes it also changes this user's uiConfig.
     */
    public List<HospitalResponse.UIConfig> getUiConfig() {
        return uiConfig;
    }

    /**
     * Checks the persisted user, not this instance: true only when SPUtil returns a non-null User
     * whose liveResult is 1. A missing entry, another value such as 0, or any exception thrown by
     * the lookup all give false.
     */
    public static boolean isActive() {
        boolean isActive = false;
        try {
            User user = SPUtil.get("USER", User.class);
            if (null != user && user.getLiveResult() == 1) {
                isActive = true;
            }
        } catch (Exception e) {
            //nothing to do
        }
        return isActive;
    }
}
