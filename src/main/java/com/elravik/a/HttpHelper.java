/*
 * Sends a form POST on a background thread while a non-cancelable progress dialog is shown, then
 * hands the body or an error to a callback. request() stores the listener, params, timeout and
 * POST flag in fields that RequestThread reads later, so one helper carries one request at a time.
 * Showing and dismissing the dialog are both posted through MainThread.
 */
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

public final class HttpHelper {

  private Context context;
  int timeout;
  boolean isPost;
  static  ProgressDialog progressDialog;
  List<NameValuePair> params;
  public HttpHelper(Context context) {
	this.context = context;
  }
  
  public static ProgressDialog showProgressDialog(Context context,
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

  public static void dismissProgressDialog(){
	  MainThread.post(new DismissProgressTask());
  }
  
  RequestCallback listener;

  public final void request(final RequestCallback listener, List<NameValuePair> params, String url) {
	this.listener = listener;
	this.isPost = true;
	this.params = params;
	// Timeout in milliseconds, so 60000 is 60 seconds; it is passed to HttpUtil by RequestThread.
	this.timeout = 60000;
	// The dialog is queued to MainThread while the worker starts at once, so the request does not
	// wait for the dialog.
	MainThread.post(new ShowProgressTask(this, this.context));
	new RequestThread(this, this.context, url).start();
  }

  /**
   * Joins lines with no separators, so "a\nb" becomes "ab"; on an IOException mid-read it prints
   * the trace and returns what was read so far, and it closes the stream in every case.
   */
  static String readString(InputStream inputStream) {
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
