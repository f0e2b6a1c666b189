/*
 * Holds one user's renovation-form record as a Serializable set of String fields, read and written
 * through plain getters and setters: owner contact details, property details, renovation
 * preferences, and design and construction progress. Most fields start as the empty string, so a
 * getter returns "" rather than null until something sets it. Six fields have no initializer and
 * start null: deploy_budget, deploy_type, form_update_time, progress_tag_update_time, progress_tag
 * and weixin. roleid and uid start at "1" and "0". The KEY_ constants at the end spell out field
 * names as strings, each matching one field exactly, so a value stored under one of these keys
 * corresponds to the field of the same name.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

public class UserDeviceInfo implements Serializable{
	
	/**
	 * Fixed serialization id, so Java serialization can still read instances written before a
	 * compatible field change.
	 */
	private static final long serialVersionUID = 944669962180329285L;
	/**
	 * Numeric and coded values such as budget, area, loan_money and the decorate codes are all
	 * kept as strings, so callers compare them with equals against values like "1" rather than as
	 * numbers.
	 */
	private String address="";
	
    private String appid="";
 
    private String appkey="";
 
    private String area="";
 
    private String budget="";
 
    private String channel_id="";
 
    private String city="";
 
    private String community="";
 
    private String create_time="";
 
    private String decorate_level="";
 
    private String decorate_status="";
 
    private String decorate_type="";
 
    /**
     * No initializer, unlike the neighbouring fields, so getDeploy_budget returns null until
     * setDeploy_budget is called.
     */
    private String deploy_budget;
 
    private String deploy_progress="";
    /**
     * Has a getter but no setter in this class, so through these methods it keeps its initial "".
     */
    private String deploy_progress_id="";
    
 
    private String deploy_type;
 
    private String design_progress="";
    private String design_progress_id="";
    /**
     * These three fields start null; only progress_tag_update_time has an accessor, and that is a
     * getter.
     */
    private String form_update_time;
    private String progress_tag_update_time;
    private String progress_tag;
    
    private String device_tags="";
 
    private String device_token="";
 
    private String formname="";
 
    private String header_url="";
 
    private String house_type="";
 
    private String id="";
 
    private String is_deleted="";
 
    private String loan_money="";
 
    private String ostype="";
 
    private String other_info="";
 
    private String phone="";
 
    private String prod_mode="";
 
    private String province="";
 
    private String qq="";
 
    private String region="";
 
    /**
     * Defaults to "1" rather than empty, so a fresh object already reports a role id of "1".
     */
    private String roleid="1";
 
    private String style="";
 
    private String submit_time="";
 
    /**
     * Defaults to "0", so getUid on a new object gives "0", not "".
     */
    private String uid="0";
 
    private String update_time="";
 
    private String user_id="";
 
    private String username="";
 
    /**
     * No initializer, so getWeixin returns null on a new object while getQq returns "".
     */
    private String weixin;
    /**
     * Getters return the stored reference directly; with the defaults above, an isEmpty check
     * covers the unset case for most fields but not for those that start null.
     */
    public String getAddress() {
        return address;
    }
 
    public String getArea() {
        return area;
    }
 
    public String getBudget() {
        return budget;
    }
 
    public String getCity() {
        return city;
    }
 
    public String getCommunity() {
        return community;
    }
 
    public String getCreate_time() {
        return create_time;
    }
 
    public String getDecorate_level() {
        return decorate_level;
    }
 
    public String getDecorate_status() {
        return decorate_status;
    }
 
    public String getDecorate_type() {
        return decorate_type;
    }
 
    public String getDeploy_budget() {
        return deploy_budget;
    }
 
    public String getDeploy_progress() {
        return deploy_progress;
    }
 
    public String getDeploy_progress_id() {
        return deploy_progress_id;
    }
 
    public String getDeploy_type() {
        return deploy_type;
    }
 
    public String getDesign_progress() {
        return design_progress;
    }
 
    public String getDesign_progress_id() {
        return design_progress_id;
    }
 
    public String getDevice_tags() {
        return device_tags;
    }
 
    public String getFormname() {
        return formname;
    }
 
    public String getHeader_url() {
        return header_url;
    }
 
    public String getHouse_type() {
        return house_type;
    }
 
    public String getId() {
        return id;
    }
 
    public String getIs_deleted() {
        return is_deleted;
    }
 
    public String getLoan_money() {
        return loan_money;
    }
 
    public String getOther_info() {
        return other_info;
    }
 
    public String getPhone() {
        return phone;
    }
 
    public String getProgress_tag_update_time() {
        return progress_tag_update_time;
    }
 
    public String getProvince() {
        return province;
    }
 
    public String getQq() {
        return qq;
    }
 
    public String getRegion() {
        return region;
    }
 
    public String getRoleid() {
        return roleid;
    }
 
    public String getStyle() {
        return style;
    }
 
    public String getSubmit_time() {
        return submit_time;
    }
 
    public String getUid() {
        return uid;
    }
 
    public String getUpdate_time() {
        return update_time;
    }
 
    public String getUsername() {
        return username;
    }
 
    public String getWeixin() {
        return weixin;
    }
 
    /**
     * Setters store the argument as is, with no trimming or null check, so passing null replaces
     * an "" default with null.
     */
    public void setAddress(String address){
        this.address = address;
    }
 
    public void setArea(String area){
        this.area = area;
    }
 
    public void setBudget(String budget){
        this.budget = budget;
    }
 
    public void setCity(String city){
        this.city = city;
    }
 
    public void setCommunity(String community){
        this.community = community;
    }
 
    public void setCreate_time(String create_time){
        this.create_time = create_time;
    }
 
    public void setDecorate_level(String decorate_level){
        this.decorate_level = decorate_level;
    }
 
    public void setDecorate_status(String decorate_status){
        this.decorate_status = decorate_status;
    }
 
    public void setDecorate_type(String decorate_type){
        this.decorate_type = decorate_type;
    }
 
    public void setDeploy_budget(String deploy_budget){
        this.deploy_budget = deploy_budget;
    }
 
    public void setDeploy_progress(String deploy_progress){
        this.deploy_progress = deploy_progress;
    }
 
    public void setDeploy_type(String deploy_type){
        this.deploy_type = deploy_type;
    }
 
    public void setDesign_progress(String design_progress){
        this.design_progress = design_progress;
    }
 
    public void setFormname(String formname){
        this.formname = formname;
    }
 
    public void setHouse_type(String house_type){
        this.house_type = house_type;
    }
 
    public void setId(String id){
        this.id = id;
    }
 
    public void setIs_deleted(String is_deleted){
        this.is_deleted = is_deleted;
    }
 
    public void setLoan_money(String loan_money){
        this.loan_money = loan_money;
    }
 
    public void setOther_info(String other_info){
        this.other_info = other_info;
    }
 
    public void setPhone(String phone){
        this.phone = phone;
    }
 
    public void setProvince(String province){
        this.province = province;
    }
 
    public void setQq(String qq){
        this.qq = qq;
    }
 
    public void setRegion(String region){
        this.region = region;
    }
 
    public void setRoleid(String roleid){
        this.roleid = roleid;
    }
 
    public void setStyle(String style){
        this.style = style;
    }
 
    public void setSubmit_time(String submit_time){
        this.submit_time = submit_time;
    }
 
    public void setUid(String uid){
        this.uid = uid;
    }
 
    public void setUpdate_time(String update_time){
        this.update_time = update_time;
    }
 
    public void setUsername(String username){
        this.username = username;
    }
 
    public void setWeixin(String weixin){
        this.weixin = weixin;
    }
	
	
	
	
	/**
	 * Key names whose values equal the field names; the codes noted beside some keys are the
	 * string values those fields hold, e.g. decorate_level "3".
	 */
	public static final String KEY_DECORATE_TYPE = "decorate_type";// 装修类型(1:业主自主装修，2:承包)
	public static final String KEY_DECORATE_STATUS = "decorate_status";// 装修状态(1:未装修,2:装修中,3:装修完成)
	public static final String KEY_DECORATE_LEVEL = "decorate_level";// 装修档次(1:毛坯,2:简装修,3:精装修,4:豪装修,5:别墅装修,6:样板间装修)
	public static final String KEY_FORNAME = "formname";
	public static final String KEY_CRETE_TIME = "create_time";// 表单创建时间
	public static final String KEY_SUBMIT_TIME = "submit_time";// 表单提交时间
	public static final String KEY_ORTHER_INFO = "other_info";// 其他信息
	public static final String KEY_DEVICE_TAGS = "device_tags";
 
 
	
	//业主信息
	public static final String KEY_BUDGET = "budget";// 预算(单位:元)
	/**
	 * Contact keys matching header_url, username, phone, weixin and qq; KEY_HEAD_URL keeps the
	 * field's spelling "header_url".
	 */
	public static final String KEY_HEAD_URL = "header_url";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_WEIXIN = "weixin";
	public static final String KEY_QQ = "qq";
 
 
 
	//房产信息
	public static final String KEY_AREA = "area";// 装修面积(单位:m²)
	/**
	 * Property keys; like the fields, every value under them is a string, including the area and
	 * the loan amount.
	 */
	public static final String KEY_CITY = "city";// 城市
	public static final String KEY_STYLE = "style";// 装修风格(1:中式风格,2:现代风格,3:北欧风格,4:田园风格,5:美式风格,6:混搭风格)
	public static final String KEY_ADDRESS = "address";// 详细地址
	public static final String KEY_HOUSE_TYPE = "house_type";// （1室1厅1卫）
	public static final String KEY_COMMUNITY = "community";// 小区
	public static final String KEY_PROVINCE = "province";// 省份
	public static final String KEY_REGION = "region";
	public static final String KEY_LOAN_MONEY = "loan_money";// 贷款金额(单位:元)
 
 
 
	/**
	 * Progress keys come in pairs, an _id key and a text key, for design and for deploy, mirroring
	 * the paired fields.
	 */
	public static final String KEY_DESIGN_PROGRESS_ID = "design_progress_id";
	public static final String KEY_DESIGN_PROGRESS = "design_progress";
	public static final String KEY_DEPLOY_PROGRESS_ID = "deploy_progress_id";
	public static final String KEY_DEPLOY_PROGRESS = "deploy_progress";
	public static final String KEY_DEPLOY_TYPE = "deploy_type";
	/**
	 * Spelled KEY_DEPLOY_BIDGET, but its value is "deploy_budget", the field's exact name.
	 */
	public static final String KEY_DEPLOY_BIDGET = "deploy_budget";
}
