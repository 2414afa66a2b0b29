/*
 * Read-only public-key response; the key string sits in the nested Data object.
 */
package com.jalnoren.bean;

/**
 * 服务器公钥接口的返回
 */
public class PubKeyBean {

    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String pubkey;

        public String getPubkey() {
            return pubkey;
        }
    }
}
