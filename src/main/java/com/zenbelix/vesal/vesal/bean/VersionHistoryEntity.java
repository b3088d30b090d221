/*
 * Holds a result string and a list of version history records, each with an id, a number, a
 * display name for the number, a type, a download address, a state, remarks and an added time.
 * Every getter returns its stored value except getAddTime, which cuts the stored text at the first
 * space, so a value passed to setAddTime does not always come back whole from getAddTime.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class VersionHistoryEntity {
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
        private String VersionId;
        private String VersionNumber;
        /**
         * VersionNumberName is stored beside VersionNumber and is not derived from it, so both
         * must be set separately.
         */
        private String VersionNumberName;
        private String VersionType;
        private String DownloadAddress;
        private String VersionState;
        private String VesionRemarks;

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

        public String getVersionNumberName() {
            return VersionNumberName;
        }

        public void setVersionNumberName(String VersionNumberName) {
            this.VersionNumberName = VersionNumberName;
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

        public String getVesionRemarks() {
            return VesionRemarks;
        }

        public void setVesionRemarks(String VesionRemarks) {
            this.VesionRemarks = VesionRemarks;
        }

        // Returns only the part before the first space (the date)
        public String getAddTime() {
            // String.split takes a regular expression, here a single literal space, so a tab or
            // other whitespace does not split; "abc xyz" returns "abc", a value with no space
            // comes back whole, and if AddTime was never set the call on null throws
            // NullPointerException.
            return AddTime.split(" ")[0];
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        private String AddTime;
    }
}
