/*
 * Pairs a result string with a list of nested DataBean records, each holding an image path and a
 * link. All values pass through unchanged.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class BannerEntity {

    private String Ry_result;
    /**
     * Null until setData is called, and stored by reference rather than copied.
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
     * Static nested, so records can be built on their own without an outer BannerEntity.
     */
    public static class DataBean {

        /**
         * Both values are plain strings. Nothing checks that either is a valid path or link.
         */
        private String ImgPath;
        private String AdvertisementLink;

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
}
