/*
 * Plain holder for one log file's path, name, size text and modification time, kept as both a raw
 * long and a display string. Lombok generates the getters, setters and toString.
 */
package cn.com.torromex.xlog;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 日志文件信息
 */
@Getter
@Setter
@ToString
public class LogFileInfo {
    private String filePath;
    private String fileName;
    /**
     * 格式化后的大小，如 "1.2KB"
     */
    private String fileSize;
    private long lastModified;
    private String lastModifiedStr;
}
