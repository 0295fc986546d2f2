/*
 * Holds one model's data as a serializable mutable bean: name, image, size, download path,
 * counters, version and creation time, plus the ints finished and isStart and the long length.
 * There are two constructors. The empty one leaves every field at its default, while the
 * seven-argument one fills only some fields, and the rest are set later through the setters.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

public class Model implements Serializable {

        int mId;
        String mName;
        String mImg;
        /**
         * mSize and mDownNum are strings while length is a long; nothing here converts between
         * them or keeps them consistent.
         */
        String mSize;
        int mfavorNum;
        String mDownNum;
        String mDownPath;
        int mCollection;
        int isStart;
        String mVersion;
        int finished;
        String creatTime;
        long length;

    public Model(){

    }

    /**
     * Fills mId, mName, mImg, mSize, mDownPath, finished and isStart. mfavorNum, mCollection and
     * length stay 0, and mDownNum, mVersion and creatTime stay null. For example, new Model(3,
     * name, img, size, path, 0, 1) gives getFinished() 0, getIsStart() 1 and getLength() 0 until
     * setLength is called.
     */
    public Model(int mId, String mName, String mImg, String mSize, String mDownPath, int finished, int isStart) {
        this.mId = mId;
        this.mName = mName;
        this.mImg = mImg;
        this.mSize = mSize;
        this.mDownPath = mDownPath;
        this.finished = finished;
        this.isStart = isStart;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public int getFinished() {
        return finished;
    }

    public int getIsStart() {
        return isStart;
    }

    public long getLength() {
        return length;
    }

    public int getMfavorNum() {
        return mfavorNum;
    }

    public int getmCollection() {
        return mCollection;
    }

    public String getmDownNum() {
        return mDownNum;
    }

    public String getmDownPath() {
        return mDownPath;
    }

    public int getmId() {
        return mId;
    }

    public String getmImg() {
        return mImg;
    }

    public String getmName() {
        return mName;
    }

    public String getmSize() {
        return mSize;
    }

    public String getmVersion() {
        return mVersion;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setIsStart(int isStart) {
        this.isStart = isStart;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setMfavorNum(int mfavorNum) {
        this.mfavorNum = mfavorNum;
    }

    public void setmCollection(int mCollection) {
        this.mCollection = mCollection;
    }

    public void setmDownNum(String mDownNum) {
        this.mDownNum = mDownNum;
    }

    public void setmDownPath(String mDownPath) {
        this.mDownPath = mDownPath;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public void setmImg(String mImg) {
        this.mImg = mImg;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmSize(String mSize) {
        this.mSize = mSize;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }
}
