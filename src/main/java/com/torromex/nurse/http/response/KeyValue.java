/*
 * A serializable name/value pair for one row of a detail view, with Lombok accessors and a
 * no-argument constructor.
 */
package com.torromex.nurse.http.response;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 详情中的一行：名称和值
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class KeyValue implements Serializable {
    private String key;
    private String value;
}
