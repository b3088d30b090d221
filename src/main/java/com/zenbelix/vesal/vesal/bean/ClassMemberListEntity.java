/*
 * Pairs a result string with a list of nested DataBean records, each holding five strings for a
 * class member: member id, class code, name, remark and avatar path. Accessors copy values in and
 * out unchanged, and any value never set reads as null.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class ClassMemberListEntity {

    private String Ry_result;
    /**
     * Null until setData is called, and stored by reference.
     */
    private List<DataBean> Data;

    public String getRy_result() {
        return Ry_result;
    }

    public void setRy_result(String Ry_result) {
        this.Ry_result = Ry_result;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean {

        private String MemberId;
        /**
         * Spelled ClassClode in the field and in both accessors, so callers must use getClassClode
         * and setClassClode by that exact name.
         */
        private String ClassClode;
        private String MemberName;
        private String MemberRemark;
        private String MemberAvatarPath;

        public String getMemberId() {
            return MemberId;
        }

        public void setMemberId(String MemberId) {
            this.MemberId = MemberId;
        }

        public String getClassClode() {
            return ClassClode;
        }

        public void setClassClode(String ClassClode) {
            this.ClassClode = ClassClode;
        }

        public String getMemberName() {
            return MemberName;
        }

        public void setMemberName(String MemberName) {
            this.MemberName = MemberName;
        }

        public String getMemberRemark() {
            return MemberRemark;
        }

        public void setMemberRemark(String MemberRemark) {
            this.MemberRemark = MemberRemark;
        }

        public String getMemberAvatarPath() {
            return MemberAvatarPath;
        }

        public void setMemberAvatarPath(String MemberAvatarPath) {
            this.MemberAvatarPath = MemberAvatarPath;
        }
    }
}
