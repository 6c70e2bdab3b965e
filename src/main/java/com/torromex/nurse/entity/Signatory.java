/*
 * Serializable signer entry with a selection flag; Lombok @Data supplies accessors, and personType
 * is 1 unless set.
 */
package com.torromex.nurse.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class Signatory implements Serializable {
    private String no;
    private String realName;
    private String dept;
    private String title;
    private String phoneNumber;
    private boolean selected;
    private int personType = 1;//1:参会者；2：投影仪使用者
}
