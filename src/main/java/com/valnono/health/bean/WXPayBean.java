/*
 * Holds the WeChat Pay order: pay_data carries the values for the PayReq as text, exactly as the
 * server sent them. Nothing here checks or changes them before a caller copies them over.
 */
package com.valnono.health.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat Pay order (orderfrom/add/ with pay_type 1): the fields of the PayReq.
 */
public class WXPayBean {

    private Pay_dataBean pay_data;

    public Pay_dataBean getPay_data() {
        return pay_data;
    }

    public static class Pay_dataBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
