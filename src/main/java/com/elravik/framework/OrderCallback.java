/*
 * Handles the create-order response: status "ok" stores data.order_id in AgentManager.orderId and
 * passes it with the pay type to payForOrder, and any other reply reports code 1.
 */
package com.elravik.framework;

import org.json.JSONException;
import org.json.JSONObject;

import com.elravik.http.ResponseListener;

public final class OrderCallback implements ResponseListener {

	final int payType;

	OrderCallback(int ptype) {
		payType = ptype;
	}

	@Override
	public final void onFailure() {
		// Code 3 marks a failed request, distinct from code 1 for a bad reply.
		AgentManager.payResult(3, null);
	}

	@Override
	public final void onSuccess(String json) {
		AgentManager.logResponse(json);

		try {
			JSONObject jsonObj = new JSONObject(json);

			String status = jsonObj.getString("status");
			if (status == null || !status.equals("ok")) {
				AgentManager.payResult(1, null);
				return;
			}

			AgentManager.orderId = jsonObj.getJSONObject("data").getString(
					"order_id");

			AgentManager.payForOrder(AgentManager.orderId, payType);
		} catch (JSONException e) {
			e.printStackTrace();
			AgentManager.payResult(1, null);
			return;
		}
	}
}
