package com.fensatec.libweixinpay;

import java.util.Map;

/**
 * The map of an Alipay auth answer. Its result is a list such as
 * success="true"&auth_code="x"&result_code="200", from which result_code is read.
 */
public class AliAuthResult extends AliPayResult {
    private String resultCode;

    /**
     * @param removeBrackets whether the values in result are quoted and the quotes are dropped
     */
    public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        // Without a result, resultCode stays null.
        if (result == null) {
            return;
        }
        // If result_code appears more than once, the last pair wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // The length check stops a lone quote from counting as both the opening and the
                // closing one; "\"200\"" becomes 200.
                if (removeBrackets && resultCode.startsWith("\"") && resultCode.endsWith("\"") && resultCode.length() > 1) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultCode() {
        return resultCode;
    }
}
