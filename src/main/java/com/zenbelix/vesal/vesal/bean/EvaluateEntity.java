/*
 * Pairs a result string with a list of nested DataBean records, each describing one comment in
 * twelve string fields: ids, star rating, text, points count, state, two time values, author name,
 * avatar and a points flag. Every value, numeric or not, is a String. The accessors only store and
 * return, so parsing, range limits such as a star scale, and null handling are all left to the
 * caller.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class EvaluateEntity {

    private String Ry_result;
    /**
     * Null until setData is called, and stored by reference, so later changes to the caller's list
     * appear here.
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
     * Static nested, so instances can be made without an outer EvaluateEntity.
     */
    public static class DataBean {

        private String CommentId;
        private String StructId;
        private String MemberId;
        /**
         * A String, so a caller needing a number must parse it. Nothing here keeps it inside any
         * range.
         */
        private String CommentStar;
        private String CommentContent;
        private String PointsNumber;
        private String CommentState;
        /**
         * AddTime and AddTimeTemp are two separate fields. Setting one never updates the other,
         * and nothing keeps them consistent.
         */
        private String AddTime;
        private String AddTimeTemp;
        private String MemberName;
        private String MemberAvatarPath;
        /**
         * A String rather than a boolean, so any test on it has to compare the text.
         */
        private String IsPoints;

        public String getCommentId() {
            return CommentId;
        }

        public void setCommentId(String CommentId) {
            this.CommentId = CommentId;
        }

        public String getStructId() {
            return StructId;
        }

        public void setStructId(String StructId) {
            this.StructId = StructId;
        }

        public String getMemberId() {
            return MemberId;
        }

        public void setMemberId(String MemberId) {
            this.MemberId = MemberId;
        }

        public String getCommentStar() {
            return CommentStar;
        }

        public void setCommentStar(String CommentStar) {
            this.CommentStar = CommentStar;
        }

        public String getCommentContent() {
            return CommentContent;
        }

        public void setCommentContent(String CommentContent) {
            this.CommentContent = CommentContent;
        }

        public String getPointsNumber() {
            return PointsNumber;
        }

        public void setPointsNumber(String PointsNumber) {
            this.PointsNumber = PointsNumber;
        }

        public String getCommentState() {
            return CommentState;
        }

        public void setCommentState(String CommentState) {
            this.CommentState = CommentState;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        public String getAddTimeTemp() {
            return AddTimeTemp;
        }

        public void setAddTimeTemp(String AddTimeTemp) {
            this.AddTimeTemp = AddTimeTemp;
        }

        public String getMemberName() {
            return MemberName;
        }

        public void setMemberName(String MemberName) {
            this.MemberName = MemberName;
        }

        public String getMemberAvatarPath() {
            return MemberAvatarPath;
        }

        public void setMemberAvatarPath(String MemberAvatarPath) {
            this.MemberAvatarPath = MemberAvatarPath;
        }

        public String getIsPoints() {
            return IsPoints;
        }

        public void setIsPoints(String IsPoints) {
            this.IsPoints = IsPoints;
        }
    }
}
