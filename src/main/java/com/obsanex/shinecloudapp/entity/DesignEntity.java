/*
 * Holds one design case: the path of its cover image and that image's width and height as doubles.
 * Being Serializable, it can be passed whole between screens.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 设计案例：标题、标签、封面及其宽高；check为批量删除收藏时的选中状态
 */
public class DesignEntity implements Serializable {
    private int id;
    private String uuid;
    private String title;
    private String tags;
    private String imgPath;
    private double width;
    private double height;
    private int favor;
    /**
     * check starts false on every new object and changes only through setCheck, so a freshly built
     * list has nothing marked.
     */
    private boolean check;

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
