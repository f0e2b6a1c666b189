/*
 * Serializable record for one prototype that joins its design and deploy orders, prices and
 * progress, designer, deployer and user reviews with up to three images each, company details and
 * status strings. The same class also serves as a page wrapper through data and total_nums, so an
 * instance may hold a list of itself. Nearly every getter returns its field as stored; only the
 * two order prices substitute "0" when empty.
 */
package com.mivara.deyijia.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PrototypeDetailData implements Serializable {
	/**
	 * Java serialization compares this value when reading stored instances back; changing it makes
	 * earlier ones unreadable.
	 */
	private static final long serialVersionUID = -6793053560978445913L;
	/**
	 * All of these stay as the strings received, including flags, prices, dates and ids, so
	 * callers must parse them; nothing here checks or converts them.
	 */
	private String design_id, //设计单订单id
	deploy_id,//施工订单id
	design_order_id,//设计师订单id
	deploy_order_id,//施工主订单id
	cover_img,//原型封面图url,
	is_hot,//是否热门
	is_published,//是否发布
	create_time,//创建日期
	update_time,//更新日期
	des_order_price,//设计师订单金额
	des_order_progress,//设计订单进度
	des_display_price,//设计展示金额
	dep_order_price,//施工工单金额
	dep_order_progress,//施工订单进度
	dep_display_price,//施工展示金额
	price,// 价格
	before_img,//原型之前的img
	case_id,//案例id
	deployer_content,//施工方点评
	deployer_img_a,//施工方点评实景a
	deployer_img_b,//施工方点评实景b
	deployer_img_c,//施工方点评实景c
	deployer_roleid,//施工师Roleid
	deployer_uid,//施工师Uid
	dep_company_logo,//施工所属公司Logo
	dep_company_name,//施工所属公司Name
	designer_content,//设计师点评
	designer_img_a,//设计师点评实景a
	designer_img_b,//设计师点评实景b
	designer_img_c,//设计师点评实景c
	designer_roleid,//设计师Roleid
	designer_uid,//设计师Uid
	des_company_logo,//设计师所属设计所Logo
	des_company_name,//设计师所属设计所Name
	head_img,//头像
	id,//原型id,
	is_deleted,//是否删除
	status,//状态.
	title,//原型标题
	user_avatar_url,//用户头像，
	user_content,//用户点评
	user_img_a,//用户实景a
	user_img_b,//用户实景b
	user_img_c,//用户实景c
	user_name, //用户名	
	user_roleid,//用户roleid
	signed_order, // 签单状态
	user_uid; //用户uid
	/**
	 * The only int among the detail values; it reads as 0 when never set.
	 */
	private int order_imgs;
	/**
	 * Reads as 0 until set; nothing in this class uses it.
	 */
	private long timeTag;
	/**
	 * Entries are themselves PrototypeDetailData, so one instance can act as a list wrapper whose
	 * detail fields go unused; serializing it writes the whole list.
	 */
	private ArrayList<PrototypeDetailData> data;
	/**
	 * Stored as given, not derived from data.size(), so the two can differ.
	 */
	private int total_nums;// 总数
	
	public String getSigned_order() {
		return signed_order;
	}

	public void setSigned_order(String signed_order) {
		this.signed_order = signed_order;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this instance.
	 */
	public ArrayList<PrototypeDetailData> getData() {
		return data;
	}

	public void setData(ArrayList<PrototypeDetailData> data) {
		this.data = data;
	}

	

	public String getDesign_id() {
		return design_id;
	}

	/**
	 * design_id, deploy_id, design_order_id and deploy_order_id are four separate strings; no
	 * consistency between them is checked.
	 */
	public void setDesign_id(String design_id) {
		this.design_id = design_id;
	}

	public String getDeploy_id() {
		return deploy_id;
	}

	public void setDeploy_id(String deploy_id) {
		this.deploy_id = deploy_id;
	}

	public String getDesign_order_id() {
		return design_order_id;
	}


	public void setDesign_order_id(String design_order_id) {
		this.design_order_id = design_order_id;
	}


	public String getDeploy_order_id() {
		return deploy_order_id;
	}


	public void setDeploy_order_id(String deploy_order_id) {
		this.deploy_order_id = deploy_order_id;
	}


	public String getCover_img() {
		return cover_img;
	}


	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}


	/**
	 * The flag is a string as received; no boolean mapping happens here.
	 */
	public String getIs_hot() {
		return is_hot;
	}


	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}


	public String getIs_published() {
		return is_published;
	}


	public void setIs_published(String is_published) {
		this.is_published = is_published;
	}


	/**
	 * Dates stay as received text, with no parsing or time zone handling here.
	 */
	public String getCreate_time() {
		return create_time;
	}


	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}


	public String getUpdate_time() {
		return update_time;
	}


	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}


	/**
	 * Null or empty falls back to "0", e.g. a null des_order_price reads as "0" while "1200"
	 * passes through; the setter stores the raw value, so the default applies only on read.
	 */
	public String getDes_order_price() {
		return TextUtils.isEmpty(des_order_price) ? "0" : des_order_price;
	}


	public void setDes_order_price(String des_order_price) {
		this.des_order_price = des_order_price;
	}


	public String getDes_order_progress() {
		return des_order_progress;
	}


	public void setDes_order_progress(String des_order_progress) {
		this.des_order_progress = des_order_progress;
	}


	/**
	 * Unlike the order price, an empty display price comes back unchanged, possibly null.
	 */
	public String getDes_display_price() {
		return des_display_price;
	}


	public void setDes_display_price(String des_display_price) {
		this.des_display_price = des_display_price;
	}


	/**
	 * Same fallback as getDes_order_price: null or "" reads as "0".
	 */
	public String getDep_order_price() {
		return TextUtils.isEmpty(dep_order_price) ? "0" : dep_order_price;
	}


	public void setDep_order_price(String dep_order_price) {
		this.dep_order_price = dep_order_price;
	}


	public String getDep_order_progress() {
		return dep_order_progress;
	}


	public void setDep_order_progress(String dep_order_progress) {
		this.dep_order_progress = dep_order_progress;
	}


	/**
	 * No fallback here either; null stays null.
	 */
	public String getDep_display_price() {
		return dep_display_price;
	}


	public void setDep_display_price(String dep_display_price) {
		this.dep_display_price = dep_display_price;
	}


	/**
	 * Returned unchanged, with no "0" default.
	 */
	public String getPrice() {
		return price;
	}


	public void setPrice(String price) {
		this.price = price;
	}


	public int getOrder_imgs() {
		return order_imgs;
	}


	public void setOrder_imgs(int order_imgs) {
		this.order_imgs = order_imgs;
	}


	public String getBefore_img() {
		return before_img;
	}


	public void setBefore_img(String before_img) {
		this.before_img = before_img;
	}


	public String getCase_id() {
		return case_id;
	}


	public void setCase_id(String case_id) {
		this.case_id = case_id;
	}


	public String getDeployer_content() {
		return deployer_content;
	}


	public void setDeployer_content(String deployer_content) {
		this.deployer_content = deployer_content;
	}


	/**
	 * The a, b and c images are fixed slots rather than a list, so a review holds at most three
	 * images and unset slots stay null.
	 */
	public String getDeployer_img_a() {
		return deployer_img_a;
	}


	public void setDeployer_img_a(String deployer_img_a) {
		this.deployer_img_a = deployer_img_a;
	}


	public String getDeployer_img_b() {
		return deployer_img_b;
	}


	public void setDeployer_img_b(String deployer_img_b) {
		this.deployer_img_b = deployer_img_b;
	}


	public String getDeployer_img_c() {
		return deployer_img_c;
	}


	public void setDeployer_img_c(String deployer_img_c) {
		this.deployer_img_c = deployer_img_c;
	}


	public String getDeployer_roleid() {
		return deployer_roleid;
	}


	public void setDeployer_roleid(String deployer_roleid) {
		this.deployer_roleid = deployer_roleid;
	}


	public String getDeployer_uid() {
		return deployer_uid;
	}


	public void setDeployer_uid(String deployer_uid) {
		this.deployer_uid = deployer_uid;
	}


	public String getDep_company_logo() {
		return dep_company_logo;
	}


	public void setDep_company_logo(String dep_company_logo) {
		this.dep_company_logo = dep_company_logo;
	}


	public String getDep_company_name() {
		return dep_company_name;
	}


	public void setDep_company_name(String dep_company_name) {
		this.dep_company_name = dep_company_name;
	}


	public String getDesigner_content() {
		return designer_content;
	}


	public void setDesigner_content(String designer_content) {
		this.designer_content = designer_content;
	}


	/**
	 * Same three-slot layout as the deployer images.
	 */
	public String getDesigner_img_a() {
		return designer_img_a;
	}


	public void setDesigner_img_a(String designer_img_a) {
		this.designer_img_a = designer_img_a;
	}


	public String getDesigner_img_b() {
		return designer_img_b;
	}


	public void setDesigner_img_b(String designer_img_b) {
		this.designer_img_b = designer_img_b;
	}


	public String getDesigner_img_c() {
		return designer_img_c;
	}


	public void setDesigner_img_c(String designer_img_c) {
		this.designer_img_c = designer_img_c;
	}


	public String getDesigner_roleid() {
		return designer_roleid;
	}


	public void setDesigner_roleid(String designer_roleid) {
		this.designer_roleid = designer_roleid;
	}


	public String getDesigner_uid() {
		return designer_uid;
	}


	public void setDesigner_uid(String designer_uid) {
		this.designer_uid = designer_uid;
	}


	public String getDes_company_logo() {
		return des_company_logo;
	}


	public void setDes_company_logo(String des_company_logo) {
		this.des_company_logo = des_company_logo;
	}


	public String getDes_company_name() {
		return des_company_name;
	}


	public void setDes_company_name(String des_company_name) {
		this.des_company_name = des_company_name;
	}


	/**
	 * head_img and user_avatar_url are separate fields with no link between them here; setting one
	 * leaves the other untouched.
	 */
	public String getHead_img() {
		return head_img;
	}


	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}


	/**
	 * Separate from design_id, deploy_id and case_id; each of these is set on its own.
	 */
	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	/**
	 * Deletion state is a string as received; nothing here filters out deleted entries.
	 */
	public String getIs_deleted() {
		return is_deleted;
	}


	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}


	/**
	 * Status passes through unchanged, and no set of allowed values is enforced.
	 */
	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getUser_avatar_url() {
		return user_avatar_url;
	}


	public void setUser_avatar_url(String user_avatar_url) {
		this.user_avatar_url = user_avatar_url;
	}


	public String getUser_content() {
		return user_content;
	}


	public void setUser_content(String user_content) {
		this.user_content = user_content;
	}


	/**
	 * User images follow the same a, b, c slot layout.
	 */
	public String getUser_img_a() {
		return user_img_a;
	}


	public void setUser_img_a(String user_img_a) {
		this.user_img_a = user_img_a;
	}


	public String getUser_img_b() {
		return user_img_b;
	}


	public void setUser_img_b(String user_img_b) {
		this.user_img_b = user_img_b;
	}


	public String getUser_img_c() {
		return user_img_c;
	}


	public void setUser_img_c(String user_img_c) {
		this.user_img_c = user_img_c;
	}


	public String getUser_name() {
		return user_name;
	}


	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}


	public String getUser_roleid() {
		return user_roleid;
	}


	public void setUser_roleid(String user_roleid) {
		this.user_roleid = user_roleid;
	}


	public String getUser_uid() {
		return user_uid;
	}


	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}


	/**
	 * timeTag is a long, unlike the string dates above.
	 */
	public long getTimeTag() {
		return timeTag;
	}

	/**
	 * Stores the value as given, with no check against create_time or update_time.
	 */
	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}


}
