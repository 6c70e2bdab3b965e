/*
 * Carries the batch-signing summary in body: counts of documents to sign, signed, invalid and
 * notifications, plus a flag for whether a batch sign is in progress.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 批量签署基本信息
 */
@Getter
@Setter
@ToString
public class SummeryResponse extends BaseResponse {
    private SummeryNumber body;
    /**
     * Because the field names start with capitals, Lombok derives accessors such as getToSign and
     * isBatchSignQueue.
     */
    @Getter
    @Setter
    @ToString
    public static class SummeryNumber implements Serializable {
        //待签署
        private int ToSign;
        //已签署
        private int Signed;
        //已失效
        private int Invalid;
        //消息通知
        private int Inform;
        // 是否签署中
        private boolean BatchSignQueue;
    }
}
