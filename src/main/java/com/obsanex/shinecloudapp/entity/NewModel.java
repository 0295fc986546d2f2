/*
 * Serializable model list item in which mId is a long and mPrice a double, while isVip is kept as
 * a String rather than a boolean.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 模型列表项；check为批量删除收藏时的选中状态
 */
public class NewModel implements Serializable {
    private long mId;
    private String mUuid;
    private String mName;
    private String mImg;
    private double mPrice;
    private String author;
    private String isVip;
    /**
     * check starts false on each new object and changes only through setCheck, so a freshly built
     * list has nothing marked.
     */
    private boolean check;

    /**
     * The accessors keep the m prefix of the fields, giving names such as getmId and setmUuid.
     */
    public long getmId() {
        return mId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public String getmUuid() {
        return mUuid;
    }

    public void setmUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmImg() {
        return mImg;
    }

    public void setmImg(String mImg) {
        this.mImg = mImg;
    }

    public void setmPrice(double mPrice) {
        this.mPrice = mPrice;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
