package com.valnono.health.bean;

/**
 * An Alipay order (orderfrom/add/ with pay_type 2): pay_data is the signed order string.
 */
public class ZFBPayBean {

    private String pay_data;

    public String getPay_data() {
        return pay_data;
    }
}
