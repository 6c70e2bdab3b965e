package com.torromex.nurse.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class SignFiles implements Serializable {
    private String docFileUid;
    private List<SignInfo> signInfo;

    /**
     * Bitmap isn't Serializable, so the bitmap field is transient and is not kept when SignFiles
     * is serialized.
     */
    @Data
    @Builder(toBuilder = true)
    @AllArgsConstructor
    @NoArgsConstructor
    public static class SignInfo implements Serializable {
        /**
         * 填充类型
         */
        private int fillType;
        /**
         * 填充内容
         */
        private String fillContent;
        /**
         * 开始填充的PDF页码
         */
        private int pageNo;
        /**
         * 宽
         */
        private double width;
        /**
         * 高
         */
        private double height;
        /**
         * 标签索引x
         */
        private double x;
        /**
         * 标签索引y
         */
        private double y;
        /**
         * 标签关键字
         */
        private String tag;
        /**
         * 图片（电子签署时需要）
         */
        private transient Bitmap bitmap;
        /**
         * 签名id或印章id
         */
        private String signetId;
    }
}
