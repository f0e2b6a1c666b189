/*
 * Carries one home-page record as a serializable bean, with owner and house fields, int counters
 * and string red-dot flags, and two inner objects summarising a design order and a construction
 * order. Almost every getter returns its field as stored; getArea is the exception and appends the
 * unit 平米 to a non-empty area. The two order classes are non-static inner classes. Each of their
 * instances therefore keeps a hidden reference to its enclosing HomeRecData and can only be
 * created through one. Serializing an order object writes that enclosing record along with it.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

public class HomeRecData implements Serializable {

	/**
	 * Fixed serialization version for this outer class. If it changes, data serialized with the
	 * old value no longer deserializes.
	 */
	private static final long serialVersionUID = 4639187477352308130L;
	private String plan_time;// 开工时间
	private String address;
	private DepOrderList dep_order_list;
	private DesOrderList des_order_list;
	/**
	 * Design order summary. Every field is read-only here apart from design_progress, which also
	 * has a setter.
	 */
	public class DesOrderList implements Serializable {
		private String des_finish;
		private String des_order_id;
		private String design_auto_finish_time;
		private String design_company_name;
		private String design_create_time;
		private String design_display_price;
		private String design_order_id;
		private String design_order_price;
		private String design_progress;
		private String design_progress_id;
		/**
		 * design_progress may be updated after the object is filled, whereas design_progress_id
		 * can only be read.
		 */
		public String getDesign_progress() {
			return design_progress;
		}
		public String getDesign_progress_id() {
			return design_progress_id;
		}
		public void setDesign_progress(String design_progress) {
			this.design_progress = design_progress;
		}
		public String getDes_finish() {
			return des_finish;
		}
		public String getDes_order_id() {
			return des_order_id;
		}
		public String getDesign_auto_finish_time() {
			return design_auto_finish_time;
		}
		public String getDesign_company_name() {
			return design_company_name;
		}
		public String getDesign_display_price() {
			return design_display_price;
		}
		public String getDesign_order_id() {
			return design_order_id;
		}
	}//设计
	/**
	 * Construction order summary, shaped like DesOrderList but using deploy_ names and adding
	 * ref_order_id, which has no accessor here. Only deploy_progress has a setter.
	 */
	public class DepOrderList implements Serializable {
		private String dep_finish;
		private String dep_order_id;
		private String deploy_auto_finish_time;
		private String deploy_company_name;
		private String deploy_create_time;
		private String deploy_display_price;
		private String deploy_order_id;
		private String deploy_order_price;
		private String deploy_progress;
		private String deploy_progress_id;
		private String ref_order_id;
		public String getDeploy_progress() {
			return deploy_progress;
		}
		/**
		 * The only setter in this class, so deploy_progress can change after the object is filled
		 * while deploy_progress_id stays as received.
		 */
		public void setDeploy_progress(String deploy_progress) {
			this.deploy_progress = deploy_progress;
		}
		public String getDep_finish() {
			return dep_finish;
		}
		public String getDep_order_id() {
			return dep_order_id;
		}
		public String getDeploy_auto_finish_time() {
			return deploy_auto_finish_time;
		}
		public String getDeploy_company_name() {
			return deploy_company_name;
		}
		public String getDeploy_display_price() {
			return deploy_display_price;
		}
		public String getDeploy_order_id() {
			return deploy_order_id;
		}
		public String getDeploy_progress_id() {
			return deploy_progress_id;
		}
	}//施工
	private String area;
	private String avatar_url;// 业主头像
	private String budget;// 预算
	private String create_time;
	private String district;
	private String house_type;// 户型
	private String id;
	private String img;
	/**
	 * These int counters have no setters here and stay 0 unless filled by other means.
	 */
	private int invoices_have_news;
	private int chat_total_nums;
	private int diaries_total_nums;
	/**
	 * A String rather than a boolean, so callers must test it with string comparison, such as
	 * "1".equals(...), not with a boolean check.
	 */
	private String chat_have_news;//0-无红点，1-有红点
	private int groupons_total_nums;
	private String longAddress;
	private int notifies_total_nums;
	private String notifies_have_news;//0-无红点，1-有红点
	private String realname;
	private String roleid;// 所属用户类型
	private int streams_total_nums;
	private String style;// 风格
	private String uid;
	private String update_time;
	private String username;
	private String floor;//楼层
	private int invoices_total_nums;

	private String newchatmsg;

	public DepOrderList getDep_order_list() {
		return dep_order_list;
	}

	public DesOrderList getDes_order_list() {
		return des_order_list;
	}

	/**
	 * timeTag is declared further down. It is a long that stays 0 until setTimeTag is called.
	 */
	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	private long timeTag;

	/**
	 * The three address parts start as empty strings rather than null. No setters for them exist
	 * here, so their getters return "" unless something else fills them.
	 */
	private String addr_province = "";
	private String addr_city = "";
	private String addr_district = "";
	public String getAddr_city() {
		return addr_city;
	}

	public String getAddr_district() {
		return addr_district;
	}

	public String getAddr_province() {
		return addr_province;
	}


	public String getAddress() {
		return address;
	}


	/**
	 * area must not be null, because calling area.equals on null throws NullPointerException. For
	 * example, "120" becomes "120平米".
	 */
	public String getArea() {
		if (!area.equals("")) {
			return area + "平米";
		}
		// An empty area is returned unchanged, so the unit is never appended to nothing.
		return area;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getBudget() {
		return budget;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getDistrict() {
		return district;
	}

	public String getHouse_type() {
		return house_type;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getLongAddress() {
		return longAddress;
	}

	public String getPlan_time() {
		return plan_time;
	}

	public String getRealname() {
		return realname;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getStyle() {
		return style;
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


	public void setAddress(String address) {
		this.address = address;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}


	public void setDistrict(String district) {
		this.district = district;
	}

	public void setHouse_type(String house_type) {
		this.house_type = house_type;
	}


	public void setId(String id) {
		this.id = id;
	}



	public void setLongAddress(String longAddress) {
		this.longAddress = longAddress;
	}


	public void setRealname(String realname) {
		this.realname = realname;
	}


	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}


	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Static accessor that returns the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
