/*
 * Holds a result string and a list of DataBean rows, each a flat record of cart line values: ids,
 * price, quantity, total, charge, time, icon and text strings, plus one boolean selection flag.
 * Each member is a field with a getter and setter that read or replace it directly, with no
 * validation, conversion or copying, so parsing and consistency are left to callers.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class OrderCartListEntity {
    /**
     * Starts null; the setter stores whatever string it is given, including null or empty,
     * unchanged.
     */
    private String Ry_result;

    public String getRy_result() {
        return Ry_result;
    }

    /**
     * The parameter differs from the field only by letter case, so the unqualified assignment
     * writes the field.
     */
    public void setRy_result(String ry_result) {
        Ry_result = ry_result;
    }

    /**
     * Null until setData is called, so iterating getData() on an unset instance throws
     * NullPointerException.
     */
    private List<DataBean> Data;

    /**
     * Returns the stored list itself, so a caller's changes to it are seen by everyone else
     * holding this entity.
     */
    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean {
        private String CartId;
        private String MemberId;
        private String StructId;
        private String StructName;
        /**
         * Price, quantity and total are separate strings that nothing here relates: setting
         * UnitPrice "2.50" and BuyNumber "3" leaves TotalAmount as it was, and any arithmetic
         * needs the caller to parse each value first.
         */
        private String UnitPrice;
        private String BuyNumber;
        private String TotalAmount;
        private String ChargeDuration;
        private String ChargeUnit;
        private String CartType;
        private String AddTime;
        private String FirstIconUrl;
        private String IconUrl;
        private String Introduce;
        private String PaymentInfo;
        /**
         * The only non-string field. It defaults to false and changes only through setSelect, so
         * each row keeps its own selection state.
         */
        private boolean isSelect;

        public String getCartId() {
            return CartId;
        }

        public void setCartId(String CartId) {
            this.CartId = CartId;
        }

        public String getMemberId() {
            return MemberId;
        }

        public void setMemberId(String MemberId) {
            this.MemberId = MemberId;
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

        public String getUnitPrice() {
            return UnitPrice;
        }

        public void setUnitPrice(String UnitPrice) {
            this.UnitPrice = UnitPrice;
        }

        public String getBuyNumber() {
            return BuyNumber;
        }

        public void setBuyNumber(String BuyNumber) {
            this.BuyNumber = BuyNumber;
        }

        public String getTotalAmount() {
            return TotalAmount;
        }

        public void setTotalAmount(String TotalAmount) {
            this.TotalAmount = TotalAmount;
        }

        public String getChargeDuration() {
            return ChargeDuration;
        }

        public void setChargeDuration(String ChargeDuration) {
            this.ChargeDuration = ChargeDuration;
        }

        public String getChargeUnit() {
            return ChargeUnit;
        }

        public void setChargeUnit(String ChargeUnit) {
            this.ChargeUnit = ChargeUnit;
        }

        public String getCartType() {
            return CartType;
        }

        public void setCartType(String CartType) {
            this.CartType = CartType;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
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

        public String getIntroduce() {
            return Introduce;
        }

        public void setIntroduce(String Introduce) {
            this.Introduce = Introduce;
        }

        /**
         * With setSelect, bean introspection exposes this as a boolean property named select, not
         * isSelect.
         */
        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getPaymentInfo() {
            return PaymentInfo;
        }

        public void setPaymentInfo(String paymentInfo) {
            PaymentInfo = paymentInfo;
        }
    }
}
