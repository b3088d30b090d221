/*
 * Stores three strings, a result, a result message and an order number, with plain accessors that
 * neither validate nor convert.
 */
package com.zenbelix.vesal.vesal.bean;

public class AddOrderEntity {

    private String Ry_result;
    private String Ry_resultMsg;
    /**
     * Null until setOrderNo is called, so readers must handle a missing value.
     */
    private String OrderNo;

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
        return OrderNo;
    }

    public void setOrderNo(String OrderNo) {
        this.OrderNo = OrderNo;
    }
}
