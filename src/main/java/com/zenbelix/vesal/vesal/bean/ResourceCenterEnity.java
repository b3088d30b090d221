/*
 * Holds a result string and a list of resource entries, each with an id, a title and an update
 * time, all kept as strings; getters return the stored references unchanged, so an unset list
 * reads back as null.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class ResourceCenterEnity {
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
        private String ResourceTitle;
        /**
         * UpdateTime is a raw string: nothing here parses or validates it, and unlike
         * VersionHistoryEntity no getter trims it.
         */
        private String UpdateTime;

        public String getResourceId() {
            return ResourceId;
        }

        public void setResourceId(String ResourceId) {
            this.ResourceId = ResourceId;
        }

        public String getResourceTitle() {
            return ResourceTitle;
        }

        public void setResourceTitle(String ResourceTitle) {
            this.ResourceTitle = ResourceTitle;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }
    }
}
