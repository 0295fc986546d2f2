/*
 * Holds one order record as a plain mutable bean that can pass through Java serialization. Values
 * are only stored and returned, with no checks and no derived fields. A new instance has its
 * numbers at zero, its strings null and its flag false until the setters fill it.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 订单类 (拿去序列化
 */
public class InvoiceEntity implements Serializable{
    /**
     * Fields have package access, so other classes in this package can read or write them without
     * going through the accessors.
     */
    int id;
    int canInvoice;
    /**
     * Amounts are kept as double, and the class does no rounding on them.
     */
    double dealAmount;
    int mustChoice;
    String state;
    String tradeType;
    String orderId;
    String createTime;
    double invoiceAmount;
    /**
     * Read by isChecked and written by setChecked, so bean tools see this as a property named
     * checked.
     */
    boolean isChecked;

    public int getCanInvoice() {
        return canInvoice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getDealAmount() {
        return dealAmount;
    }

    public int getId() {
        return id;
    }

    public double getInvoiceAmount() {
        return invoiceAmount;
    }

    public int getMustChoice() {
        return mustChoice;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getState() {
        return state;
    }

    public String getTradeType() {
        return tradeType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCanInvoice(int canInvoice) {
        this.canInvoice = canInvoice;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDealAmount(double dealAmount) {
        this.dealAmount = dealAmount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvoiceAmount(double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setMustChoice(int mustChoice) {
        this.mustChoice = mustChoice;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

}
