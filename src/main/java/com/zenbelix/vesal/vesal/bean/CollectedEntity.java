/*
 * Pairs a result string with a list of nested DataBean records, each holding five strings: an
 * introduction, a struct id, a struct name and two icon URLs. Values are stored and returned
 * exactly as given, with no checks.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class CollectedEntity {

    private String Ry_result;
    /**
     * Null until setData is called, and kept by reference rather than copied.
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

    public static class DataBean {
        /**
         * The two icon fields are independent. Setting one never fills the other.
         */
        private String Introduce;
        private String StructId;
        private String StructName;
        private String FirstIconUrl;
        private String IconUrl;

        /**
         * The parameter differs from the field only in case, so the bare assignment still targets
         * the field without needing this.
         */
        public void setIntroduce(String introduce) {
            Introduce = introduce;
        }

        public String getIntroduce() {
            return Introduce;
        }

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

        public String getIconUrl() {
            return IconUrl;
        }

        public void setIconUrl(String IconUrl) {
            this.IconUrl = IconUrl;
        }
    }
}
