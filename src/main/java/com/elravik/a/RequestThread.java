/*
 * Performs the HTTP call set up on an HttpHelper, using POST or GET by its isPost flag, then
 * dismisses the progress dialog and reports to the helper's listener. onResponse gets the body
 * only for status 200 with an entity and a content stream; every other outcome, including any
 * exception, calls onError. Both callbacks run on this worker thread.
 */
package com.elravik.a;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public final class RequestThread extends Thread {
  final HttpHelper requester;
  final Context context;
  final String url;
  RequestThread(HttpHelper requester,Context context,String url) {
    this.requester = requester;
    this.context = context;
    this.url = url;
  }
  public final void run(){
        try{
	      HttpResponse response;
	      if(this.requester.isPost){
                   response = HttpUtil.post(context, this.url,this.requester.params, this.requester.timeout);
	      }else{
	           response = HttpUtil.get(context, this.url, this.requester.timeout);
	      }
	      // Dismissed before the response is checked, so the dialog closes on success and failure
	      // alike.
	      HttpHelper.dismissProgressDialog();
          if (response != null) {
            final int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null && statusCode == HttpStatus.SC_OK) {
              InputStream inputStream = entity.getContent();
              if (inputStream != null) {
                final String responseString = HttpHelper.readString(inputStream);
                requester.listener.onResponse(responseString);
                return;
              }
            }
          }
          // Reached for a null response, a non-200 status, or a missing entity or stream.
          requester.listener.onError();
        }catch(Exception e){
        	HttpHelper.dismissProgressDialog();
            requester.listener.onError();
            e.printStackTrace();
        }
  }
}
