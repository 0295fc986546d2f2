/*
 * Serializable record for a course that carries two groups of data. The course* fields describe an
 * order and its latest chapter, while the c* fields describe a catalog entry. The six-argument
 * constructor fills only the catalog id, name, image, update time, price and online flag.
 * Everything else is left null, zero or false until set. Prices and most flags are text, so
 * callers parse or compare them.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

public class Course implements Serializable {
    /**
     * The whole course* group is filled only through setters; no constructor touches it.
     */
    String courseCIsTry;  //课程试听
    String courseCTime;  //最新章节时长
    String courseCTitle; //最新更新章节标题
    String courseLallNum;//总更新章节
    String courseLimg;
    String courseLname;
    String courseLseeNum;   //最新更新章节
    String courseOimg;        //封面图片
    String courseOmark;       //备注
    String courseOmoney;     //订单金额
    String courseOname;      //课程名称
    String courseOtime;    //订单购买时间
    String courseType;    //课程类型
    /**
     * Kept as an int, while isOnline is a String, so these two kinds of flag are read differently.
     */
    int isDiscount;    //是否打折
    int isOfficial;    //是否官方
    /**
     * Stored beside cPrice; nothing in this class picks between the two, so callers choose which
     * to show.
     */
    String cDiscountPrice;    //折扣价格
    /**
     * Neither constructor sets this field, so it is null until setVideoId is called.
     */
    String videoId;
    String cId;  //课程id
    String cName; //课程名称
    String isOnline; //是否上线
    String cPrice; //课程价格
    String cUpdateTime; //课程更新时间
    String cImg;
    /**
     * Selection state outside both constructors; it starts false.
     */
    boolean isCheck;

    public Course() {

    }

    /**
     * For the last four arguments, the order is the reverse of the field order: cImg, cUpdateTime,
     * cPrice, isOnline.
     */
    public Course(String cId, String cName, String cImg, String cUpdateTime, String cPrice, String isOnline) {
        this.cId = cId;
        this.cName = cName;
        this.cImg = cImg;
        this.cUpdateTime = cUpdateTime;
        this.cPrice = cPrice;
        this.isOnline = isOnline;
    }

    public String getCourseCIsTry() {
        return courseCIsTry;
    }

    public String getCourseCTime() {
        return courseCTime;
    }

    public String getCourseCTitle() {
        return courseCTitle;
    }

    public String getCourseLallNum() {
        return courseLallNum;
    }

    public String getCourseLimg() {
        return courseLimg;
    }

    public String getCourseLname() {
        return courseLname;
    }

    public String getCourseLseeNum() {
        return courseLseeNum;
    }

    public String getCourseOimg() {
        return courseOimg;
    }

    public String getCourseOmark() {
        return courseOmark;
    }

    public String getCourseOmoney() {
        return courseOmoney;
    }

    public String getCourseOname() {
        return courseOname;
    }

    public String getCourseOtime() {
        return courseOtime;
    }

    public String getCourseType() {
        return courseType;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public int getIsOfficial() {
        return isOfficial;
    }

    public String getIsOnline() {
        return isOnline;
    }


    public String getVideoId() {
        return videoId;
    }

    public String getcDiscountPrice() {
        return cDiscountPrice;
    }

    public String getcId() {
        return cId;
    }

    public String getcImg() {
        return cImg;
    }

    public String getcName() {
        return cName;
    }

    public String getcPrice() {
        return cPrice;
    }

    public String getcUpdateTime() {
        return cUpdateTime;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setCourseCIsTry(String courseCIsTry) {
        this.courseCIsTry = courseCIsTry;
    }

    public void setCourseCTime(String courseCTime) {
        this.courseCTime = courseCTime;
    }

    public void setCourseCTitle(String courseCTitle) {
        this.courseCTitle = courseCTitle;
    }

    public void setCourseLallNum(String courseLallNum) {
        this.courseLallNum = courseLallNum;
    }

    public void setCourseLimg(String courseLimg) {
        this.courseLimg = courseLimg;
    }

    public void setCourseLname(String courseLname) {
        this.courseLname = courseLname;
    }

    public void setCourseLseeNum(String courseLseeNum) {
        this.courseLseeNum = courseLseeNum;
    }

    public void setCourseOimg(String courseOimg) {
        this.courseOimg = courseOimg;
    }

    public void setCourseOmark(String courseOmark) {
        this.courseOmark = courseOmark;
    }

    public void setCourseOmoney(String courseOmoney) {
        this.courseOmoney = courseOmoney;
    }

    public void setCourseOname(String courseOname) {
        this.courseOname = courseOname;
    }

    public void setCourseOtime(String courseOtime) {
        this.courseOtime = courseOtime;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    public void setIsOfficial(int isOfficial) {
        this.isOfficial = isOfficial;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setcDiscountPrice(String cDiscountPrice) {
        this.cDiscountPrice = cDiscountPrice;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public void setcImg(String cImg) {
        this.cImg = cImg;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public void setcPrice(String cPrice) {
        this.cPrice = cPrice;
    }

    public void setcUpdateTime(String cUpdateTime) {
        this.cUpdateTime = cUpdateTime;
    }
}
