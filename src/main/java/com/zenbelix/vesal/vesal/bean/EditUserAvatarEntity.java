/*
 * Stores three strings, a result, a result message and an avatar path, each with a getter and
 * setter that pass values through unchanged.
 */
package com.zenbelix.vesal.vesal.bean;

public class EditUserAvatarEntity {

    private String Ry_result;
    private String Ry_resultMsg;
    /**
     * Null until setMemberAvatarPath is called, and no check is made that the value forms a usable
     * path.
     */
    private String MemberAvatarPath;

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

    public String getMemberAvatarPath() {
        return MemberAvatarPath;
    }

    public void setMemberAvatarPath(String MemberAvatarPath) {
        this.MemberAvatarPath = MemberAvatarPath;
    }
}
