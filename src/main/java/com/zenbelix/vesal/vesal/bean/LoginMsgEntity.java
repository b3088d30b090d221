/*
 * Pairs a result string with a list of nested DataBean records, each holding twenty-seven strings
 * for a member account: contact details, profile, address parts, education and workplace details,
 * and several counters. Every value, including counts and dates, is stored as a String and
 * returned unchanged. No field depends on another, and any value never set reads as null.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class LoginMsgEntity {

    private String Ry_result;
    /**
     * A list rather than a single record, so a caller wanting one member must check that it is
     * non-null and non-empty before calling get(0).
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
     * Static nested, so records can be created without an enclosing LoginMsgEntity.
     */
    public static class DataBean {
        /**
         * Declared first and given accessors in the same order, though order has no effect on
         * behaviour.
         */
        private String InvitationCode;
        private String MemberId;
        private String MemberTel;
        private String MemberEmail;
        /**
         * Held and returned exactly as given, with no transformation in this class.
         */
        private String MemberPwd;
        private String MemberName;
        private String MemberGender;
        private String MemberBirthday;
        /**
         * MemberAvatarPath and MemberHeadImg are separate fields. Setting one leaves the other
         * untouched, so readers must choose which one to use.
         */
        private String MemberAvatarPath;
        private String MemberHeadImg;
        /**
         * A String, so arithmetic needs parsing first; an empty value fails at that step, not
         * here.
         */
        private String IntegralNumber;
        /**
         * Province, City, Area and Address are four independent strings. Nothing joins them or
         * checks that they agree.
         */
        private String Province;
        private String City;
        private String Area;
        private String Address;
        /**
         * A plain String with no fixed set of allowed values enforced here.
         */
        private String MemberIdentity;
        /**
         * The education fields and the hospital, section and post fields can all be set at once.
         * This class never clears one group when the other is filled.
         */
        private String UniversityName;
        private String Department;
        private String Major;
        private String HospitalName;
        private String SectionName;
        private String PostName;
        private String RegisterSource;
        private String MemberState;
        /**
         * A String, so any date parsing or formatting is left to the reader.
         */
        private String AddTime;
        /**
         * Both counters are strings. A numeric comparison needs parsing, since as strings "10"
         * orders before "9".
         */
        private String SignDayCount;
        private String MessageCount;

        public String getInvitationCode() {
            return InvitationCode;
        }

        /**
         * The parameter differs from the field only in case, so the bare assignment still targets
         * the field.
         */
        public void setInvitationCode(String invitationCode) {
            InvitationCode = invitationCode;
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

        public String getMemberPwd() {
            return MemberPwd;
        }

        public void setMemberPwd(String MemberPwd) {
            this.MemberPwd = MemberPwd;
        }

        public String getMemberName() {
            return MemberName;
        }

        public void setMemberName(String MemberName) {
            this.MemberName = MemberName;
        }

        public String getMemberGender() {
            return MemberGender;
        }

        public void setMemberGender(String MemberGender) {
            this.MemberGender = MemberGender;
        }

        public String getMemberBirthday() {
            return MemberBirthday;
        }

        public void setMemberBirthday(String MemberBirthday) {
            this.MemberBirthday = MemberBirthday;
        }

        public String getMemberAvatarPath() {
            return MemberAvatarPath;
        }

        public void setMemberAvatarPath(String MemberAvatarPath) {
            this.MemberAvatarPath = MemberAvatarPath;
        }

        public String getMemberHeadImg() {
            return MemberHeadImg;
        }

        public void setMemberHeadImg(String MemberHeadImg) {
            this.MemberHeadImg = MemberHeadImg;
        }

        public String getIntegralNumber() {
            return IntegralNumber;
        }

        public void setIntegralNumber(String IntegralNumber) {
            this.IntegralNumber = IntegralNumber;
        }

        public String getProvince() {
            return Province;
        }

        public void setProvince(String Province) {
            this.Province = Province;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String City) {
            this.City = City;
        }

        public String getArea() {
            return Area;
        }

        public void setArea(String Area) {
            this.Area = Area;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }

        public String getMemberIdentity() {
            return MemberIdentity;
        }

        public void setMemberIdentity(String MemberIdentity) {
            this.MemberIdentity = MemberIdentity;
        }

        public String getUniversityName() {
            return UniversityName;
        }

        public void setUniversityName(String UniversityName) {
            this.UniversityName = UniversityName;
        }

        public String getDepartment() {
            return Department;
        }

        public void setDepartment(String Department) {
            this.Department = Department;
        }

        public String getMajor() {
            return Major;
        }

        public void setMajor(String Major) {
            this.Major = Major;
        }

        public String getHospitalName() {
            return HospitalName;
        }

        public void setHospitalName(String HospitalName) {
            this.HospitalName = HospitalName;
        }

        public String getSectionName() {
            return SectionName;
        }

        public void setSectionName(String SectionName) {
            this.SectionName = SectionName;
        }

        public String getPostName() {
            return PostName;
        }

        public void setPostName(String PostName) {
            this.PostName = PostName;
        }

        public String getRegisterSource() {
            return RegisterSource;
        }

        public void setRegisterSource(String RegisterSource) {
            this.RegisterSource = RegisterSource;
        }

        public String getMemberState() {
            return MemberState;
        }

        public void setMemberState(String MemberState) {
            this.MemberState = MemberState;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        public String getSignDayCount() {
            return SignDayCount;
        }

        public void setSignDayCount(String SignDayCount) {
            this.SignDayCount = SignDayCount;
        }

        public String getMessageCount() {
            return MessageCount;
        }

        public void setMessageCount(String MessageCount) {
            this.MessageCount = MessageCount;
        }
    }
}
