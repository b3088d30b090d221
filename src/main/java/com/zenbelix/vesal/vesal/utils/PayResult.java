/*
 * Copies the resultStatus and result entries out of the map. A missing key leaves its field null,
 * and rawResult must not be null.
 */
package com.zenbelix.vesal.vesal.utils;

import java.util.Map;

/**
 * The map returned by the Alipay SDK's payV2.
 */
public class PayResult {
    private String resultStatus;
    private String result;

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
