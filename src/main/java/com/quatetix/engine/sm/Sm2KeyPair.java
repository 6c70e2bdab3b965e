/*
 * Holds an SM2 private key and public key as the byte arrays passed in, without copying them.
 */
package com.quatetix.engine.sm;

/**
 * SM2密钥对：私钥d（32字节）和公钥Q（x||y，64字节）
 */
public class Sm2KeyPair {
    public final byte[] privateKey;
    public final byte[] publicKey;

    public Sm2KeyPair(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }
}
