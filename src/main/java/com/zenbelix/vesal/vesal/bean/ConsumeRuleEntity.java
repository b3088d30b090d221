/*
 * Pairs a result string with a list of nested DataBean records, each holding a rule id and a
 * coupon amount, both as strings passed through unchanged.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class ConsumeRuleEntity {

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

        private String ConsumeRuleId;
        /**
         * A String, so arithmetic on the amount needs parsing first, and a blank or non-numeric
         * value fails only at that point.
         */
        private String CouponAmount;

        public String getConsumeRuleId() {
            return ConsumeRuleId;
        }

        public void setConsumeRuleId(String ConsumeRuleId) {
            this.ConsumeRuleId = ConsumeRuleId;
        }

        public String getCouponAmount() {
            return CouponAmount;
        }

        public void setCouponAmount(String CouponAmount) {
            this.CouponAmount = CouponAmount;
        }
    }
}
