/*
 * Holds one coupon or ticket record: its amounts, type, identifiers, text, validity window and the
 * class it is grouped under. The two constructors cover two uses. One builds a class entry from a
 * sort order, class name and classification. The other builds a ticket from its id, text, amounts,
 * type, identifiers, and start and end times. Neither constructor sets the reward rate, new name,
 * real money, user coupon id, open flag or type name, so these stay 0 or null until their setters
 * are called.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

public class TicketEntity implements Serializable {

    /**
     * Monetary amounts here are doubles, while realMoney further down is a String instead.
     */
    double ticketMoney;
    double goodsMoney;
    int ticketType;
    String ticketUuid;
    String tobeUsedTicketUuid;
    String ticketIntroduce;
    String ticketName;
    String ticketClassName;
    long startTime;
    long endTime;
    int id;

    String ticketNewName;
    int classSortOrder;
    int classification;
    /**
     * This field is capitalised, so setTicketOpen assigns it by its bare name; the parameter name
     * differs only in case.
     */
    int TicketOpen;

    double couponRewardRate;

    String realMoney;

    public TicketEntity() {
    }

    /**
     * Builds a class entry: only the sort order, class name and classification are set, and every
     * ticket field keeps its default of 0 or null.
     */
    public TicketEntity(int classSortOrder, String ticketClassName, int classification) {
        this.classification = classification;
        this.ticketClassName = ticketClassName;
        this.classSortOrder = classSortOrder;
    }

    String userCouponUuid;

    /**
     * The amount arguments come as goodsMoney then ticketMoney, the reverse of the field
     * declarations above, and usedTicketUuid is stored as tobeUsedTicketUuid. The class fields
     * keep their defaults, so classification reads 0 and ticketClassName reads null.
     */
    public TicketEntity(int id, String ticketName, String ticketIntro, double goodsMoney, double ticketMoney, int ticketType,String ticketUuid, String usedTicketUuid,  long startTime, long endTime) {
        this.id=id;
        this.ticketName=ticketName;
        this.ticketIntroduce=ticketIntro;
        this.ticketMoney=ticketMoney;
        this.goodsMoney=goodsMoney;
        this.ticketType=ticketType;
        this.ticketUuid=ticketUuid;
        this.tobeUsedTicketUuid=usedTicketUuid;
        this.startTime=startTime;
        this.endTime=endTime;
    }

    public int getClassSortOrder() {
        return classSortOrder;
    }

    public int getClassification() {
        return classification;
    }

    public double getCouponRewardRate() {
        return couponRewardRate;
    }

    public long getEndTime() {
        return endTime;
    }

    public double getGoodsMoney() {
        return goodsMoney;
    }

    public int getId() {
        return id;
    }

    public String getRealMoney() {
        return realMoney;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTicketClassName() {
        return ticketClassName;
    }

    public String getTicketIntroduce() {
        return ticketIntroduce;
    }

    public double getTicketMoney() {
        return ticketMoney;
    }

    public String getTicketName() {
        return ticketName;
    }

    public String getTicketNewName() {
        return ticketNewName;
    }

    public int getTicketOpen() {
        return TicketOpen;
    }

    public int getTicketType() {
        return ticketType;
    }

    public String getTicketUuid() {
        return ticketUuid;
    }

    public String getTobeUsedTicketUuid() {
        return tobeUsedTicketUuid;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUserCouponUuid() {
        return userCouponUuid;
    }

    public void setClassSortOrder(int classSortOrder) {
        this.classSortOrder = classSortOrder;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public void setCouponRewardRate(double couponRewardRate) {
        this.couponRewardRate = couponRewardRate;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGoodsMoney(double goodsMoney) {
        this.goodsMoney = goodsMoney;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRealMoney(String realMoney) {
        this.realMoney = realMoney;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTicketClassName(String ticketClassName) {
        this.ticketClassName = ticketClassName;
    }

    public void setTicketIntroduce(String ticketIntroduce) {
        this.ticketIntroduce = ticketIntroduce;
    }

    public void setTicketMoney(double ticketMoney) {
        this.ticketMoney = ticketMoney;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public void setTicketNewName(String ticketNewName) {
        this.ticketNewName = ticketNewName;
    }

    public void setTicketOpen(int ticketOpen) {
        TicketOpen = ticketOpen;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    public void setTicketUuid(String ticketUuid) {
        this.ticketUuid = ticketUuid;
    }

    public void setTobeUsedTicketUuid(String tobeUsedTicketUuid) {
        this.tobeUsedTicketUuid = tobeUsedTicketUuid;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUserCouponUuid(String userCouponUuid) {
        this.userCouponUuid = userCouponUuid;
    }

    /**
     * Declared after the methods but an ordinary field like the rest; it is read and written only
     * through getTypeName and setTypeName.
     */
    String typeName;


}
