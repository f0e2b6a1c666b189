package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的福利数据
 *
 */
public class MyWelfareData implements Serializable {

	/**
	 * These type values are public static but not final, so any code can reassign them. A
	 * reassignment changes every later comparison against the type field. Each value matches one
	 * of the type strings in the key list below.
	 */
	public static String TYPE_MEASURE = "measure-house";
	public static String TYPE_CHECK = "check-house";
	public static String TYPE_BENEFIT = "benefit";
	public static String TYPE_DECORATION = "decoration-guarantee";
	public static String TYPE_MY= "my-decoration";
	public static String TYPE_LOAN= "loan-intention";
	public static String TYPE_GIFT= "gift-intention";
	
	/**
	 * Java deserialization rejects stored MyWelfareData objects whose serial id differs from this
	 * value.
	 */
	private static final long serialVersionUID = 8039735394300503687L;
	/**
	 * "id": "发布活动ID",
		"type": "type代表着四种活动：
		      免费量房：measure-house，免费验房：check-house
		      业主福利：benefit
		      装修担保：decoration-guarantee
		      我的装修：my-decoration
		      贷款意向：loan-intention
		      装修礼品意向：gift-intention
		      ",
		"title": "活动标题",
		"price": "预存价格",
		"address": "施工地址",
		"meet_time": "见面时间",
		"content": "备注",
		"cover_img": "发布活动封面",
		"contact_phone": "联系电话",
		"end_time": "活动结束时间",
		"start_time": "活动开始时间",
		"valued": "活动名额",
		"create_time": "发布时间",
		"roleid": "角色ID: Q1：设计师，Q2：装饰公司, Q3：材料供应商",
		"is_deleted": "0：活动正常，1：活动删除",
		"uid": "发布活动人uid",
		"username": "发布活动人账号",
		"realname": "发布活动人姓名",
		"activity_time": "活动时间",
		"activity_phone": "活动电话",
		"activity_address": "活动地址",
		"release_id": "发布（用户）活动ID",
		"release_time": "会员发布（报名）参加活动的时间",
		"parent_id": "我的信用父ID",
		"is_released_to_user": "1：已经发放给用户"
	 */
	private String id;
	private String type;
	private String title;
	private String price;
	private String address;
	private String meet_time;
	private String content;
	private String cover_img;
	private String contact_phone;
	private String end_time;
	private String start_time;
	private String valued;
	private String create_time;
	private String roleid;
	private String is_deleted;
	private String uid;
	private String username;
	private String realname;
	private String activity_time;
	private String activity_phone;
	private String activity_address;
	private String release_id;
	private String release_time;
	private String parent_id;
	private String is_released_to_user;
	private String mobile;
	private String desc_content;
	private String info_username;
	private String info_mobile;
	private String releaseNum;
	private String request_id;
	private String addition;
	
	private String max_nums;
	private String activity_progress;
	private String how_to_use;      //返金券说明
	
	private String info_station;       //岗位
	private String info_plantime;      //计划复工时间
	private String info_address;       //工地地址
	private String info_area;          //工地面积
	
	
	private String url_address;        //工地图片的链接地址

	private String rights;  //返金券的使用说明
	private String usable_time; //有效期
	private String orig_price ;// 	原价	N
	
	private long timeTag;
	/**
	 * data nests this same type, so one instance can carry a list of other MyWelfareData entries.
	 * It is null until setData is called or a value is filled in.
	 */
	private ArrayList<MyWelfareData> data;
	
	/**
	 * Two entries are equal only when both id and release_id match. The same id with a different
	 * release_id counts as a separate entry. o must be a non-null MyWelfareData whose id is
	 * non-null, or the cast or the call throws; a null release_id matches only a null release_id.
	 */
	@Override
	public boolean equals(Object o) {
		MyWelfareData data = (MyWelfareData) o;
		return data.getId().equals(getId()) && (data.getRelease_id() == null
				? getRelease_id() == null : data.getRelease_id().equals(getRelease_id()));
	}
	
	public String getActivity_address() {
		return activity_address;
	}

	public String getActivity_phone() {
		return activity_phone;
	}

	public String getActivity_time() {
		return activity_time;
	}

	public String getAddress() {
		return address;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public String getContent() {
		return content;
	}

	public String getCover_img() {
		return cover_img;
	}

	public String getCreate_time() {
		return create_time;
	}

	public ArrayList<MyWelfareData> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	public String getMeet_time() {
		return meet_time;
	}

	public String getMobile() {
		return mobile;
	}

	public String getParent_id() {
		return parent_id;
	}

	public String getPrice() {
		return price;
	}

	public String getRealname() {
		return realname;
	}

	public String getReleaseNum() {
		return releaseNum;
	}

	public String getRelease_id() {
		return release_id;
	}

	public String getRelease_time() {
		return release_time;
	}

	public String getRights() {
		return rights;
	}

	public String getRoleid() {
		return roleid;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public String getTitle() {
		return title;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public String getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getValued() {
		return valued;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setData(ArrayList<MyWelfareData> data) {
		this.data = data;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Although declared after the accessors, this is an ordinary int field. It reads 0 until
	 * setTotal_nums is called or a value is filled in.
	 */
	private int total_nums;
	
}
