/*
 * Serializable response shape for a paged coin transaction history. The top level carries a status
 * code, a message and an Object-typed count. Data is a DataBean holding paging numbers and a
 * results list of ResultsBean entries. Each entry is one transaction, with an order number, a
 * numeric create time, category codes, detail text and text amounts. Nothing here computes or
 * cross-checks the paging values; they hold whatever was set.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;
import java.util.List;

public class DownCoinRecord implements Serializable {

    private int code;
    /**
     * Object rather than int, so readers must check its type before use; in DownChitEntity, count
     * is an int.
     */
    private Object count;
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getCount() {
        return count;
    }

    public void setCount(Object count) {
        this.count = count;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean implements Serializable {

        /**
         * pageNo and pageIndex are separate fields, with no link between them in this class.
         */
        private int pageNo;
        private int pageSize;
        /**
         * Not derived from totalRecord and pageSize: with 45 records at 20 per page, totalPage is
         * 3 only if it was set to 3.
         */
        private int totalPage;
        private int totalRecord;
        private int pageIndex;
        /**
         * A state inside the page data, separate from the top-level code.
         */
        private int state;
        private List<ResultsBean> results;

        public int getPageNo() {
            return pageNo;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public int getTotalRecord() {
            return totalRecord;
        }

        public void setTotalRecord(int totalRecord) {
            this.totalRecord = totalRecord;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        public static class ResultsBean implements Serializable {

            private String orderNumber;
            /**
             * A long, unlike the String times in the other record entities, so it can be compared
             * numerically.
             */
            private long createTime;
            private int moneyCategory;
            private String detail;
            private String obsanexBean;
            private String userName;
            /**
             * Its accessors are named getTCategory and setTCategory, with a capital T, and the
             * accessors of tUuid follow the same pattern.
             */
            private int tCategory;
            private String tUuid;
            /**
             * money and obsanexBean are text. Parse them before summing.
             */
            private String money;

            public String getOrderNumber() {
                return orderNumber;
            }

            public void setOrderNumber(String orderNumber) {
                this.orderNumber = orderNumber;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public int getMoneyCategory() {
                return moneyCategory;
            }

            public void setMoneyCategory(int moneyCategory) {
                this.moneyCategory = moneyCategory;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public String getObsanexBean() {
                return obsanexBean;
            }

            public void setObsanexBean(String obsanexBean) {
                this.obsanexBean = obsanexBean;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public int getTCategory() {
                return tCategory;
            }

            public void setTCategory(int tCategory) {
                this.tCategory = tCategory;
            }

            public String getTUuid() {
                return tUuid;
            }

            public void setTUuid(String tUuid) {
                this.tUuid = tUuid;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }
        }
    }
}
