/*
 * Holds one questionnaire's answers and tracks whether any were changed through a setter. Each
 * picked option is kept as an id plus a matching _title text. Every setter writes its field and
 * then raises isModify, which only setModify clears. TYPE_ constants are String questionnaire
 * kinds. KIND_ constants are int codes that run 0, 1, 3, 4, 5 with no code for 2, so they are
 * identifiers, not positions in a list. The object is Serializable and the flag is an ordinary
 * field, so the flag travels with it.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * 业主问卷参数
 */
public class InquiresData implements Serializable {

    /**
     * 报价问卷
     */
    public static final String TYPE_ONE = "1";
    /* 问卷设计*/
    public static final String TYPE_TWO = "2";
    /**
     * 合同填写
     */
    public static final String TYPE_THREE = "3";
    /**
     * Keeps older serialized copies readable after compatible class edits; changing it makes
     * earlier InquiresData streams unreadable.
     */
    private static final long serialVersionUID = 1615944591354333574L;
    /* 户型*/
    public static final int KIND_HOUSE_TYPE_ID = 0;
    /* 预算*/
    public static final int KIND_INQUIRE_BUDGET = 1;
    /* 风格*/
    public static final int KIND_HOUSE_STYLE_ID = 3;

    /* 建筑类型*/
    public static final int KIND_BUILD_TYPE = 4;

    /* 适用人群*/
    public static final int KIND_HOUSE_BUILD_TYPE = 5;

    public static final String DATA = "InquiresData";

    /**
     * Ids and their _title texts have separate setters, and setting both raises isModify twice,
     * with the same effect as once. The class does not check that a title matches its id.
     */
    private String build_type;
    private String build_type_title;

    private String city;
    private String community;
    private String f_picture_id;
    private String forder_id;

    /**
     * Stored as text; neither the getter nor the setter parses it, so any value passes through
     * unchanged.
     */
    private String house_area; //平方米
    private String house_build_type;
    private String house_build_type_title;
    private String house_finish_date; //完工时间
    private String house_style_id;
    private String house_style_id_title;
    private String house_type_id;
    private String house_type_id_title;

    private String images;    //图片

    private String inquires_budget;
    private String inquires_budget_title;
    private String mobile;
    private String province;
    private String real_name;
    private String region;
    private String requirement;
    private String wechat;
    private String sroleid;
    private String suid;

    /**
     * Has only a getter, so nothing in this class changes it and it never raises isModify.
     */
    private int total_nums;

    private String inquire_type;
    private boolean modify;
    /**
     * Set to true by every field setter, even when the new value equals the old one. Only
     * setModify resets it to false. Gson fills fields directly, so a freshly parsed object still
     * reports false.
     */
    private boolean isModify = false;//页面数据改变了为true

    public boolean isModify() {
        return isModify;
    }

    public String getBuild_type() {
        return build_type;
    }

    public String getBuild_type_title() {
        return build_type_title;
    }

    public String getCity() {
        return city;
    }

    public String getCommunity() {
        return community;
    }

    public String getHouse_area() {
        return house_area;
    }

    public String getHouse_build_type() {
        return house_build_type;
    }

    public String getHouse_build_type_title() {
        return house_build_type_title;
    }

    public String getHouse_finish_date() {
        return house_finish_date;
    }

    public String getHouse_style_id() {
        return house_style_id;
    }

    public String getHouse_style_id_title() {
        return house_style_id_title;
    }

    public String getHouse_type_id() {
        return house_type_id;
    }

    public String getHouse_type_id_title() {
        return house_type_id_title;
    }

    public String getImages() {
        return images;
    }

    public String getInquires_budget() {
        return inquires_budget;
    }

    public String getInquires_budget_title() {
        return inquires_budget_title;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getRegion() {
        return region;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getWechat() {
        return wechat;
    }

    public int getTotal_nums() {
        return total_nums;
    }

    /**
     * Calling setModify(false) and then any setter leaves isModify() true, so a reset has to come
     * after the last write that should not count as a change.
     */
    public void setBuild_type(String build_type) {
        this.build_type = build_type;
        isModify = true;
    }

    public void setBuild_type_title(String build_type_title) {
        this.build_type_title = build_type_title;
        isModify = true;
    }

    public void setCity(String city) {
        this.city = city;
        isModify = true;
    }

    public void setCommunity(String community) {
        this.community = community;
        isModify = true;
    }

    public void setHouse_area(String house_area) {
        this.house_area = house_area;
        isModify = true;
    }

    public void setHouse_build_type(String house_build_type) {
        this.house_build_type = house_build_type;
        isModify = true;
    }

    public void setHouse_build_type_title(String house_build_type_title) {
        this.house_build_type_title = house_build_type_title;
        isModify = true;
    }

    public void setHouse_finish_date(String house_finish_date) {
        this.house_finish_date = house_finish_date;
        isModify = true;
    }

    public void setHouse_style_id(String house_style_id) {
        this.house_style_id = house_style_id;
        isModify = true;
    }

    public void setHouse_style_id_title(String house_style_id_title) {
        this.house_style_id_title = house_style_id_title;
        isModify = true;
    }

    public void setHouse_type_id(String house_type_id) {
        this.house_type_id = house_type_id;
        isModify = true;
    }

    public void setHouse_type_id_title(String house_type_id_title) {
        this.house_type_id_title = house_type_id_title;
        isModify = true;
    }

    /**
     * All images are held as one String, which this class neither splits nor joins.
     */
    public void setImages(String images) {
        this.images = images;
        isModify = true;
    }

    public void setInquires_budget(String inquires_budget) {
        this.inquires_budget = inquires_budget;
        isModify = true;
    }

    public void setInquires_budget_title(String inquires_budget_title) {
        this.inquires_budget_title = inquires_budget_title;
        isModify = true;
    }

    /**
     * Stored as given with no format check, and raises the flag like the other setters.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
        isModify = true;
    }

    /**
     * Writes both modify and isModify, so it sets what isModify() returns.
     */
    public void setModify(boolean modify) {
        this.modify = modify;
        isModify = modify;
    }

    public void setProvince(String province) {
        this.province = province;
        isModify = true;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
        isModify = true;
    }

    public void setRegion(String region) {
        this.region = region;
        isModify = true;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
        isModify = true;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
        isModify = true;
    }

}
