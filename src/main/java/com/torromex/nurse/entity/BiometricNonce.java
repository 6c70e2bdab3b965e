/*
 * Serializable holder for a nonce and the phone and hospital shown with it; Lombok generates its
 * accessors and a no-arg constructor.
 */
package com.torromex.nurse.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 免密（人脸/指纹）登录凭据：服务端下发的 nonce，以及登录页显示的手机号和医院
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class BiometricNonce implements Serializable {
    private String nonce;
    private String phone;
    private String hospital;
}
