package com.torromex.nurse.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 用户信息中的 app 配置
 */
@Getter
@Setter
@ToString
public class AppConfig implements Serializable {
    /**
     * 扩展字段1：知情同意列表单页最多展示的数量
     */
    private String extendedField1;
}
