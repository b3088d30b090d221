/*
 * Holds a result string and a list of struct entries, each carrying an id, a name and a first icon
 * URL as strings; getters return the stored references without copying, so an unset list reads as
 * null.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class StructListEntity {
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
        private String StructId;
        private String StructName;
        /**
         * FirstIconUrl is stored as given, with no check that it is a well-formed URL.
         */
        private String FirstIconUrl;

        public String getStructId() {
            return StructId;
        }

        public void setStructId(String StructId) {
            this.StructId = StructId;
        }

        public String getStructName() {
            return StructName;
        }

        public void setStructName(String StructName) {
            this.StructName = StructName;
        }

        public String getFirstIconUrl() {
            return FirstIconUrl;
        }

        public void setFirstIconUrl(String FirstIconUrl) {
            this.FirstIconUrl = FirstIconUrl;
        }
    }
}
