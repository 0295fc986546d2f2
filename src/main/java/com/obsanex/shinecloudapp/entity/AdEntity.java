/*
 * Plain Serializable bean for one launch ad, filled by its callers through setters. No
 * serialVersionUID is declared, so Java derives one from the class's shape, and adding, removing
 * or retyping a field makes copies serialised before the change unreadable.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 启动广告：图片地址、链接、图片的md5、显示秒数、起止时间和备注
 */
public class AdEntity implements Serializable {
    private int id;
    private String name;
    private String imgUrl;
    private String adUrl;
    private String md5Str;
    /**
     * dispSec counts seconds, while sTime and eTime are stored as long values.
     */
    private int dispSec;
    private long sTime;
    private long eTime;
    private String comment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getMd5Str() {
        return md5Str;
    }

    public void setMd5Str(String md5Str) {
        this.md5Str = md5Str;
    }

    public int getDispSec() {
        return dispSec;
    }

    public void setDispSec(int dispSec) {
        this.dispSec = dispSec;
    }

    public void setsTime(long sTime) {
        this.sTime = sTime;
    }

    public void seteTime(long eTime) {
        this.eTime = eTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
