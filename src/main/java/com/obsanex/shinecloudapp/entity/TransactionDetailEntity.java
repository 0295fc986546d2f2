/*
 * Holds one transaction record: an id, number, state, time and amount, plus four String fields for
 * render time, render type, category and note. The constructor fills only the five transaction
 * values, so the render and category fields stay null until their setters run. Unlike the other
 * entities here, it does not implement Serializable.
 */
package com.obsanex.shinecloudapp.entity;

public class TransactionDetailEntity {

    String renderTime;
    String renderTtype;
    String tdCategory;
    String renderTNote;

    public TransactionDetailEntity() {
    }

    /**
     * tdTime and tdMoney are primitives, so a missing value cannot be passed as null and 0 has to
     * be used instead.
     */
    public TransactionDetailEntity(String tid, String tdNum, String tdState, long tdTime, double tdMoney) {
        this.tid = tid;
        this.tdNum = tdNum;
        this.tdState = tdState;
        this.tdTime = tdTime;
        this.tdMoney = tdMoney;
    }

    String tid;
    String tdNum;
    String tdState;
    /**
     * The time is a long and the amount a double, while every other field is a String.
     */
    long tdTime;
    double tdMoney;

    public String getRenderTNote() {
        return renderTNote;
    }

    public String getRenderTime() {
        return renderTime;
    }

    public String getRenderTtype() {
        return renderTtype;
    }

    public String getTdCategory() {
        return tdCategory;
    }

    public double getTdMoney() {
        return tdMoney;
    }

    public String getTdNum() {
        return tdNum;
    }

    public String getTdState() {
        return tdState;
    }

    public long getTdTime() {
        return tdTime;
    }

    public String getTid() {
        return tid;
    }

    public void setRenderTNote(String renderTNote) {
        this.renderTNote = renderTNote;
    }

    public void setRenderTime(String renderTime) {
        this.renderTime = renderTime;
    }

    public void setRenderTtype(String renderTtype) {
        this.renderTtype = renderTtype;
    }

    public void setTdCategory(String tdCategory) {
        this.tdCategory = tdCategory;
    }

    public void setTdMoney(double tdMoney) {
        this.tdMoney = tdMoney;
    }

    public void setTdNum(String tdNum) {
        this.tdNum = tdNum;
    }

    public void setTdState(String tdState) {
        this.tdState = tdState;
    }

    public void setTdTime(long tdTime) {
        this.tdTime = tdTime;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
