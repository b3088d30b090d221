/*
 * Holds one response made of a result string and three lists: DataBean items pairing a link with
 * an image path, and HotDataBean and RecommendDataBean items that each carry a struct id, a name
 * and a first icon URL. Each getter returns the stored reference as is, so a list that was never
 * set reads back as null and must be checked before iterating. Setters keep the caller's list
 * object without copying it, so later changes to that list show through here.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class RecommendEntity {
    /**
     * Kept as a String rather than a boolean or number, so any check against a success value is a
     * string comparison.
     */
    private String Ry_result;

    private List<DataBean> Data;

    private List<HotDataBean> hotData;

    private List<RecommendDataBean> recommendData;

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

    public List<HotDataBean> getHotData() {
        return hotData;
    }

    public void setHotData(List<HotDataBean> hotData) {
        this.hotData = hotData;
    }

    public List<RecommendDataBean> getRecommendData() {
        return recommendData;
    }

    public void setRecommendData(List<RecommendDataBean> recommendData) {
        this.recommendData = recommendData;
    }

    /**
     * Each item is a link paired with an image path, both plain strings with no format check here.
     */
    public static class DataBean {
        private String AdvertisementLink;
        private String ImgPath;

        public String getAdvertisementLink() {
            return AdvertisementLink;
        }

        public void setAdvertisementLink(String AdvertisementLink) {
            this.AdvertisementLink = AdvertisementLink;
        }

        public String getImgPath() {
            return ImgPath;
        }

        public void setImgPath(String ImgPath) {
            this.ImgPath = ImgPath;
        }
    }

    /**
     * HotDataBean and RecommendDataBean have the same three fields but are distinct types, so a
     * list of one cannot be put in the other's field without copying each item.
     */
    public static class HotDataBean {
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

    public static class RecommendDataBean {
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
