/*
 * Holds one response with a result string and four lists: type entries (DataBean) with a type id,
 * name and image name; people-struct and test-practice entries that each carry a struct id, name
 * and first icon URL; and resource entries with an id, title and update time. The lists are set
 * and read independently, and nothing ties an entry in one list to an entry in another. Getters
 * hand back the same list object this class holds, so an unset list reads as null and changes made
 * through a returned list are seen here.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class SystemEntity {
    private String Ry_result;

    private List<DataBean> Data;

    private List<PeopleStructDataBean> peopleStructData;

    private List<TestPracticeDataBean> testPracticeData;

    /**
     * resourceData, peopleStructData and testPracticeData start lowercase while Data is
     * capitalized; if the lists are filled by field name, each incoming key must match this exact
     * case.
     */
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

    public List<PeopleStructDataBean> getPeopleStructData() {
        return peopleStructData;
    }

    public void setPeopleStructData(List<PeopleStructDataBean> peopleStructData) {
        this.peopleStructData = peopleStructData;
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
     * Unlike the other three item types, DataBean is keyed by TypeId and carries ImgName, a name
     * string rather than a URL field.
     */
    public static class DataBean {
        private String TypeId;
        private String TypeName;
        /**
         * ImgName holds a name only; nothing here turns it into a path or URL.
         */
        private String ImgName;

        public String getTypeId() {
            return TypeId;
        }

        public void setTypeId(String TypeId) {
            this.TypeId = TypeId;
        }

        public String getTypeName() {
            return TypeName;
        }

        public void setTypeName(String TypeName) {
            this.TypeName = TypeName;
        }

        public String getImgName() {
            return ImgName;
        }

        public void setImgName(String ImgName) {
            this.ImgName = ImgName;
        }
    }

    /**
     * PeopleStructDataBean and TestPracticeDataBean have identical fields but are distinct types,
     * so a list of one cannot be placed in the other's field without copying each item.
     */
    public static class PeopleStructDataBean {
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
     * Resource items keep UpdateTime as a raw string, with no parsing or trimming done here.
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
