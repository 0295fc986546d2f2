/*
 * Serializable record for one article: ids, author name and avatar, title, content, image, issue
 * time and label data, plus two selection flags. The nine-argument constructor fills the article
 * fields. Label name, id, selection and list are set only through setters and otherwise stay null,
 * zero or false.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable{
    String aUuid;   //文章id
    String aId;    //作者id
    long issueTime;  //发布时间
    String aTitle;        //文章标题
    String aContent;
    String aName;       //作者名称
    String aLable;       //标签名称
    String aImg;
    String aHeadImg;       //作者头像
    String labelName;
    /**
     * Independent of aLable; nothing in this class keeps the label name, label id and aLable
     * consistent.
     */
    int lableId;
    boolean labelSelected;
    /**
     * The setter stores the caller's list reference, so later edits to that list show through
     * getLabelList.
     */
    private List<String> labelList;
    /**
     * Selection state, not set by either constructor, so it starts false.
     */
    boolean isChecked;

    public Article() {

    }

    /**
     * Parameter order differs from field order: issueTime comes first, and aUuid comes before aId.
     */
    public Article(long issueTime, String aUuid,String aId, String aTitle, String aContent, String aName, String aLable, String aImg, String aHeadImg) {
        this.issueTime = issueTime;
        this.aUuid = aUuid;
        this.aId = aId;
        this.aTitle = aTitle;
        this.aContent = aContent;
        this.aName = aName;
        this.aLable = aLable;
        this.aImg = aImg;
        this.aHeadImg = aHeadImg;
    }

    public long getIssueTime() {
        return issueTime;
    }

    public List<String> getLabelList() {
        return labelList;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getLableId() {
        return lableId;
    }

    public String getaContent() {
        return aContent;
    }

    public String getaHeadImg() {
        return aHeadImg;
    }

    public String getaId() {
        return aId;
    }

    public String getaImg() {
        return aImg;
    }

    public String getaLable() {
        return aLable;
    }

    public String getaName() {
        return aName;
    }

    public String getaTitle() {
        return aTitle;
    }

    public String getaUuid() {
        return aUuid;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isLabelSelected() {
        return labelSelected;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    public void setLabelList(List<String> labelList) {
        this.labelList = labelList;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setLabelSelected(boolean labelSelected) {
        this.labelSelected = labelSelected;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public void setaContent(String aContent) {
        this.aContent = aContent;
    }

    public void setaHeadImg(String aHeadImg) {
        this.aHeadImg = aHeadImg;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public void setaImg(String aImg) {
        this.aImg = aImg;
    }

    public void setaLable(String aLable) {
        this.aLable = aLable;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }

    public void setaTitle(String aTitle) {
        this.aTitle = aTitle;
    }

    public void setaUuid(String aUuid) {
        this.aUuid = aUuid;
    }
}
