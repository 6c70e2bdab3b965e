/*
 * Holds one preview image as a page index and a path, built through the Lombok-generated
 * PreViewImageBuilder, with generated setters and toString.
 */
package com.torromex.nurse.entity;

import java.io.Serializable;

import lombok.Builder;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@Builder(builderClassName = "PreViewImageBuilder")
public class PreViewImage implements Serializable {

    private int index;
 
    private String path;

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }
}
