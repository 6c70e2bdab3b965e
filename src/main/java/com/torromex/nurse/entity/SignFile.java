/*
 * Serializable file entry, named by a server uid or a local name, with a selection flag for lists;
 * Lombok generates its accessors and a no-arg constructor.
 */
package com.torromex.nurse.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 会签文件：服务端文件（fileUid）或待上传的本地文件（fileName 为本地路径）
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class SignFile implements Serializable {
    private String fileUid;
    private String fileName;
    /**
     * 列表中是否选中
     */
    private boolean selected;
}
