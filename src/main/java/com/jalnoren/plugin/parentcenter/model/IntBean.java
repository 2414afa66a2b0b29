/*
 * Mutable holder wrapping a single int in a public field.
 */
package com.jalnoren.plugin.parentcenter.model;

/**
 * int bean
 */

public class IntBean {
    public int value;

    public IntBean(int value) {
        this.value = value;
    }
}
