/*
 * Runs one-time setup: the first run copies the server URL, key and secret from ConfigStore into
 * AgentManager statics and reports the outcome through AgentManager.payResult, and later runs
 * return at once.
 */
package com.elravik.framework;

public class InitTask implements Runnable {
	final AgentManager manager;

	InitTask(AgentManager pmanager) {
		manager = pmanager;
	}

	@Override
	public void run() {
		// The flag is set before any config is read, so an init that reports failure is never
		// retried.
		if (AgentManager.initialized) {
			return;
		}
		AgentManager.initialized = true;
		AgentManager.serverUrl = ((String) ConfigStore.getConfig().get("server_url"));
		AgentManager.uapiKey = ((String) ConfigStore.getConfig().get("uapi_key"));
		AgentManager.uapiSecret = ((String) ConfigStore.getConfig().get("uapi_secret"));
		// Code 5 is the default result; code 6 is chosen only when all four entries are null, so a
		// config holding just private_key still reports 5.
		int code = 5;
		String message = null;
		// init fails only when no developer configuration is present at all
		if (((AgentManager.serverUrl == null) && (AgentManager.uapiKey == null) && (AgentManager.uapiSecret == null) && (ConfigStore.getConfig().get("private_key") == null))) {
			code = 6;
			message = "fail to  call init of AgentManager";
		}
		AgentManager.payResult(code, message);
	}
}
