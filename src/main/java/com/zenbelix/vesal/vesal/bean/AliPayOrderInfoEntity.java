/*
 * Stores three strings, a result, a result message and an order number, with plain accessors and
 * no validation.
 */
package com.zenbelix.vesal.vesal.bean;

public class AliPayOrderInfoEntity {

    private String Ry_result;
    private String Ry_resultMsg;
    /**
     * The field is spelled orderNo in lower camel case, unlike the capitalised fields beside it;
     * any mapping done by field name sees that exact spelling.
     */
    private String orderNo;

    public String getRy_result() {
        return Ry_result;
    }

    public void setRy_result(String Ry_result) {
        this.Ry_result = Ry_result;
    }

    public String getRy_resultMsg() {
        return Ry_resultMsg;
    }

    public void setRy_resultMsg(String Ry_resultMsg) {
        this.Ry_resultMsg = Ry_resultMsg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
