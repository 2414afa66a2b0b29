/*
 * Turns the login HTTP response into a LoginCallback result: status "ok" gives onSuccess(2, ext),
 * while a failed request, another status or unparsable JSON gives onFailed(5, "").
 */
package com.elravik.framework;

import android.util.Log;

import com.elravik.http.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PayLoginResponseListener implements ResponseListener {
	final PayLoginRequest holder;

	PayLoginResponseListener(PayLoginRequest request) {
		holder = request;
	}

	@Override
	public void onFailure() {
		holder.callback.onFailed(5, "");
	}

	@Override
	public void onSuccess(String json) {
		Log.d("onResponse", json);
		try {
			JSONObject jsonObj = new JSONObject(json);

			String status = jsonObj.getString("status");
			if (status == null || !status.equals("ok")) {
				holder.callback.onFailed(5, "");
				return;
			}
			// optString returns an empty string when ext is absent, so a reply without ext still
			// counts as success.
			json = jsonObj.optString("ext");
			if (json == null)
				json = "";
			holder.callback.onSuccess(2, json);
		} catch (JSONException e) {
			holder.callback.onFailed(5, "");
			return;
		}
	}
}
