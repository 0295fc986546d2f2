/*
 * Serializable response shape for a paged list of trade records. A status code and message wrap a
 * DataBeanX, which holds a count and the list of DataBean entries. Every trade field is kept as
 * text, so callers parse amounts and times themselves.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;
import java.util.List;

public class BeanRecordEntity implements Serializable {

    private int code;
    private String msg;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;

    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Count and list are set separately. Count is not derived from the list size, so the two can
     * disagree, for example a count of 40 beside a list of 10.
     */
    public static class DataBeanX implements Serializable {

        private int count;
        private List<DataBean> data;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One trade entry; its id, description, amount, time and type are plain Strings with no
         * validation here.
         */
        public static class DataBean implements Serializable {

            private String tradeId;
            private String tradeDesc;
            /**
             * Kept as a String; parse it before doing arithmetic.
             */
            private String dealAmount;
            private String tradeTime;
            private String tradeType;

            public String getTradeId() {
                return tradeId;
            }

            public void setTradeId(String tradeId) {
                this.tradeId = tradeId;
            }

            public String getTradeDesc() {
                return tradeDesc;
            }

            public void setTradeDesc(String tradeDesc) {
                this.tradeDesc = tradeDesc;
            }

            public String getDealAmount() {
                return dealAmount;
            }

            public void setDealAmount(String dealAmount) {
                this.dealAmount = dealAmount;
            }

            public String getTradeTime() {
                return tradeTime;
            }

            public void setTradeTime(String tradeTime) {
                this.tradeTime = tradeTime;
            }

            public String getTradeType() {
                return tradeType;
            }

            public void setTradeType(String tradeType) {
                this.tradeType = tradeType;
            }
        }
    }
}
