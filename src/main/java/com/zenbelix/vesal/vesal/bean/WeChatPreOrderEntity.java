package com.zenbelix.vesal.vesal.bean;

/**
 * WeChat prepay row in WeChat's lower-case keys, the same shape as WXPreOrderEntity.DataBean.
 */
public class WeChatPreOrderEntity {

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
