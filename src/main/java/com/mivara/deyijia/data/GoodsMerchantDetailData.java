/*
 * Holds one merchant's detail record as a serializable bean. It has plain string fields for the
 * merchant and its supplier, lists of nested records for categories, coupons and promotion items,
 * and a list of further records of this same type under data. Callers read values through getters
 * and fill only some fields through setters; no value is derived or checked here. Identity rests
 * on id alone, so equals and hashCode let two instances with the same id stand for one merchant in
 * lists and hash-based collections.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商家详情 数据实体类
 *
 */
public class GoodsMerchantDetailData implements Serializable {

	/** 	我要团购 - 商家 - 商家id */
	public static final String GOODS_MERCHANT_ID = "goodsMerchant_id";
	/*我要团购 - 商家 - 数据*/
	public static final String GOODS_MERCHANT_DATA = "goodsMerchant_data";
	/*我要团购 - 商家 - 整个商家信息是否隐藏 */
	public static final String GOODS_MERCHANT_HIDE_BUY = "goodsMerchant_hide_buy";

	/**
	 * Fixed serialization version: if it changes, streams written with the old value fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -8581263944570053817L;
	private String address;
	private String area_code;
	private String cate_id;
	private String id;
	private String info;
	private String info_hide;
	private String logo;
	private String phone;
	private String realname;
	private String roleid;
	private String status;
	/**
	 * A primitive int, so it reads 0 when never set, while the String and list fields stay null.
	 */
	private int total_nums;
	private String uid;
	private String bank_card;
	private String bank_name;
	private String bank_subbranch;
	private String account_balance;
	private String cate_title;
	private String supplier_phone;
	private String discount_info;
	private String supplier_id;
	private String supplier_channel;
	private String supplier_name;
	private ArrayList<BuyTitlesData> good_cates;
	private ArrayList<FocusData> goods_supplier_groupon;
	private ArrayList<CouponData> coupons;
	private DiscountGoods discount;
	/**
	 * Records of this same type, so one instance can carry a list of merchants; list operations
	 * such as contains or indexOf match entries by the id-only equals below.
	 */
	private ArrayList<GoodsMerchantDetailData> data;
	private String channel_name;
	private String status_name;
	private String supplier_logo;
	private String supplier_images;
	private String supplier_address;
	private String supplier_url;
	private ArrayList<FocusData> supplier_discount;
	private ArrayList<FocusData> supplier_benefit;
	private ArrayList<FocusData> supplier_groupon;

	public String getAddress() {
		return address;
	}
	public String getArea_code() {
		return area_code;
	}
	/**
	 * Returns cate_title under a different name; no setter for cate_title exists here, so its
	 * value can only come in by some means other than this class's setters.
	 */
	public String getCateids_title() {
		return cate_title;
	}
	public ArrayList<CouponData> getCoupons() {
		return coupons;
	}
	public ArrayList<GoodsMerchantDetailData> getData() {
		return data;
	}
	public DiscountGoods getDiscount() {
		return discount;
	}
	public ArrayList<BuyTitlesData> getGood_cates() {
		return good_cates;
	}
	public ArrayList<FocusData> getGoods_supplier_groupon() {
		return goods_supplier_groupon;
	}
	public String getId() {
		return id;
	}
	public String getInfo() {
		return info;
	}
	public String getInfo_hide() {
		return info_hide;
	}
	public String getLogo() {
		return logo;
	}
	public String getPhone() {
		return phone;
	}
	public String getRealname() {
		return realname;
	}
	public String getRoleid() {
		return roleid;
	}

	public String getStatus() {
		return status;
	}
	public String getSupplier_address() {
		return supplier_address;
	}

	public ArrayList<FocusData> getSupplier_benefit() {
		return supplier_benefit;
	}
	public ArrayList<FocusData> getSupplier_discount() {
		return supplier_discount;
	}
	public String getSupplier_id() {
		return supplier_id;
	}

	public String getSupplier_images() {
		return supplier_images;
	}
	public String getSupplier_logo() {
		return supplier_logo;
	}
	public String getSupplier_name() {
		return supplier_name;
	}
	public String getSupplier_phone() {
		return supplier_phone;
	}
	public String getSupplier_url() {
		return supplier_url;
	}


	public int getTotal_nums() {
		return total_nums;
	}
	public String getUid() {
		return uid;
	}
	/**
	 * Equality uses only id, and the other fields are ignored. Objects of another type or null
	 * are never equal; two null ids count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		// A reference to the same object is equal at once, before any id is read.
		if (this == o) return true;
		// instanceof is false for null, which covers the null argument, and it is true for
		// subclasses as well.
		if (!(o instanceof GoodsMerchantDetailData)) return false;
		String otherId = ((GoodsMerchantDetailData)o).getId();
		// Uses String.equals, so ids compare by exact content and case; for example "12" and "012"
		// differ.
		return this.id == null ? otherId == null : this.id.equals(otherId);
	}
	@Override
	public int hashCode() {
		// Kept consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}
	public void setData(ArrayList<GoodsMerchantDetailData> data) {
		this.data = data;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
