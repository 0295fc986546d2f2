/*
 * Holds one invoice request record, with every field, including amounts and the paper flag, stored
 * as a String. It does not implement Serializable, so it cannot be passed as a Serializable extra.
 */
package com.obsanex.shinecloudapp.entity;

public class BillRecordEntity {

    String applyTime;
    /**
     * A String, not a boolean, so callers compare its text.
     */
    String isPaper;
    String state;
    String invoiceId;
    /**
     * Text, like orderAmount; parse both before comparing or summing them.
     */
    String invoiceAmount;
    String details;
    String orderAmount;
    /**
     * Stored as one String, not a list; any splitting is left to the caller.
     */
    String orders;
    String invoiceTitle;

    public String getApplyTime() {
        return applyTime;
    }

    public String getDetails() {
        return details;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public String getIsPaper() {
        return isPaper;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getOrders() {
        return orders;
    }


    public String getState() {
        return state;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public void setIsPaper(String isPaper) {
        this.isPaper = isPaper;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public void setState(String state) {
        this.state = state;
    }
}
