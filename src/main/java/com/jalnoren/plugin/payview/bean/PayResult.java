/*
 * Holds the resultStatus and result entries of a payment result map, read once in the constructor.
 * Either field is null when its key is absent from the map.
 */
package com.jalnoren.plugin.payview.bean;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 为状态码，result 为结果信息
 */
public class PayResult {

    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
