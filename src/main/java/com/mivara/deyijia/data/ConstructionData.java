/*
 * Describes a company profile and, through data and total_nums, a page of such profiles. Most
 * string getters normalize what they return: null, the literal text "null" or a blank value give a
 * default, "0" for the two count getters and "" for the rest. Any other value is returned
 * untouched, spaces included. Setters store raw values, so this cleanup happens only on read.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ConstructionData implements Serializable{
	private static final long serialVersionUID = -4562673809675466477L;
	
	/**
	 * Count reported for the page; this class never derives it from the size of data.
	 */
	private int total_nums;
	private long timeTag;
	private String logo;
	private String company_name; //公司名称
	private String order_nums;
	private String id;
	private String albumcase_nums;
	private String goodat_style;
	private String goodat_tech;
	private String qq;
	private String weixin;
	private String district;
	private String district_id;
	private String telephone;
	private String goodat_style_id;
	private String goodat_tech_id;
	/**
	 * Nested profiles of the same type; getData returns the list as stored, possibly null.
	 */
	private ArrayList<ConstructionData> data;

	private String min_deploy_display_price;
	private String max_deploy_display_price;
	private String deposit_range;
	private String deposit_range_id;
	private String price_range;
	private String price_range_id;
	private String online_pay;
	private String status;

	private String uid;
	private String roleid;
	private String is_recommend;
	private String views;
	private String is_deleted;
	private String ordercount;
	private String stream_balance;
	private String is_welfare;
	private String username;
	private String profile_id; 
	private String user_key;
	private String sort_id;
	private String salt;
	private String phone400;
	private String password;
	private String finance;
	private String pstatus;
	private String valid_start_time;
	private String valid_end_time;

	
	
	
	
	/**
	 * Identity is the id alone. A null argument passes the cast and returns false, and another
	 * type throws ClassCastException. The other side's id goes through getId, but this side's raw
	 * id is compared, so an object whose own id is null or the text "null" equals nothing, not
	 * even itself.
	 */
	@Override
	public boolean equals(Object o) {
		ConstructionData t = (ConstructionData)o;
		if(t==null){
			return false;
		}
		return t.getId().equals(this.id);
	}
	
	/**
	 * Count fields default to "0", so a caller can show the value without a null check, e.g. " "
	 * or "null" give "0", while " 5 " comes back as " 5 ".
	 */
	public String getAlbumcase_nums(){
		if(this.albumcase_nums!=null && !this.albumcase_nums .equals("null") && !this.albumcase_nums .trim().equals("")){
			return this.albumcase_nums; 
		}
		return "0";
	}
	
	
	public String getCompany_name(){
		if(this.company_name!=null && !this.company_name .equals("null") && !this.company_name .trim().equals("")){
			return this.company_name; 
		}
		return "";
	}
	
	public ArrayList<ConstructionData> getData() {
		return data;
	}
	
	public String getIs_welfare() {
		return is_welfare;
	}

	public String getDeposit_range() {
		if(this.deposit_range!=null && !this.deposit_range .equals("null") && !this.deposit_range .trim().equals("")){
			return this.deposit_range; 
		}
		return "";
	}
	

	public String getDistrict() {
		if(this.district!=null && !this.district .equals("null") && !this.district .trim().equals("")){
			return this.district; 
		}
		return "";
	}
	
	public String getGoodat_style() {
		if(this.goodat_style!=null && !this.goodat_style .equals("null") && !this.goodat_style .trim().equals("")){
			return this.goodat_style; 
		}
		return "";
	}
	
	
	public String getGoodat_tech() {
		if(this.goodat_tech!=null && !this.goodat_tech .equals("null") && !this.goodat_tech .trim().equals("")){
			return this.goodat_tech; 
		}
		return "";
	}

	/**
	 * equals uses this normalized value for the other object.
	 */
	public String getId() {
		if(this.id!=null && !this.id .equals("null") && !this.id .trim().equals("")){
			return this.id; 
		}
		return "";
	}
	
	public String getIs_deleted() {
		if(this.is_deleted!=null && !this.is_deleted .equals("null") && !this.is_deleted .trim().equals("")){
			return this.is_deleted; 
		}
		return "";
	}
	
	
	/**
	 * Returned as stored, possibly null, unlike the normalized getters; the price, online pay,
	 * views and welfare getters behave the same way.
	 */
	public String getIs_recommend() {
		return is_recommend;
	}
	
	
	public String getLogo() {
		if(this.logo!=null && !this.logo .equals("null") && !this.logo .trim().equals("")){
			return this.logo; 
		}
		return "";
	}
	
	
	public String getMax_deploy_display_price() {
		return max_deploy_display_price;
	}


	public String getMin_deploy_display_price() {
		return min_deploy_display_price;
	}


	public String getOnline_pay() {
		return online_pay;
	}


	public String getOrder_nums() {
		if(this.order_nums!=null && !this.order_nums .equals("null") && !this.order_nums .trim().equals("")){
			return this.order_nums; 
		}
		return "0";
	}
	
	public String getPrice_range() {
		if(this.price_range!=null && !this.price_range .equals("null") && !this.price_range .trim().equals("")){
			return this.price_range; 
		}
		return "";
	}
	

	public String getQq() {
		if(this.qq!=null && !this.qq .equals("null") && !this.qq .trim().equals("")){
			return this.qq; 
		}
		return "";
	}
	
	public String getRoleid() {
		if(this.roleid!=null && !this.roleid .equals("null") && !this.roleid .trim().equals("")){
			return this.roleid; 
		}
		return "";
	}
	
	public String getStatus() {
		if(this.status!=null && !this.status .equals("null") && !this.status .trim().equals("")){
			return this.status; 
		}
		return "";
	}
	
	public long getTimeTag() {
		return timeTag;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public String getUid() {
		if(this.uid!=null && !this.uid .equals("null") && !this.uid .trim().equals("")){
			return this.uid; 
		}
		return "";
	}
	
	
	public String getUsername() {
		if(this.username!=null && !this.username .equals("null") && !this.username .trim().equals("")){
			return this.username; 
		}
		return "";
	}
	
	
	public String getViews() {
		return views;
	}
	
	public String getWeixin() {
		if(this.weixin!=null && !this.weixin .equals("null") && !this.weixin .trim().equals("")){
			return this.weixin; 
		}
		return "";
	}
	
	public void setData(ArrayList<ConstructionData> data) {
		this.data = data;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}
	
	
	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	/**
	 * Stored raw: after setQq("null") the field keeps "null", yet getQq returns "".
	 */
	public void setQq(String qq) {
		this.qq = qq;
	}
	
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	
	
	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}


	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setViews(String views) {
		this.views = views;
	}
	
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
}
