/*
 * Holds one post's data (author, title, content, keywords, time and comment count) plus a
 * selection flag, as a serializable mutable bean whose accessors only store and return values.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;
import java.util.List;

public class Issue implements Serializable {

    String uName;
    String eid;
    String title;
    String content;

    /**
     * getKeyword returns this same list and setKeyword keeps the caller's list, so changes made
     * through either side show up in this object. It stays null until set.
     */
    private List<String> keyword;

    long cTime;//发帖时间
    int commentNum;//评论数

    boolean isChecked;//帖子是否被选中

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getcTime() {
        return cTime;
    }

    public void setcTime(long cTime) {
        this.cTime = cTime;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * The getuName/setuName spelling makes bean tools see a property named uName, matching the
     * field.
     */
    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public List<String> getKeyword() {
        return keyword;
    }

    public void setKeyword(List<String> keyword) {
        this.keyword = keyword;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
