/*
 * Holds one user message as a Serializable bean in which type is a String and msgType an int. The
 * two are separate fields, each set on its own.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 用户消息（系统消息或反馈回复）；check为批量删除时的选中状态
 */
public class UserMsgEntity implements Serializable {
    private String id;
    private String type;
    private int msgType;
    private String content;
    private String reply;
    /**
     * createTime is a String, so any ordering by it is textual.
     */
    private String createTime;
    /**
     * isRead and isDelete are int flags that this class stores without interpreting.
     */
    private int isRead;
    private int isDelete;
    /**
     * check starts false and changes only through setCheck, so newly loaded messages start
     * unmarked.
     */
    private boolean check;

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

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
