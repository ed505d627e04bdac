/*
 * The map's three entries are copied into fields; a null map leaves all of them null.
 */
package com.fensatec.libweixinpay;

import java.util.Map;

/**
 * The map PayTask.payV2 answers: resultStatus ("9000" is paid), result and memo.
 */
public class AliPayResult {
    private String resultStatus;
    /**
     * Protected, so that AliAuthResult can read its pairs from result.
     */
    protected String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
