/*
 * Mutable holder wrapping a single boolean in a public field.
 */
package com.jalnoren.plugin.parentcenter.model;

/**
 * 布尔bean
 */

public class BooleanBean {
    public boolean value;

    public BooleanBean(boolean value) {
        this.value = value;
    }
}
