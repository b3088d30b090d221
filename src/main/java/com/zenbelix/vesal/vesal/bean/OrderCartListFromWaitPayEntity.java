/*
 * Holds a result string and a list of order records, each nesting its own list of
 * OrderDetailsDtBean lines, forming a container, order and line tree. Each member is a field with
 * a direct getter and setter, with no validation, copying or derived values, and every value other
 * than the two lists is a string. Orders and lines both carry an OrderId, but nothing here links
 * or checks them, so keeping each line under the order with the same OrderId is up to whoever
 * fills the object.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class OrderCartListFromWaitPayEntity {
    private String Ry_result;

    public String getRy_result() {
        return Ry_result;
    }

    /**
     * The parameter differs from the field only by case, so the assignment without this still
     * targets the field.
     */
    public void setRy_result(String ry_result) {
        Ry_result = ry_result;
    }

    /**
     * Null until setData; the getter hands back this same list rather than a copy.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean {
        /**
         * OrderId and OrderNo are independent strings; nothing derives one from the other or
         * rejects duplicates among the list's entries.
         */
        private String OrderId;
        private String OrderNo;
        private String MemberId;
        private String ConsumeRuleId;
        /**
         * PaymentType and PaymentTypeName, like OrderState and OrderStateName below, are stored
         * separately, so setting one does not update its partner and they agree only if both are
         * set.
         */
        private String PaymentType;
        private String ThirdPartyOrderNo;
        /**
         * OrderTotal, ActualTotal and CouponAmout are strings with no arithmetic between them:
         * setting OrderTotal "100" and CouponAmout "20" leaves ActualTotal unchanged rather than
         * making it "80".
         */
        private String OrderTotal;
        private String ActualTotal;
        private String OrderState;
        private String Remark;
        /**
         * CreateTime, PaymentTime, FinishTime and AddTime are stored as given; no format or
         * ordering among them is checked.
         */
        private String CreateTime;
        private String PaymentTime;
        private String FinishTime;
        private String MemberIsDel;
        private String AddTime;
        private String PaymentTypeName;
        private String OrderStateName;
        private String CouponAmout;
        /**
         * Unlike its siblings, this field's name starts lowercase, yet getOrderDetailsDt and
         * setOrderDetailsDt access it directly. It is null until set.
         */
        private List<OrderDetailsDtBean> orderDetailsDt;

        public String getOrderId() {
            return OrderId;
        }

        public void setOrderId(String OrderId) {
            this.OrderId = OrderId;
        }

        public String getOrderNo() {
            return OrderNo;
        }

        public void setOrderNo(String OrderNo) {
            this.OrderNo = OrderNo;
        }

        public String getMemberId() {
            return MemberId;
        }

        public void setMemberId(String MemberId) {
            this.MemberId = MemberId;
        }

        public String getConsumeRuleId() {
            return ConsumeRuleId;
        }

        public void setConsumeRuleId(String ConsumeRuleId) {
            this.ConsumeRuleId = ConsumeRuleId;
        }

        public String getPaymentType() {
            return PaymentType;
        }

        public void setPaymentType(String PaymentType) {
            this.PaymentType = PaymentType;
        }

        public String getThirdPartyOrderNo() {
            return ThirdPartyOrderNo;
        }

        public void setThirdPartyOrderNo(String ThirdPartyOrderNo) {
            this.ThirdPartyOrderNo = ThirdPartyOrderNo;
        }

        public String getOrderTotal() {
            return OrderTotal;
        }

        public void setOrderTotal(String OrderTotal) {
            this.OrderTotal = OrderTotal;
        }

        public String getActualTotal() {
            return ActualTotal;
        }

        public void setActualTotal(String ActualTotal) {
            this.ActualTotal = ActualTotal;
        }

        public String getOrderState() {
            return OrderState;
        }

        public void setOrderState(String OrderState) {
            this.OrderState = OrderState;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String Remark) {
            this.Remark = Remark;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getPaymentTime() {
            return PaymentTime;
        }

        public void setPaymentTime(String PaymentTime) {
            this.PaymentTime = PaymentTime;
        }

        public String getFinishTime() {
            return FinishTime;
        }

        public void setFinishTime(String FinishTime) {
            this.FinishTime = FinishTime;
        }

        public String getMemberIsDel() {
            return MemberIsDel;
        }

        public void setMemberIsDel(String MemberIsDel) {
            this.MemberIsDel = MemberIsDel;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        public String getPaymentTypeName() {
            return PaymentTypeName;
        }

        public void setPaymentTypeName(String PaymentTypeName) {
            this.PaymentTypeName = PaymentTypeName;
        }

        public String getOrderStateName() {
            return OrderStateName;
        }

        public void setOrderStateName(String OrderStateName) {
            this.OrderStateName = OrderStateName;
        }

        public String getCouponAmout() {
            return CouponAmout;
        }

        public void setCouponAmout(String CouponAmout) {
            this.CouponAmout = CouponAmout;
        }

        /**
         * Returns the stored list itself, so adding or removing lines through it changes this
         * order in place.
         */
        public List<OrderDetailsDtBean> getOrderDetailsDt() {
            return orderDetailsDt;
        }

        public void setOrderDetailsDt(List<OrderDetailsDtBean> orderDetailsDt) {
            this.orderDetailsDt = orderDetailsDt;
        }

        /**
         * A static nested class, so a line holds no hidden reference to its enclosing order
         * object; the OrderId string is its only tie to one.
         */
        public static class OrderDetailsDtBean {
            private String OrderDetailsId;
            private String OrderId;
            private String StructId;
            private String StructName;
            private String IconUrl;
            private String PaymentInfo;
            private String Introduce;
            /**
             * UnitPrice, BuyNumber and TotalAmount are independent strings: a line with UnitPrice
             * "5" and BuyNumber "4" keeps whatever TotalAmount was set instead of "20".
             */
            private String UnitPrice;
            private String BuyNumber;
            private String TotalAmount;
            private String AddTime;

            public String getOrderDetailsId() {
                return OrderDetailsId;
            }

            public void setOrderDetailsId(String OrderDetailsId) {
                this.OrderDetailsId = OrderDetailsId;
            }

            public String getOrderId() {
                return OrderId;
            }

            public void setOrderId(String OrderId) {
                this.OrderId = OrderId;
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

            public String getAddTime() {
                return AddTime;
            }

            public void setAddTime(String AddTime) {
                this.AddTime = AddTime;
            }

            public String getPaymentInfo() {
                return PaymentInfo;
            }

            /**
             * The parameter name differs from the field only by case, so the unqualified
             * assignment writes the field.
             */
            public void setPaymentInfo(String paymentInfo) {
                PaymentInfo = paymentInfo;
            }
        }
    }
}
