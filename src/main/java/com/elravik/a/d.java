package com.elravik.a;

import android.app.ProgressDialog;
import android.content.Context;

import com.elravik.framework.MainThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.NameValuePair;

public final class d {

  private Context int_;
  int new_;
  boolean for_;
  static  ProgressDialog try_;
  List<NameValuePair> if_;
  public d(Context context) {
	this.int_ = context;
  }
  
  public static ProgressDialog do_(Context context,
		  CharSequence title, CharSequence msg) {
	ProgressDialog progressDialog;
	progressDialog = new ProgressDialog(context);
	progressDialog.setTitle(title);
	progressDialog.setMessage(msg);
    progressDialog.setIndeterminate(false);
    progressDialog.setCancelable(false);
    progressDialog.show();
    return progressDialog;
  }

  public static void do__2(){
	  MainThread.post(new g());
  }
  
  RequestCallback do_;

  public final void do__3(final RequestCallback listener, List<NameValuePair> params, String url) {
	this.do_ = listener;
	this.for_ = true;
	this.if_ = params;
	this.new_ = 60000;
	Context context = this.int_;
	MainThread.post(new e(this, context));
	f thread = new f(this, context, url);
	thread.start();
  }

  static String if_(InputStream inputStream) {
    BufferedReader reader = 
    		new BufferedReader(new InputStreamReader(inputStream));
    StringBuilder builder = new StringBuilder();
    try{
      try {
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return builder.toString();
  }
}
