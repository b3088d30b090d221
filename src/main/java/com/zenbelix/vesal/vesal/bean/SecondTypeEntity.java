/*
 * Holds one response with a result string and three lists: DataBean and TestPracticeDataBean
 * entries that each carry a struct id, name and first icon URL, and ResourceDataBean entries with
 * a resource id, title and update time. The three lists are independent; nothing here links
 * entries across lists or checks that they share ids. Getters return the stored references, so any
 * list not set reads back as null.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class SecondTypeEntity {
    private String Ry_result;

    private List<DataBean> Data;

    /**
     * testPracticeData and resourceData start lowercase while Ry_result and Data start uppercase;
     * if these fields are filled by name, each incoming key must match this exact case.
     */
    private List<TestPracticeDataBean> testPracticeData;

    private List<ResourceDataBean> resourceData;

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

    public List<TestPracticeDataBean> getTestPracticeData() {
        return testPracticeData;
    }

    public void setTestPracticeData(List<TestPracticeDataBean> testPracticeData) {
        this.testPracticeData = testPracticeData;
    }

    public List<ResourceDataBean> getResourceData() {
        return resourceData;
    }

    public void setResourceData(List<ResourceDataBean> resourceData) {
        this.resourceData = resourceData;
    }

    /**
     * DataBean and TestPracticeDataBean share the same three fields but are distinct nested types,
     * so converting between them means copying each field.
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

    public static class TestPracticeDataBean {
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

    /**
     * Same shape as the resource items in ResourceCenterEnity and SystemEntity, yet a separate
     * type, so items cannot be passed between those classes without copying.
     */
    public static class ResourceDataBean {
        private String ResourceId;
        private String ResourceTitle;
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
