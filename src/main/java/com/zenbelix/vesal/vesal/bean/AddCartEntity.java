/*
 * Stores three strings, a result, a result message and a cart id, with a getter and setter for
 * each and no checks or conversion.
 */
package com.zenbelix.vesal.vesal.bean;

public class AddCartEntity {

    private String Ry_result;
    private String Ry_resultMsg;
    /**
     * Null until setCartId is called, so readers must handle a missing id.
     */
    private String CartId;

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

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String CartId) {
        this.CartId = CartId;
    }
}
