/*
 * The same Serializable type serves both prizes and win records, so a given object may leave some
 * of its fields at their defaults.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 抽奖奖品或中奖记录
 */
public class LuckyEntity implements Serializable {
    private int id;
    /**
     * rewardId is separate from id, so the object's own id and the prize it refers to can differ.
     */
    private int rewardId;
    private String rewardName;
    private String description;
    private String userName;
    /**
     * createTime is a long while updateTime is a String, so the two times cannot be compared
     * without converting one of them.
     */
    private long createTime;
    private String updateTime;
    private String comment;

    public void setId(int id) {
        this.id = id;
    }

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
