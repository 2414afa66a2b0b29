/*
 * Manages the AES key, RSA helper and server token used to encrypt ad-list requests and decrypt
 * their replies. The constructor fetches an AES key and initializes RSACodeHelper once. fetchToken
 * answers its callback at once on international builds or when a public key and token are stored.
 * Otherwise it starts requestPubKey, which stores the server key and calls requestToken, which
 * stores the encrypted token and answers the callback. Stored values go to KeyChainUtil or SpUtil
 * depending on App.writeSDCard, and clearToken blanks them so that the exchange runs again.
 */
package com.jalnoren.plugin.admanager.banner;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.PubKeyBean;
import com.jalnoren.bean.TokenBean;
import com.jalnoren.dl.BaseManager;
import com.jalnoren.helper.RSACodeHelper;
import com.jalnoren.plugin.admanager.callbacks.TokenCallback;
import com.jalnoren.utils.AESUtils;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.UserUtil;
import com.jalnoren.utils.downloadutils.BBCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 加密
 */
public class TokenManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set once in initKeys; it encrypts request bodies and the device DSN and decrypts replies.
     * RSA-encrypted with the server key, it also becomes the temp key sent with the token.
     */
    private String aesKey;
    private RSACodeHelper rsaHelper;

    /**
     * Overwritten by every fetchToken; the asynchronous replies below read this field when they
     * arrive, so they reach whichever callback was set last.
     */
    private TokenCallback callback;
    /**
     * True while a key exchange is in flight; it stops repeated fetchToken calls from starting a
     * second exchange.
     */
    private boolean hasRequested = false;

    public static TokenManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "do()", new Class[0], TokenManager.class);
        if (result.isSupported) {
            return (TokenManager) result.result;
        } else {
            return TokenManagerHolder.instance;
        }
    }

    private static class TokenManagerHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final TokenManager instance = new TokenManager();
    }

    /**
     * Runs once, when the holder class creates the singleton, so every caller shares one AES key
     * and one RSACodeHelper.
     */
    private TokenManager() {
        initKeys();
    }

    private void initKeys() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "if()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        aesKey = AESUtils.getAESKey();
        rsaHelper = new RSACodeHelper();
        rsaHelper.init();
    }

    /**
     * Every answer goes through callback.onSuccess(token, tempKey, body) or, from the exchange,
     * callback.onFailure(message).
     */
    public void fetchToken(TokenCallback callback, String adList) {
        if (PatchProxy.proxy(new Object[]{callback, adList}, this, changeQuickRedirect, false, "do(d,String)", new Class[]{TokenCallback.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.callback = callback;
        LogUtil.ad("token:request encrypted data", 3);

        if (ApkUtil.isInternationalApp()) {
            // International builds skip the exchange and get a fixed token, an empty temp key and
            // a plain JSON body built from adList.
            this.callback.onSuccess("jalnoren", "", buildRequestBody(adList));
        } else {
            String pubKey = getStoredKey("pubKey20169");
            String token = getStoredKey("enToken20169");
            // Both stored values must be non-empty; since clearToken writes "", a cleared manager
            // always takes the exchange path.
            if (!TextUtils.isEmpty(pubKey) && !TextUtils.isEmpty(token)) {
                // The AES key is RSA-encrypted with the stored server key on every call rather
                // than cached.
                String enTempKey = rsaHelper.serverPubEncrypt(aesKey, pubKey);
                this.callback.onSuccess(token, enTempKey, buildRequestBody(adList));
            } else {
                // The callback is not answered here but later, when the exchange ends; if an
                // exchange is already running, its result goes to the callback just stored.
                requestPubKey();
            }
        }
    }

    private void requestPubKey() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "for()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        LogUtil.ad("token:request encrypted data", 3);
        // hasRequested is reset by clearToken and when the key or token request fails; until
        // then later calls without cached keys return here.
        if (hasRequested) {
            LogUtil.ad("token:has requested,return", 3);
            return;
        }
        hasRequested = true;
        // hasRequested is already true when the request is sent, so the flag is set before any
        // reply can arrive.
        BaseManager.get().getPubKey(UrlUtil.getUrl4PublicKey()).enqueue(new BBCallback<PubKeyBean>() {
            @Override
            public void onSuccess(Call<PubKeyBean> call, Response<PubKeyBean> response) {
                if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, "onSuccess(Call,Response)", new Class[]{Call.class, Response.class}, Void.TYPE).isSupported) {
                    return;
                }
                LogUtil.ad("token:request encrypted data success", 2);
                if ("1".equals(response.body().getStatus())) {
                    String pubKey = response.body().getData().getPubkey();
                    // Removes the PEM begin and end markers and trims whitespace, so only the key
                    // body is stored and used for RSA encryption.
                    pubKey = pubKey.replace("-----BEGIN PUBLIC KEY-----", "").trim();
                    pubKey = pubKey.replace("-----END PUBLIC KEY-----", "").trim();
                    // The key is stored before the token request, so if that request fails the
                    // stored token stays empty and the next fetchToken repeats the whole exchange.
                    storeKey("pubKey20169", pubKey);
                    requestToken(pubKey);
                } else {
                    hasRequested = false;
                    callback.onFailure("getPubKey code error");
                }
            }

            @Override
            public void onFail(String string) {
                if (PatchProxy.proxy(new Object[]{string}, this, changeQuickRedirect, false, "onFail(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                LogUtil.ad("token:request encrypted data fail", 2);
                LogUtil.e(string);
                hasRequested = false;
                callback.onFailure("getPubKey fail");
            }
        });
    }

    private void requestToken(final String pubKey) {
        if (PatchProxy.proxy(new Object[]{pubKey}, this, changeQuickRedirect, false, "for(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            LogUtil.ad("token:request token", 3);
            // The server receives three values: the DSN encrypted with the AES key, the AES key
            // encrypted with the server key, and the client's RSA public key.
            String dsnEncrypt = AESUtils.Encrypt(UIUtil.getDsn(), aesKey);
            String tempKeyEncrypt = rsaHelper.serverPubEncrypt(aesKey, pubKey);
            String clientPublicKey = rsaHelper.getClentPubKey();
            BaseManager.get().postToken(UrlUtil.getUrl4Token(), dsnEncrypt, tempKeyEncrypt, clientPublicKey).enqueue(new BBCallback<TokenBean>() {
                @Override
                public void onSuccess(Call<TokenBean> call, Response<TokenBean> response) {
                    if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, "onSuccess(Call,Response)", new Class[]{Call.class, Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    LogUtil.ad("token:request token success", 2);
                    if ("1".equals(response.body().getStatus())) {
                        String token = response.body().getData().getToken();
                        // The token is encrypted with the client private key and then with the
                        // server public key; the stored and returned enToken is this doubly
                        // encrypted form.
                        String encryptToken = rsaHelper.clientPriEncrypt(token);
                        // If the first encryption yields an empty string, nothing is stored, no
                        // callback runs and hasRequested stays true until clearToken.
                        if (!TextUtils.isEmpty(encryptToken)) {
                            String enToken = rsaHelper.serverPubEncrypt(encryptToken, pubKey);
                            storeKey("enToken20169", enToken);
                            // Passing "0" does not shape the body, because this path runs only
                            // outside international builds, where buildRequestBody replaces
                            // savePosition with packed app fields.
                            callback.onSuccess(enToken, tempKeyEncrypt, buildRequestBody("0"));
                        }
                    } else {
                        // Resetting the flag on each failure lets the next fetchToken start a new
                        // exchange.
                        hasRequested = false;
                        callback.onFailure("postToken code error");
                    }
                }

                @Override
                public void onFail(String string) {
                    if (PatchProxy.proxy(new Object[]{string}, this, changeQuickRedirect, false, "onFail(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    LogUtil.ad("token:request token fail", 2);
                    LogUtil.e(string);
                    hasRequested = false;
                    callback.onFailure("postToken fail");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务器不再接受保存的 Token 时清除公钥与 Token，下次 fetchToken 重新交换
     */
    public void clearToken() {
        // Writes empty strings rather than removing entries; getStoredKey then returns "", and
        // fetchToken's TextUtils.isEmpty check sends the next call into the exchange.
        storeKey("pubKey20169", "");
        storeKey("enToken20169", "");
        hasRequested = false;
    }

    /**
     * 生成request请求body
     *
     * @param savePosition 广告位保存位置
     * @return 请求数据，非国际版为加密后的数据
     */
    public String buildRequestBody(String savePosition) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{savePosition}, this, changeQuickRedirect, false, "do(String)", new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        } else {
            String ret = "";
            try {
                int languageInt = UIUtil.getLanguageInt();
                if (languageInt == 1 && ApkUtil.isInternationalApp()) {
                    languageInt = 100;
                }
                String age = ApkUtil.isInternationalApp() ? "0" : UserUtil.getAge4SelfAd();
                String url = savePosition;
                if (!ApkUtil.isInternationalApp()) {
                    // Outside international builds the list value ignores savePosition and packs
                    // six pipe-separated fields, e.g. "pkg|2|ch|3|0|12" for language 3 and age 12.
                    url = App.get().packName + "|2|" + App.get().channel + "|" + languageInt + "|0|" + age;
                }
                JSONObject obj = new JSONObject();
                obj.put("list", url);
                // International builds send the JSON as is, e.g. {"list":"<savePosition>"}; other
                // builds send it AES-encrypted with aesKey.
                if (ApkUtil.isInternationalApp()) {
                    ret = obj.toString();
                } else {
                    ret = AESUtils.Encrypt(obj.toString(), aesKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 返回交叉推广解密后的数据
     *
     * @param result 需要解密的数据
     * @return 解密后的数据。可能是""
     */
    public String decryptResponse(String result) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, "if(String)", new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        } else {
            String ret = "";
            // Decryption uses the same aesKey that encrypted the request body, and any exception
            // yields "" instead of propagating.
            try {
                ret = AESUtils.Decrypt(result, aesKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 读取保存的密钥
     *
     * @param key 保存时使用的key
     * @return 保存的值
     */
    private String getStoredKey(String key) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, "int(String)", new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        } else {
            // App.writeSDCard picks the store for reads here and for writes in storeKey, so a
            // value is read back from where it was written; in SpUtil a missing key reads as "".
            if (App.writeSDCard) {
                return KeyChainUtil.get().getKeyChain(key);
            } else {
                return SpUtil.getString(key, "");
            }
        }
    }

    /**
     * 保存key
     *
     * @param key   保存使用的key
     * @param value 需要保存的值
     */
    private void storeKey(String key, String value) {
        if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, "do(String,String)", new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (App.writeSDCard) {
            KeyChainUtil.get().setKeyChain(key, value);
        } else {
            SpUtil.putString(key, value);
        }
    }
}
