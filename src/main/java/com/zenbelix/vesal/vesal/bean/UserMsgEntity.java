/*
 * Holds a result string and a list of member messages. Each message carries ids for the message
 * and the member, the member's phone, email and name, a type, the content, a read flag with a
 * display name for it, and an added time. Every value is a String, so the read flag and the type
 * are text here, not booleans or numbers.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class UserMsgEntity {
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
        private String MessageId;
        private String MemberId;
        /**
         * MemberTel and MemberEmail are stored as given, with no format check.
         */
        private String MemberTel;
        private String MemberEmail;

        public String getMessageId() {
            return MessageId;
        }

        public void setMessageId(String MessageId) {
            this.MessageId = MessageId;
        }

        public String getMemberId() {
            return MemberId;
        }

        public void setMemberId(String MemberId) {
            this.MemberId = MemberId;
        }

        public String getMemberTel() {
            return MemberTel;
        }

        public void setMemberTel(String MemberTel) {
            this.MemberTel = MemberTel;
        }

        public String getMemberEmail() {
            return MemberEmail;
        }

        public void setMemberEmail(String MemberEmail) {
            this.MemberEmail = MemberEmail;
        }

        public String getMemberName() {
            return MemberName;
        }

        public void setMemberName(String MemberName) {
            this.MemberName = MemberName;
        }

        public String getMessageType() {
            return MessageType;
        }

        public void setMessageType(String MessageType) {
            this.MessageType = MessageType;
        }

        public String getMessageContent() {
            return MessageContent;
        }

        public void setMessageContent(String MessageContent) {
            this.MessageContent = MessageContent;
        }

        /**
         * IsRead and IsReadName are separate fields set independently, so nothing here keeps the
         * name consistent with the flag.
         */
        public String getIsRead() {
            return IsRead;
        }

        public void setIsRead(String IsRead) {
            this.IsRead = IsRead;
        }

        public String getIsReadName() {
            return IsReadName;
        }

        public void setIsReadName(String IsReadName) {
            this.IsReadName = IsReadName;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        /**
         * These fields are declared after their accessors; Java resolves members regardless of
         * order, so moving them changes nothing.
         */
        private String MemberName;
        private String MessageType;
        private String MessageContent;
        private String IsRead;
        private String IsReadName;
        private String AddTime;
    }
}
