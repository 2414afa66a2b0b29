/*
 * Mutable holder for four strings in public fields, set by the constructor in argument order.
 */
package com.jalnoren.plugin.parentcenter.model;

/**
 * 包含四个值的bean
 */

public class FourStringBean {
    public String first;
    public String second;
    public String third;
    public String fourth;

    public FourStringBean(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
