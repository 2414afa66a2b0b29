package com.meituan.robust;

/**
 * Stand-in for the hot-patch library's redirect (the library isn't served): a patch installed on a
 * class answers for the methods it supports, by the method descriptor the code passes.
 */
public interface ChangeQuickRedirect {

    boolean isSupport(String methodDescriptor, Object[] args);

    Object accessDispatch(String methodDescriptor, Object[] args);
}
