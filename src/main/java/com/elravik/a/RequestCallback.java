/*
 * Receives either the response text or a bare error signal for one queued request.
 */
package com.elravik.a;

public interface RequestCallback {
    public void onResponse(String data);
    public void onError();
}
