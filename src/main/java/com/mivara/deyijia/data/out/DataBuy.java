/*
 * Carries one purchase's settings with getters and setters and no logic beyond default values:
 * order type, quantity, seller, group and discount terms.
 */
package com.mivara.deyijia.data.out;

import java.io.Serializable;

/**
 * 购买数据
 */
public class DataBuy implements Serializable{
	private static final long serialVersionUID = 7831517146587896577L;
	
	/**
	 * Key name under which purchase data is passed.
	 */
	public static final String DATA_BUY_DATAS = "datas";
	
	/**
	 * Order type codes are the strings "1" to "5", stored in order_type and compared as strings.
	 */
	public static final String ORDER_TYPE_1 = "1";//商品详情
	public static final String ORDER_TYPE_2 = "2";//众筹详情
	public static final String ORDER_TYPE_3 = "3";//活动详情
	public static final String ORDER_TYPE_4 = "4";//现场购
	public static final String ORDER_TYPE_5 = "5";//商品详情 ---- 待退差价，物品检测，毁单，退货，成功
	
	
	private String order_type;//订单类型 : 1 : 商品订单 2 : 活动订单 3 :单品专场 4 : 现场购
	/**
	 * Starts at 1, so an object never given a count buys one item.
	 */
	private int buy_count = 1;//购买数量 (单数量)
	private String supplier_id;//商家 ID
	private String supplier_name;//商家名称
	private String groupon_id;//群 ID
	/**
	 * Starts at "0", meaning no discount; the ratio, threshold and cut amounts below default to
	 * 0.0 until set.
	 */
	private String discount_type = "0";//优惠类型 (0-无优惠；1-折扣优惠；2-满减优惠)
	private String discount_name;//优惠名称
	/**
	 * Amounts are float, so money values such as 0.1 are held only approximately.
	 */
	private float discount_ratio;//折扣比率
	private float full_amount;//满减金额
	private float full_cut;//减免金额
	/**
	 * Returns the count as decimal text, e.g. a count of 3 gives "3"; there is no int getter for
	 * it.
	 */
	public String getBuy_countString() {
		return String.valueOf(buy_count);
	}
	public String getDiscount_name() {
		return discount_name;
	}
	public float getDiscount_ratio() {
		return discount_ratio;
	}
	public String getDiscount_type() {
		return discount_type;
	}
	public float getFull_amount() {
		return full_amount;
	}
	public float getFull_cut() {
		return full_cut;
	}
	public String getGroupon_id() {
		return groupon_id;
	}
	public String getOrder_type() {
		return order_type;
	}
	public String getSupplier_id() {
		return supplier_id;
	}
	public String getSupplier_name() {
		return supplier_name;
	}
	public void setBuy_count(int buy_count) {
		this.buy_count = buy_count;
	}
	public void setDiscount_name(String discount_name) {
		this.discount_name = discount_name;
	}
	public void setDiscount_ratio(float discount_ratio) {
		this.discount_ratio = discount_ratio;
	}
	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}
	public void setFull_amount(float full_amount) {
		this.full_amount = full_amount;
	}
	public void setFull_cut(float full_cut) {
		this.full_cut = full_cut;
	}
	public void setGroupon_id(String groupon_id) {
		this.groupon_id = groupon_id;
	}
	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}
	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}
	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}
}
