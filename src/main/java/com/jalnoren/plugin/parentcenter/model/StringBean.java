/*
 * Mutable holder wrapping a single String in a public field.
 */
package com.jalnoren.plugin.parentcenter.model;

/**
 * 字符bean
 */

public class StringBean {
    public String value;

    public StringBean(String value) {
        this.value = value;
    }
}
