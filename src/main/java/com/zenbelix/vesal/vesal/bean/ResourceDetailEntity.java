/*
 * Holds a result string and a list of detailed resource records: ids for the resource, its struct
 * and its member, the member name, title, content, audit fields, a state field and an update time.
 * Every field is a String, including the audit state and audit time, so any decoding of codes or
 * timestamps happens outside this class. Accessors only store and return references, so a missing
 * list or field reads back as null.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class ResourceDetailEntity {
    private String Ry_result;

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
        private String ResourceId;
        private String StructId;
        private String ReleaseType;
        private String MemberId;

        /**
         * These accessors sit above the MemberName declaration; Java lets members be used before
         * they are declared in the class body, so this order has no effect.
         */
        public String getMemberName() {
            return MemberName;
        }

        public void setMemberName(String memberName) {
            MemberName = memberName;
        }

        private String MemberName;
        private String ResourceTitle;
        /**
         * ResourceContent is kept as an unprocessed string, with no length limit or escaping
         * applied here.
         */
        private String ResourceContent;
        private String AuditState;
        private String Auditor;
        private String AuditTime;
        /**
         * Resourcetate keeps this exact spelling in its getter and setter too, so any code or
         * name-based mapping that uses it must match it as written.
         */
        private String Resourcetate;
        private String UpdateTime;

        public String getResourceId() {
            return ResourceId;
        }

        public void setResourceId(String ResourceId) {
            this.ResourceId = ResourceId;
        }

        public String getStructId() {
            return StructId;
        }

        public void setStructId(String StructId) {
            this.StructId = StructId;
        }

        public String getReleaseType() {
            return ReleaseType;
        }

        public void setReleaseType(String ReleaseType) {
            this.ReleaseType = ReleaseType;
        }

        public String getMemberId() {
            return MemberId;
        }

        public void setMemberId(String MemberId) {
            this.MemberId = MemberId;
        }

        public String getResourceTitle() {
            return ResourceTitle;
        }

        public void setResourceTitle(String ResourceTitle) {
            this.ResourceTitle = ResourceTitle;
        }

        public String getResourceContent() {
            return ResourceContent;
        }

        public void setResourceContent(String ResourceContent) {
            this.ResourceContent = ResourceContent;
        }

        public String getAuditState() {
            return AuditState;
        }

        public void setAuditState(String AuditState) {
            this.AuditState = AuditState;
        }

        public String getAuditor() {
            return Auditor;
        }

        public void setAuditor(String Auditor) {
            this.Auditor = Auditor;
        }

        public String getAuditTime() {
            return AuditTime;
        }

        public void setAuditTime(String AuditTime) {
            this.AuditTime = AuditTime;
        }

        public String getResourcetate() {
            return Resourcetate;
        }

        public void setResourcetate(String Resourcetate) {
            this.Resourcetate = Resourcetate;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }
    }
}
