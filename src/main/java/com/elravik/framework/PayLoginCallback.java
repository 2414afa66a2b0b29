/*
 * After login, success marks the user logged in and creates the order for the stored product;
 * failure marks them logged out and reports code 1.
 */
package com.elravik.framework;

public class PayLoginCallback implements LoginCallback.Result {
	final LoginClickListener parent;

	PayLoginCallback(LoginClickListener listener) {
		parent = listener;
	}

	@Override
	public void onSuccess(int code, String msg) {
		LoginState.setLoggedIn(true);
		AgentManager.createOrder(AgentManager.productInfo);
	}

	@Override
	public void onFailed(int code, String msg) {
		LoginState.setLoggedIn(false);
		AgentManager.payResult(1, msg);
	}
}
