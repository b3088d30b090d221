/*
 * Holds only a result string and a result message string, for responses that carry no data list;
 * both read back as null until set.
 */
package com.zenbelix.vesal.vesal.bean;

public class ShortResEntity {
    private String Ry_result;
    private String Ry_resultMsg;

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
}
