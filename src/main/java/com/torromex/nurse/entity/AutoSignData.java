/*
 * Serializable value that pairs a label with a day count; Lombok generates accessors, toString, a
 * builder and both constructors.
 */
package com.torromex.nurse.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 自动签署授权时长：显示文字（key）和天数（authDays）
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AutoSignData implements Serializable {
    private int authDays;
    private String key;
}
