/*
 * Holds a result string and a list of DataBean rows, each carrying only StructId, StructName and
 * FirstIconUrl strings, with getters and setters that store and return references directly.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class OwnedEntity {
    private String Ry_result;

    public String getRy_result() {
        return Ry_result;
    }

    public void setRy_result(String ry_result) {
        Ry_result = ry_result;
    }

    /**
     * Null until setData; getData returns this same list, not a copy.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * No validation: any of its three strings may be null or empty.
     */
    public static class DataBean {
        private String StructId;
        private String StructName;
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
