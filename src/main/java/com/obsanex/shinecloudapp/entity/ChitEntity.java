/*
 * Holds one voucher's amount, scope, validity window, type, usage details and owned count, all as
 * text except the open flag. Objects come either from the no-argument constructor, to be filled
 * setter by setter, or from the five-argument one, which sets only amount, scope, start time, end
 * time and type.
 */
package com.obsanex.shinecloudapp.entity;

public class ChitEntity {

    /**
     * remark	String	备注
     * chitMoney	String	代金券金额
     * applyRange	String	使用范围
     * activeTime	String	生效时间
     * deadTime	String	截止时间
     * chitType	String	类型
     * chitOpen	int	是可开可关
     * chitUseTime	String	使用时间
     * chitUsecost	String	消费金额
     * chitUseName	String	使用者名称
     * chitSum	String	拥有数量
     * cId	String	id
     * */

    String remark;
    String chitMoney;
    String applyRange;
    String activeTime;
    String deadTime;
    String chitType;
    /**
     * The only int field; it stays 0 unless setChitOpen is called, since neither constructor sets
     * it.
     */
    int chitOpen;
    String chitUseTime;
    String chitUsecost;
    String chitUseName;
    /**
     * Text, so the count must be parsed before any arithmetic.
     */
    String chitSum;
    String cId;

    /**
     * Leaves every field at its default, null or 0, for setter-by-setter filling.
     */
    public ChitEntity() {

    }

    /**
     * Remark, open flag, usage fields, count and id stay at their defaults, null or 0, until set.
     */
    public ChitEntity( String chitMoney, String applyRange, String activeTime, String deadTime, String chitType) {
        this.chitMoney = chitMoney;
        this.applyRange = applyRange;
        this.activeTime = activeTime;
        this.deadTime = deadTime;
        this.chitType = chitType;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public String getApplyRange() {
        return applyRange;
    }

    public String getChitMoney() {
        return chitMoney;
    }

    public int getChitOpen() {
        return chitOpen;
    }

    public String getChitSum() {
        return chitSum;
    }

    public String getChitType() {
        return chitType;
    }

    public String getChitUseName() {
        return chitUseName;
    }

    public String getChitUseTime() {
        return chitUseTime;
    }

    public String getChitUsecost() {
        return chitUsecost;
    }

    public String getDeadTime() {
        return deadTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getcId() {
        return cId;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setApplyRange(String applyRange) {
        this.applyRange = applyRange;
    }

    public void setChitMoney(String chitMoney) {
        this.chitMoney = chitMoney;
    }

    public void setChitOpen(int chitOpen) {
        this.chitOpen = chitOpen;
    }

    public void setChitSum(String chitSum) {
        this.chitSum = chitSum;
    }

    public void setChitType(String chitType) {
        this.chitType = chitType;
    }

    public void setChitUseName(String chitUseName) {
        this.chitUseName = chitUseName;
    }

    public void setChitUseTime(String chitUseTime) {
        this.chitUseTime = chitUseTime;
    }

    public void setChitUsecost(String chitUsecost) {
        this.chitUsecost = chitUsecost;
    }

    public void setDeadTime(String deadTime) {
        this.deadTime = deadTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }
}
