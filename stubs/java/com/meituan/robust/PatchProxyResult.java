package com.meituan.robust;

/**
 * Stand-in for the hot-patch library's result: whether a patch ran the method, and what it returned.
 */
public class PatchProxyResult {

    public boolean isSupported;
    public Object result;
}
