package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class VersionEntity {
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

    /**
     * All version fields, number and size included, are Strings, so the caller has to parse them
     * before ordering versions. As strings, "10".compareTo("9") is negative, which puts 10 before
     * 9.
     */
    public static class DataBean {
        private String VersionId;
        private String VersionNumber;
        private String VersionType;
        private String DownloadAddress;
        private String VersionState;
        private String VesionRemarks;
        private String VersionSize;

        /**
         * The parameter differs from the field only in case, and Java is case-sensitive, so the
         * bare assignment sets the field.
         */
        public void setVersionSize(String versionSize) {
            VersionSize = versionSize;
        }

        public String getVersionSize() {
            return VersionSize;
        }

        public String getVersionId() {
            return VersionId;
        }

        public void setVersionId(String VersionId) {
            this.VersionId = VersionId;
        }

        public String getVersionNumber() {
            return VersionNumber;
        }

        public void setVersionNumber(String VersionNumber) {
            this.VersionNumber = VersionNumber;
        }

        public String getVersionType() {
            return VersionType;
        }

        public void setVersionType(String VersionType) {
            this.VersionType = VersionType;
        }

        public String getDownloadAddress() {
            return DownloadAddress;
        }

        public void setDownloadAddress(String DownloadAddress) {
            this.DownloadAddress = DownloadAddress;
        }

        public String getVersionState() {
            return VersionState;
        }

        public void setVersionState(String VersionState) {
            this.VersionState = VersionState;
        }

        /**
         * Accessor names keep the field spelling VesionRemarks, and bean tools see the property
         * vesionRemarks. Renaming only one side breaks the pair.
         */
        public String getVesionRemarks() {
            return VesionRemarks;
        }

        public void setVesionRemarks(String VesionRemarks) {
            this.VesionRemarks = VesionRemarks;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        private String AddTime;
    }
}
