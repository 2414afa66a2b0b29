/*
 * Read-only token response; the token string sits in the nested Data object.
 */
package com.jalnoren.bean;

/**
 * Token 接口的返回
 */
public class TokenBean {

    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
