/*
 * Holds one push message in String fields only, so ids, types and times are kept as text and any
 * parsing is left to callers.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 推送消息，由AppDatabaseHelper保存
 */
public class Msg implements Serializable {
    /**
     * id is a String, so two messages with ids "7" and "07" count as different.
     */
    private String id;
    private String type;
    private String title;
    private String content;
    private String img;
    private String img1;
    private String url;
    /**
     * time is text rather than a number, so sorting by it orders characters, not instants, unless
     * every value has the same fixed-width format.
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg1() {
        return img1;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
