package com.elravik.framework;

public class InitTask implements Runnable {
	final AgentManager manager;

	InitTask(AgentManager pmanager) {
		manager = pmanager;
	}

	@Override
	public void run() {
		if (AgentManager.initialized) {
			return;
		}
		// Set before reading config so a second run returns early even if this one reports
		// failure.
		AgentManager.initialized = true;
		Object url = ConfigStore.getConfig().get("server_url");
		AgentManager.serverUrl = ((String) url);
		AgentManager.uapiKey = ((String) ConfigStore.getConfig().get("uapi_key"));
		AgentManager.uapiSecret = ((String) ConfigStore.getConfig().get("uapi_secret"));
		int i = 5;
		Object message = null;
		// init fails only when no developer configuration is present at all
		if (((AgentManager.serverUrl == null) && (AgentManager.uapiKey == null) && (AgentManager.uapiSecret == null) && (ConfigStore.getConfig().get("private_key") == null))) {
			i = 6;
			message = "fail to  call init of AgentManager";
		}
		// Message stays null on success and is non-null only on failure.
		AgentManager.payResult(i, ((String) message));
	}
}
