/*
 * Holds one recharge option; discounts is stored as an int even though its setter accepts a
 * double.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 充值金额选项：金额、赠送、折扣率、说明
 */
public class Money implements Serializable {
    private long id;
    private double amount;
    private int discounts;
    private double discountRate;
    private String description;
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getDiscounts() {
        return discounts;
    }

    /**
     * The cast truncates toward zero, so 12.9 becomes 12 and -1.5 becomes -1. NaN becomes 0, and
     * values beyond the int range are clamped to its limits.
     */
    public void setDiscounts(double discounts) {
        this.discounts = (int) discounts;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }
}
