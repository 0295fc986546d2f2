/*
 * Holds one job's data as a serializable mutable bean: identifiers, name, app type, status, cost
 * figures, time strings, a submission type, lock cost and a double progress. Almost every field is
 * a String, so costs and times arrive as text and nothing here parses or checks them. toString
 * prints a chosen subset of the fields.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

/**
 * 任务实体类
 */
public class Task implements Serializable {
    /**
     * id and j_id are separate strings; the constructor sets both, and nothing keeps them related.
     */
    private String id;
    private String j_id;
    private String pid;
    private String name;
    private String app_type;
    private String status;
    private String j_addons_cost;
    private String j_cost;
    private String j_cost_real;
    private String j_rend_time;
    /**
     * The only numeric field; progress is a double, and the class sets no range on it.
     */
    private double progress;
    private String lock_cost;
    private String j_sub_time;
    private String j_sub_type;

    public Task() {
    }

    /**
     * Takes ten values and leaves j_addons_cost, j_cost, j_cost_real and j_rend_time null; those
     * four are filled only through their setters.
     */
    public Task(String id, String j_id, String pid, String name, String app_type, String status, double progress, String lock_cost, String j_sub_time, String j_sub_type) {
        this.id = id;
        this.j_id = j_id;
        this.pid = pid;
        this.name = name;
        this.app_type = app_type;
        this.status = status;
        this.progress = progress;
        this.lock_cost = lock_cost;
        this.j_sub_time = j_sub_time;
        this.j_sub_type = j_sub_type;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJ_addons_cost() {
        return j_addons_cost;
    }

    public void setJ_addons_cost(String j_addons_cost) {
        this.j_addons_cost = j_addons_cost;
    }

    public String getJ_cost() {
        return j_cost;
    }

    public void setJ_cost(String j_cost) {
        this.j_cost = j_cost;
    }

    public String getJ_cost_real() {
        return j_cost_real;
    }

    public void setJ_cost_real(String j_cost_real) {
        this.j_cost_real = j_cost_real;
    }

    public String getJ_id() {
        return j_id;
    }

    public void setJ_id(String j_id) {
        this.j_id = j_id;
    }

    public String getJ_rend_time() {
        return j_rend_time;
    }

    public void setJ_rend_time(String j_rend_time) {
        this.j_rend_time = j_rend_time;
    }

    public String getJ_sub_time() {
        return j_sub_time;
    }

    public void setJ_sub_time(String j_sub_time) {
        this.j_sub_time = j_sub_time;
    }

    public String getJ_sub_type() {
        return j_sub_type;
    }

    public void setJ_sub_type(String j_sub_type) {
        this.j_sub_type = j_sub_type;
    }

    public String getLock_cost() {
        return lock_cost;
    }

    public void setLock_cost(String lock_cost) {
        this.lock_cost = lock_cost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Lists j_id, pid, name, app_type, status, progress, lock_cost, j_sub_time and j_sub_type, but
     * leaves out id, j_addons_cost, j_cost, j_cost_real and j_rend_time. Every value, including
     * the double progress, is wrapped in single quotes, and nulls print as the word null. For
     * example, a task with only j_id "7" and progress 0.5 set begins Task{j_id='7', pid='null',
     * and shows progress='0.5'.
     */
    @Override
    public String toString() {
        return "Task{" +
                "j_id='" + j_id + '\'' +
                ", pid='" + pid + '\'' +
                ", name='" + name + '\'' +
                ", app_type='" + app_type + '\'' +
                ", status='" + status + '\'' +
                ", progress='" + progress + '\'' +
                ", lock_cost='" + lock_cost + '\'' +
                ", j_sub_time='" + j_sub_time + '\'' +
                ", j_sub_type='" + j_sub_type + '\'' +
                '}';
    }
}
