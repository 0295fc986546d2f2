/*
 * Carries one task detail record as ten String fields: a frame range, a status, a draw time, a
 * nature, and several cost and charge values. It is filled either all at once through the
 * ten-argument constructor or field by field through setters, and read back through getters. No
 * value is parsed, checked or converted, so numbers and times stay as text. It implements
 * Serializable, and toString prints every field.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

public class TaskDetail implements Serializable {

    /**
     * Every field is null after the no-argument constructor until its setter is called.
     */
    private String j_begin_frame;
    private String j_end_frame;
    private String j_detail_status;
    private String j_draw_time;
    private String j_detail_nature;
    private String j_unit_cost;
    private String j_charge_way;
    private String j_need_cost;
    private String j_sale_cost;
    private String ut_prom_ids;

    public TaskDetail() {
    }

    /**
     * Arguments are not in field order: the third is the detail nature and the fifth the detail
     * status, with draw time between them. Callers must pass begin frame, end frame, nature, draw
     * time, status, unit cost, charge way, need cost, sale cost, then promotion ids. Swapping the
     * third and fifth arguments still compiles because all of them are Strings.
     */
    public TaskDetail(String j_begin_frame, String j_end_frame, String jDetailNature, String j_draw_time, String j_detail_status, String j_unit_cost, String j_charge_way, String j_need_cost, String j_sale_cost, String ut_prom_ids) {
        this.j_begin_frame = j_begin_frame;
        this.j_end_frame = j_end_frame;
        this.j_detail_status = j_detail_status;
        this.j_draw_time = j_draw_time;
        this.j_detail_nature = jDetailNature;
        this.j_unit_cost = j_unit_cost;
        this.j_charge_way = j_charge_way;
        this.j_need_cost = j_need_cost;
        this.j_sale_cost = j_sale_cost;
        this.ut_prom_ids = ut_prom_ids;
    }

    public String getJ_begin_frame() {
        return j_begin_frame;
    }

    public String getJ_charge_way() {
        return j_charge_way;
    }

    public String getJ_detail_nature() {
        return j_detail_nature;
    }

    public String getJ_detail_status() {
        return j_detail_status;
    }

    public String getJ_draw_time() {
        return j_draw_time;
    }

    public String getJ_end_frame() {
        return j_end_frame;
    }

    public String getJ_need_cost() {
        return j_need_cost;
    }

    public String getJ_sale_cost() {
        return j_sale_cost;
    }

    public String getJ_unit_cost() {
        return j_unit_cost;
    }

    public String getUt_prom_ids() {
        return ut_prom_ids;
    }

    public void setJ_begin_frame(String j_begin_frame) {
        this.j_begin_frame = j_begin_frame;
    }

    public void setJ_charge_way(String j_charge_way) {
        this.j_charge_way = j_charge_way;
    }

    public void setJ_detail_nature(String j_detail_nature) {
        this.j_detail_nature = j_detail_nature;
    }

    public void setJ_detail_status(String j_detail_status) {
        this.j_detail_status = j_detail_status;
    }

    public void setJ_draw_time(String j_draw_time) {
        this.j_draw_time = j_draw_time;
    }

    public void setJ_end_frame(String j_end_frame) {
        this.j_end_frame = j_end_frame;
    }

    public void setJ_need_cost(String j_need_cost) {
        this.j_need_cost = j_need_cost;
    }

    public void setJ_sale_cost(String j_sale_cost) {
        this.j_sale_cost = j_sale_cost;
    }

    public void setJ_unit_cost(String j_unit_cost) {
        this.j_unit_cost = j_unit_cost;
    }

    public void setUt_prom_ids(String ut_prom_ids) {
        this.ut_prom_ids = ut_prom_ids;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null field prints as the text null inside
        // the quotes, because string concatenation converts null that way.
        return "TaskDetail{" +
                "j_begin_frame='" + j_begin_frame + '\'' +
                ", j_end_frame='" + j_end_frame + '\'' +
                ", j_detail_status='" + j_detail_status + '\'' +
                ", j_draw_time='" + j_draw_time + '\'' +
                ", j_detail_nature='" + j_detail_nature + '\'' +
                ", j_unit_cost='" + j_unit_cost + '\'' +
                ", j_charge_way='" + j_charge_way + '\'' +
                ", j_need_cost='" + j_need_cost + '\'' +
                ", j_sale_cost='" + j_sale_cost + '\'' +
                ", ut_prom_ids='" + ut_prom_ids + '\'' +
                '}';
    }
}
