/*
 * Only trade_no inside alipay_trade_app_pay_response is mapped. The field names spell the JSON
 * keys exactly as they appear.
 */
package com.zenbelix.vesal.vesal.bean;

/**
 * The "result" JSON of a successful Alipay app payment.
 */
public class AliPayResultEntity {

    private AlipayTradeAppPayResponseBean alipay_trade_app_pay_response;

    public AlipayTradeAppPayResponseBean getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class AlipayTradeAppPayResponseBean {
        private String trade_no;

        public String getTrade_no() {
            return trade_no;
        }
    }
}
