/*
 * Serializable record of one person's step in a meeting's signing flow, with Lombok @Data
 * supplying accessors, equals, hashCode and toString.
 */
package com.torromex.nurse.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class SignProcess implements Serializable {
    private Long createTime;//创建时间
    private String dept;//部门
    private Long id;//签名流程id
    private Long meetingId;//会议id
    private String no;//用户工号
    private Long personType;//人员类型：1、参会者；2、投影仪演示者
    private String phoneNumber;//手机号码
    private String realName;//用户名称
    private Long signOrder;//签名顺序
    /**
     * signStatus is a primitive int, so it reads 0 when unset, while the Long fields stay null.
     */
    private int signStatus;//签名状态
    private Long signTime;
    private String title;
    private Long updateTime;


}
