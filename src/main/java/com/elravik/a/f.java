package com.elravik.a;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public final class f extends Thread {
  final d for_;
  final Context do_;
  final String if_;
  f(d requester,Context context,String url) {
    this.for_ = requester;
    this.do_ = context;
    this.if_ = url;
  }
  public final void run(){
        try{
	      HttpResponse response;
	      if(this.for_.for_){
                   response = c.do__3(do_, this.if_,this.for_.if_, this.for_.new_);
	      }else{
	           response = c.do__2(do_, this.if_, this.for_.new_);
	      }
	      d.do__2();
          if (response != null) {
            final int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null && statusCode == HttpStatus.SC_OK) {
              InputStream inputStream = entity.getContent();
              if (inputStream != null) {
                final String responseString = d.if_(inputStream);
                for_.do_.onResponse(responseString);
                return;
              }
            }
          }
          for_.do_.onError();
        }catch(Exception e){
        	d.do__2();
            for_.do_.onError();
            e.printStackTrace();
        }
  }
}
