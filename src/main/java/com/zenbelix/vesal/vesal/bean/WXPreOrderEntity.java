/*
 * Carries the WeChat prepay reply: Ry_result plus a list of rows. Each row holds the partner id,
 * prepay id, nonce string, timestamp and signature as strings. With no setters, the values can
 * only come from reflection-based parsing. WeChatPreOrderEntity extends this class without adding
 * fields.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

/**
 * WeChat prepay data from Ry_Store_Order_TenPay; the row keys are WeChat's lower-case ones.
 */
public class WXPreOrderEntity {

    private String Ry_result;
    private List<DataBean> Data;

    public String getRy_result() {
        return Ry_result;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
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
