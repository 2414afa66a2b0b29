/*
 * Handles the payment-result response: errMsg "success" reports code 0, any other errMsg or
 * unparsable JSON reports 1, and a failed request reports 3, each with an empty message.
 */
package com.elravik.framework;

import android.util.Log;

import com.elravik.http.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultCallback implements ResponseListener {

	ResultCallback() {
	}

	@Override
	public final void onFailure() {
		AgentManager.payResult(3, "");
	}

	@Override
	public final void onSuccess(String jsonStr) {
		Log.d("onResponse", jsonStr);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);

			// getString throws if errMsg is missing, which lands in the catch and reports 1.
			String ret = jsonObj.getString("errMsg");
			if (ret == null || !ret.equals("success")) {
				AgentManager.payResult(1, "");
				return;
			}

			AgentManager.payResult(0, "");
		} catch (JSONException e) {
			AgentManager.payResult(1, "");
			return;
		}
	}
}
