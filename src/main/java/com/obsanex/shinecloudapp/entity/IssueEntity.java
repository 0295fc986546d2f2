/*
 * Plain Serializable bean in which every field has a matching getter and setter, so it can be
 * copied field by field; all values stay 0 or null until set.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 问答中的回答或评论：内容、点赞状态和数量、时间、作者昵称
 */
public class IssueEntity implements Serializable {
    private int id;
    private String content;
    private int like;
    private int likeNum;
    private int type;
    /**
     * time is held as a long, unlike the String times of Msg and UserMsgEntity, so it needs
     * formatting before it is displayed.
     */
    private long time;
    private String userNikename;
    /**
     * userNikename and uName are separate fields; getuName and setuName keep the field's lowercase
     * u after get and set.
     */
    private String uName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserNikename() {
        return userNikename;
    }

    public void setUserNikename(String userNikename) {
        this.userNikename = userNikename;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }
}
