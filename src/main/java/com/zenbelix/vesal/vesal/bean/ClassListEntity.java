/*
 * Pairs a result string with a list of nested DataBean records, each describing one class in
 * twelve string fields: ids, name, remark, owner member, audit flag, capacity, code, image, time
 * added, member name and two counts. Every field, including the counts and the flag, is a String.
 * Accessors store and return values unchanged, so parsing and range checks are left to callers.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class ClassListEntity {

    private String Ry_result;
    /**
     * Null until setData is called. The list reference is kept as given, so outside changes to it
     * are visible here.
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

    /**
     * Static nested, so instances need no enclosing ClassListEntity.
     */
    public static class DataBean {

        private String ClassId;
        private String ClassName;
        private String ClassRemark;
        private String MemberId;
        /**
         * A String rather than a boolean, so any flag test has to compare the text itself.
         */
        private String IsAudit;
        /**
         * Held as a String, so a caller that compares it numerically must parse it first; compared
         * as strings, "9" orders after "10".
         */
        private String MaxNumber;
        private String ClassCode;
        private String ClassImg;
        private String AddTime;
        private String MemberName;
        /**
         * Both counts are strings too. An empty or non-numeric value fails only where a caller
         * parses it, never here.
         */
        private String MemberCount;
        private String MemberAuditCount;

        public String getClassId() {
            return ClassId;
        }

        public void setClassId(String ClassId) {
            this.ClassId = ClassId;
        }

        public String getClassName() {
            return ClassName;
        }

        public void setClassName(String ClassName) {
            this.ClassName = ClassName;
        }

        public String getClassRemark() {
            return ClassRemark;
        }

        public void setClassRemark(String ClassRemark) {
            this.ClassRemark = ClassRemark;
        }

        public String getMemberId() {
            return MemberId;
        }

        public void setMemberId(String MemberId) {
            this.MemberId = MemberId;
        }

        public String getIsAudit() {
            return IsAudit;
        }

        public void setIsAudit(String IsAudit) {
            this.IsAudit = IsAudit;
        }

        public String getMaxNumber() {
            return MaxNumber;
        }

        public void setMaxNumber(String MaxNumber) {
            this.MaxNumber = MaxNumber;
        }

        public String getClassCode() {
            return ClassCode;
        }

        public void setClassCode(String ClassCode) {
            this.ClassCode = ClassCode;
        }

        public String getClassImg() {
            return ClassImg;
        }

        public void setClassImg(String ClassImg) {
            this.ClassImg = ClassImg;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        public String getMemberName() {
            return MemberName;
        }

        public void setMemberName(String MemberName) {
            this.MemberName = MemberName;
        }

        public String getMemberCount() {
            return MemberCount;
        }

        public void setMemberCount(String MemberCount) {
            this.MemberCount = MemberCount;
        }

        public String getMemberAuditCount() {
            return MemberAuditCount;
        }

        public void setMemberAuditCount(String MemberAuditCount) {
            this.MemberAuditCount = MemberAuditCount;
        }
    }
}
