/*
 * Keeps account fields as one JSON object, stored as a string in preferences under aiolos_account.
 * putAccount merges a key into it, getAccounts wraps it in a one-element array, and clearCache
 * empties it. All three methods hold the instance lock, so putAccount's read-modify-write never
 * interleaves with another call on this object.
 */
package com.jalnoren.aiolos.event;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.system.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息：登录后设置的账号字段（如 uco、pho），随下次上报发送，上报成功后清除
 */
public class AccountCache {

    private static final AccountCache instance = new AccountCache();
    private static final String accountKey = "aiolos_account";

    public static synchronized AccountCache getInstance() {
        return instance;
    }

    public synchronized void putAccount(String key, String value) {
        Context context = AiolosConfig.getInstance().getContext();
        try {
            String saved = PreferenceHelper.getString(context, accountKey, "");
            // An empty stored string starts a new object. Otherwise the saved fields are kept and
            // put replaces an existing key, so setting the same key twice keeps the last value.
            JSONObject account = TextUtils.isEmpty(saved) ? new JSONObject() : new JSONObject(saved);
            account.put(key, value);
            PreferenceHelper.putString(context, accountKey, account.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized JSONArray getAccounts() throws JSONException {
        String saved = PreferenceHelper.getString(AiolosConfig.getInstance().getContext(), accountKey, "");
        // Returns null, not an empty array, when nothing is stored. Otherwise it returns an array
        // whose single element is the saved object.
        return TextUtils.isEmpty(saved) ? null : new JSONArray().put(new JSONObject(saved));
    }

    public synchronized void clearCache() {
        PreferenceHelper.putString(AiolosConfig.getInstance().getContext(), accountKey, "");
    }
}
