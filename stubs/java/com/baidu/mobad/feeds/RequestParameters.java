package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu ad SDK's request settings (an ad service, not rebuilt).
 */
public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {

        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
