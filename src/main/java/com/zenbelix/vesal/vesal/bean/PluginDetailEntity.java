/*
 * Holds a result string and two independent lists: DataBean records with plugin file, flag, count,
 * pricing and date fields, and PictureDataBean records for pictures. Each member is a field with a
 * direct getter and setter and no validation or copying, and numbers, flags and dates are all
 * strings. The only link between the two lists is the StructId string found in both record types,
 * so matching pictures to a record is up to the caller.
 */
package com.zenbelix.vesal.vesal.bean;

import java.io.Serializable;
import java.util.List;

public class PluginDetailEntity {
    private String Ry_result;

    public String getRy_result() {
        return Ry_result;
    }

    /**
     * The parameter differs from the field only by case, so the unqualified assignment writes the
     * field.
     */
    public void setRy_result(String ry_result) {
        Ry_result = ry_result;
    }

    /**
     * Data and pictureData are set separately and may differ in length or be null independently;
     * neither setter touches the other list.
     */
    private List<DataBean> Data;

    /**
     * Lowercase-initial field, unlike Data, still reached through getPictureData and
     * setPictureData.
     */
    private List<PictureDataBean> pictureData;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public List<PictureDataBean> getPictureData() {
        return pictureData;
    }

    public void setPictureData(List<PictureDataBean> pictureData) {
        this.pictureData = pictureData;
    }

    /**
     * Serializable without a declared serialVersionUID, so the runtime derives one from the class
     * shape and any field change breaks reading copies written earlier. Its fields are all
     * strings, so writing it never depends on another class being serializable.
     */
    public static class DataBean  implements Serializable {
        private String StructId;
        private String StructName;
        private String FirstIconUrl;
        private String IconUrl;
        private String PluginUrl;
        private String PluginName;
        /**
         * PluginSize, DownloadNumber, CommentSum and ChargeAmount are strings, so comparing or
         * summing them needs parsing, and an empty or non-numeric value makes Integer.parseInt or
         * Double.parseDouble throw NumberFormatException.
         */
        private String PluginSize;
        private String PluginPackageName;
        private String VersionNo;
        private String DownloadNumber;
        private String Introduce;
        private String PaymentInfo;
        /**
         * IsHotspot, IsRecommend, IsEnabled, IsCollect and PeopleStructFlag are strings rather
         * than booleans, so checks on them must compare string values.
         */
        private String IsHotspot;
        private String IsRecommend;
        private String StructState;
        private String UpdateTime;
        private String TypeName;
        private String TypeId;
        private String CommentSum;
        /**
         * ClosingDate and UpdateTime are stored as given, with no parsing or format check.
         */
        private String ClosingDate;
        private String ChargeAmount;
        private String IsEnabled;
        private String IsCollect;
        private String PeopleStructFlag;

        public String getPeopleStructFlag() {
            return PeopleStructFlag;
        }

        public void setPeopleStructFlag(String peopleStructFlag) {
            PeopleStructFlag = peopleStructFlag;
        }

        /**
         * These accessors are out of field order, but each reads or writes only its own field, so
         * reordering them changes nothing.
         */
        public void setChargeAmount(String chargeAmount) {
            ChargeAmount = chargeAmount;
        }

        public void setIsEnabled(String isEnabled) {
            IsEnabled = isEnabled;
        }

        public void setClosingDate(String closingDate) {
            ClosingDate = closingDate;
        }

        public String getChargeAmount() {
            return ChargeAmount;
        }

        public String getIsEnabled() {
            return IsEnabled;
        }

        public String getClosingDate() {
            return ClosingDate;
        }

        public void setIsCollect(String isCollect) {
            IsCollect = isCollect;
        }

        public String getIsCollect() {
            return IsCollect;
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

        public String getTypeId() {
            return TypeId;
        }

        public void setTypeId(String typeId) {
            TypeId = typeId;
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

        public String getPluginUrl() {
            return PluginUrl;
        }

        public void setPluginUrl(String PluginUrl) {
            this.PluginUrl = PluginUrl;
        }

        public String getPluginName() {
            return PluginName;
        }

        public void setPluginName(String PluginName) {
            this.PluginName = PluginName;
        }

        public String getPluginSize() {
            return PluginSize;
        }

        public void setPluginSize(String PluginSize) {
            this.PluginSize = PluginSize;
        }

        public String getPluginPackageName() {
            return PluginPackageName;
        }

        public void setPluginPackageName(String PluginPackageName) {
            this.PluginPackageName = PluginPackageName;
        }

        public String getVersionNo() {
            return VersionNo;
        }

        public void setVersionNo(String VersionNo) {
            this.VersionNo = VersionNo;
        }

        public String getDownloadNumber() {
            return DownloadNumber;
        }

        public void setDownloadNumber(String DownloadNumber) {
            this.DownloadNumber = DownloadNumber;
        }

        public String getIntroduce() {
            return Introduce;
        }

        public void setIntroduce(String Introduce) {
            this.Introduce = Introduce;
        }

        public String getPaymentInfo() {
            return PaymentInfo;
        }

        public void setPaymentInfo(String PaymentInfo) {
            this.PaymentInfo = PaymentInfo;
        }

        public String getIsHotspot() {
            return IsHotspot;
        }

        public void setIsHotspot(String IsHotspot) {
            this.IsHotspot = IsHotspot;
        }

        public String getIsRecommend() {
            return IsRecommend;
        }

        public void setIsRecommend(String IsRecommend) {
            this.IsRecommend = IsRecommend;
        }

        public String getStructState() {
            return StructState;
        }

        public void setStructState(String StructState) {
            this.StructState = StructState;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }

        public String getTypeName() {
            return TypeName;
        }

        public void setTypeName(String TypeName) {
            this.TypeName = TypeName;
        }

        public String getCommentSum() {
            return CommentSum;
        }

        public void setCommentSum(String commentSum) {
            CommentSum = commentSum;
        }
    }

    /**
     * Unlike DataBean, not Serializable, so Java serialization of a PictureDataBean throws
     * NotSerializableException.
     */
    public static class PictureDataBean {
        private String PictureId;
        private String StructId;
        private String PictureNameUrl;
        /**
         * Held as a string, so sorting pictures by it compares text unless the caller parses it:
         * "10" sorts before "9".
         */
        private String pictureSort;
        private String AddTime;

        public String getPictureId() {
            return PictureId;
        }

        public void setPictureId(String PictureId) {
            this.PictureId = PictureId;
        }

        public String getStructId() {
            return StructId;
        }

        public void setStructId(String StructId) {
            this.StructId = StructId;
        }

        public String getPictureNameUrl() {
            return PictureNameUrl;
        }

        public void setPictureNameUrl(String PictureNameUrl) {
            this.PictureNameUrl = PictureNameUrl;
        }

        public String getPictureSort() {
            return pictureSort;
        }

        public void setPictureSort(String pictureSort) {
            this.pictureSort = pictureSort;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }
    }
}
