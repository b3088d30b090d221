/*
 * Stores three strings, a result, a result message and a class code, with plain accessors and no
 * validation or conversion.
 */
package com.zenbelix.vesal.vesal.bean;

public class CreateClassEntity {

    private String Ry_result;
    private String Ry_resultMsg;
    /**
     * Null until setClassCode is called, so readers must allow for a missing code.
     */
    private String ClassCode;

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

    public String getClassCode() {
        return ClassCode;
    }

    public void setClassCode(String ClassCode) {
        this.ClassCode = ClassCode;
    }
}
