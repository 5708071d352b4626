package com.valnono.health.bean;

/**
 * The result string of Alipay's PayTask.pay, e.g.
 * "resultStatus={9000};memo={...};result={...}". resultStatus 9000 means paid, 8000 still being
 * confirmed; anything else is not paid.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String resultInfo) {
        String start = "resultStatus={";
        int from = resultInfo == null ? -1 : resultInfo.indexOf(start);
        if (from >= 0) {
            from += start.length();
            int to = resultInfo.indexOf('}', from);
            resultStatus = to >= 0 ? resultInfo.substring(from, to) : resultInfo.substring(from);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
