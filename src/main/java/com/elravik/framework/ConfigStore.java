/*
 * Loads the properties file once, under the class lock, and returns the same Properties object on
 * every later call.
 */
package com.elravik.framework;

import com.jalnoren.app.App;
import com.jalnoren.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// 开发者配置（server_url、uapi_key、uapi_secret、private_key），随应用发布：assets/plugin_config.properties
public class ConfigStore {

    private static Properties config;

    public static synchronized Properties getConfig() {
        if (config == null) {
            config = new Properties();
            try (InputStream in = App.get().getAssets().open("plugin_config.properties")) {
                config.load(in);
            } catch (IOException e) {
                // On failure the error is logged and the empty or partly loaded object is kept;
                // because config is now non-null, the load is not retried.
                LogUtil.e(e);
            }
        }
        return config;
    }
}
