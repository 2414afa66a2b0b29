/*
 * Checks purchase preconditions in order (network, then stored product info, then login): the
 * first failed check reports code 1 or opens the login dialog, and otherwise the order is created.
 */
package com.elravik.framework;

public class VerifyTask implements Runnable {
	final AgentManager manager;

	VerifyTask(AgentManager pmanager) {
		manager = pmanager;
	}

	@Override
	public void run() {
		if (!manager.isNetworkAvailable()) {
			AgentManager.payResult(1, "Network error!");
			return;
		}
		if (AgentManager.productInfo == null) {
			AgentManager.payResult(1, "info is null");
			return;
		}

		if (!manager.isLoggedIn()) {
			manager.showLoginDialog();
			return;
		}

		AgentManager.createOrder(AgentManager.productInfo);
	}
}
