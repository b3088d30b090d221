/*
 * Pairs a result string with a list of nested DataBean records, each holding eight strings about a
 * class notice: notice id, class code, member id, title, content, time added, class name and class
 * image. Nothing is parsed or checked. Every value is stored and returned exactly as given, and
 * any value never set reads as null.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class AnnouncementListEntity {

    private String Ry_result;
    /**
     * Null until setData is called. The list is stored by reference, so changes the caller later
     * makes to that same list show through getData.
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
     * Static nested, so records can be created without an enclosing AnnouncementListEntity
     * instance.
     */
    public static class DataBean {

        private String ClassNoticeId;
        private String ClassCode;
        private String MemberId;
        private String NoticeTitle;
        private String NoticeContent;
        /**
         * Kept as a String, so any date handling is left to the code that reads it.
         */
        private String AddTime;
        private String ClassName;
        /**
         * A plain string with no check that it forms a usable path.
         */
        private String ClassImg;

        public String getClassNoticeId() {
            return ClassNoticeId;
        }

        public void setClassNoticeId(String ClassNoticeId) {
            this.ClassNoticeId = ClassNoticeId;
        }

        public String getClassCode() {
            return ClassCode;
        }

        public void setClassCode(String ClassCode) {
            this.ClassCode = ClassCode;
        }

        public String getMemberId() {
            return MemberId;
        }

        public void setMemberId(String MemberId) {
            this.MemberId = MemberId;
        }

        public String getNoticeTitle() {
            return NoticeTitle;
        }

        public void setNoticeTitle(String NoticeTitle) {
            this.NoticeTitle = NoticeTitle;
        }

        public String getNoticeContent() {
            return NoticeContent;
        }

        public void setNoticeContent(String NoticeContent) {
            this.NoticeContent = NoticeContent;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        public String getClassName() {
            return ClassName;
        }

        public void setClassName(String ClassName) {
            this.ClassName = ClassName;
        }

        public String getClassImg() {
            return ClassImg;
        }

        public void setClassImg(String ClassImg) {
            this.ClassImg = ClassImg;
        }
    }
}
