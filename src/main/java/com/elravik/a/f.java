package com.elravik.a;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public final class f extends Thread {
  final HttpHelper for_;
  final Context do_;
  final String if_;
  f(HttpHelper requester,Context context,String url) {
    this.for_ = requester;
    this.do_ = context;
    this.if_ = url;
  }
  public final void run(){
        try{
	      HttpResponse response;
	      if(this.for_.isPost){
                   response = c.do__3(do_, this.if_,this.for_.params, this.for_.timeout);
	      }else{
	           response = c.do__2(do_, this.if_, this.for_.timeout);
	      }
	      HttpHelper.dismissProgressDialog();
          if (response != null) {
            final int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null && statusCode == HttpStatus.SC_OK) {
              InputStream inputStream = entity.getContent();
              if (inputStream != null) {
                final String responseString = HttpHelper.readString(inputStream);
                for_.listener.onResponse(responseString);
                return;
              }
            }
          }
          for_.listener.onError();
        }catch(Exception e){
        	HttpHelper.dismissProgressDialog();
            for_.listener.onError();
            e.printStackTrace();
        }
  }
}
