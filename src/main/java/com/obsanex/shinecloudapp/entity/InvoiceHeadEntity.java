/*
 * Holds one invoice header record as a mutable bean that can pass through Java serialization. Each
 * accessor only stores or returns its field, so nothing here validates, trims or links values. A
 * fresh instance has id, emailId, isDelete and isPaper at 0 and every string null. No
 * serialVersionUID is declared, so the runtime derives one from the class layout. Adding, removing
 * or retyping a field changes that value, and copies serialized before the change can no longer be
 * read back.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 抬头类（拿去序列化
 */
public class InvoiceHeadEntity implements Serializable{

    int id;
    String bank;
    String bankCount;
    String email;
    /**
     * Kept as an int next to the email string; nothing here ties the two values together.
     */
    int emailId;
    String identifyNumber;
    String invoiceTitle;
    /**
     * isDelete and isPaper are ints, not booleans, so callers compare them against numbers; the
     * setters accept any int.
     */
    int isDelete;
    int isPaper;
    String recipientName;
    String recipientPhone;
    String regAddress;
    String regPhone;

    public String getBank() {
        return bank;
    }

    public String getBankCount() {
        return bankCount;
    }

    public String getEmail() {
        return email;
    }

    public int getEmailId() {
        return emailId;
    }

    public int getId() {
        return id;
    }

    public String getIdentifyNumber() {
        return identifyNumber;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public int getIsPaper() {
        return isPaper;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public String getRegAddress() {
        return regAddress;
    }

    public String getRegPhone() {
        return regPhone;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankCount(String bankCount) {
        this.bankCount = bankCount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailId(int emailId) {
        this.emailId = emailId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentifyNumber(String identifyNumber) {
        this.identifyNumber = identifyNumber;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsPaper(int isPaper) {
        this.isPaper = isPaper;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public void setRegAddress(String regAddress) {
        this.regAddress = regAddress;
    }

    public void setRegPhone(String regPhone) {
        this.regPhone = regPhone;
    }
}
