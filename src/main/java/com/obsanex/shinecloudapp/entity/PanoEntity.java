/*
 * Holds one record with visibility and password flags, scene count, status, id, view count,
 * nickname, image, name, time, classify, description and price, as a serializable mutable bean
 * whose accessors only store and return values. A new instance has every number at zero and every
 * string null until the setters run.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * (拿去序列化
 */
public class PanoEntity implements Serializable{

    /**
     * isPublic, needPwd and timeLimitState are ints, not booleans; the setters accept any int, so
     * no value range is enforced here.
     */
    int isPublic;
    int needPwd;
    int sceneCount;
    int timeLimitState;
    int vstatusint;
    /**
     * vId and vtourViewcount are longs while the other counts are ints, so they can hold values
     * beyond the int range.
     */
    long vId;
    long vtourViewcount;
    String nickName;
    String vImg;
    String vName;
    String vtime;
    String vtClassify;
    String vdescription;
    /**
     * Kept as a double, so the class does no rounding and no currency handling.
     */
    double vPrice;

    public int getIsPublic() {
        return isPublic;
    }

    public int getNeedPwd() {
        return needPwd;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public int getTimeLimitState() {
        return timeLimitState;
    }

    public String getVdescription() {
        return vdescription;
    }

    public int getVstatusint() {
        return vstatusint;
    }

    public String getVtClassify() {
        return vtClassify;
    }

    public String getVtime() {
        return vtime;
    }

    public long getVtourViewcount() {
        return vtourViewcount;
    }

    /**
     * getvId and setvId keep a lowercase v after get and set, so bean tools see the property as
     * vId; the same holds for vImg, vName and vPrice.
     */
    public long getvId() {
        return vId;
    }

    public String getvImg() {
        return vImg;
    }

    public String getvName() {
        return vName;
    }

    public double getvPrice() {
        return vPrice;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public void setNeedPwd(int needPwd) {
        this.needPwd = needPwd;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSceneCount(int sceneCount) {
        this.sceneCount = sceneCount;
    }

    public void setTimeLimitState(int timeLimitState) {
        this.timeLimitState = timeLimitState;
    }

    public void setVdescription(String vdescription) {
        this.vdescription = vdescription;
    }

    public void setVstatusint(int vstatusint) {
        this.vstatusint = vstatusint;
    }

    public void setVtClassify(String vtClassify) {
        this.vtClassify = vtClassify;
    }

    public void setVtime(String vtime) {
        this.vtime = vtime;
    }

    public void setVtourViewcount(long vtourViewcount) {
        this.vtourViewcount = vtourViewcount;
    }

    public void setvId(long vId) {
        this.vId = vId;
    }

    public void setvImg(String vImg) {
        this.vImg = vImg;
    }

    public void setvName(String vName) {
        this.vName = vName;
    }

    public void setvPrice(double vPrice) {
        this.vPrice = vPrice;
    }
}
