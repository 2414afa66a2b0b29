package com.meituan.robust;

/**
 * Stand-in for the hot-patch library's entry point: dispatches to the redirect when one is set
 * and supports the method; otherwise reports "not supported", so the method runs its own body.
 */
public class PatchProxy {

    public static PatchProxyResult proxy(Object[] args, Object current, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodDescriptor,
                                         Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        if (redirect != null && redirect.isSupport(methodDescriptor, args)) {
            result.isSupported = true;
            result.result = redirect.accessDispatch(methodDescriptor, args);
        }
        return result;
    }
}
