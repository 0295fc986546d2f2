/*
 * Serializable response shape for a voucher list. Status code, count and message sit at the top
 * level, and data holds one DataBean per voucher. Unlike BeanRecordEntity, the count sits beside
 * the list rather than inside a nested object.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;
import java.util.List;

public class DownChitEntity implements Serializable{

    private int code;
    private int count;
    /**
     * Typed Object, so any value can be stored; readers must check its type before casting.
     */
    private Object msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One voucher entry; start and end times are Strings and need parsing before they can be
     * compared.
     */
    public static class DataBean implements Serializable {

        private int category;
        private String endTime;
        /**
         * Both fId and fName are Object for the same reason as msg; only the int and String fields
         * have fixed types.
         */
        private Object fId;
        private Object fName;
        /**
         * fState and state are two separate ints, with no link between them in this class.
         */
        private int fState;
        private int id;
        private int resourse;
        private String startTime;
        private int state;
        private String userName;
        /**
         * A text identifier, separate from the int id.
         */
        private String uuid;

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public Object getFId() {
            return fId;
        }

        public void setFId(Object fId) {
            this.fId = fId;
        }

        public Object getFName() {
            return fName;
        }

        public void setFName(Object fName) {
            this.fName = fName;
        }

        public int getFState() {
            return fState;
        }

        public void setFState(int fState) {
            this.fState = fState;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getResourse() {
            return resourse;
        }

        public void setResourse(int resourse) {
            this.resourse = resourse;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
