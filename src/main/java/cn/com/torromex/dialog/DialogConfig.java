/*
 * Holds the text for a prompt dialog: the content and the cancel and confirm button labels. Lombok
 * generates the accessors and toString.
 */
package cn.com.torromex.dialog;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 提示弹窗配置：内容、取消/确认按钮文字（为空时用布局中的默认文字）
 */
@Getter
@Setter
@ToString
public class DialogConfig implements Serializable {
    private String content;
    private String cancelText;
    private String submitText;
}
