package cn.com.torromex.camera2.config;

/**
 * 摄像头类型：后置、前置，都没有时取第一个可用摄像头
 */
public enum Camera2Type {
    BACK,
    FRONT,
    RANDOM
}
