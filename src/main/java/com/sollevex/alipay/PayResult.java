/*
 * Keeps only the resultStatus string from the map that an Alipay payV2 call returns; it is null
 * when the key is absent.
 */
package com.sollevex.alipay;

import java.util.Map;

/**
 * 支付宝支付结果: payV2 返回的结果表中的 resultStatus (9000 成功, 6001 用户取消)
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
