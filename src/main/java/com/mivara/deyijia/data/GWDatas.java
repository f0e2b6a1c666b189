/*
 * Serializable holder for group buy and welfare activities with public fields, read mostly through
 * getters; only timeTag has a setter. Values are mostly strings, with num, sold_out,
 * is_released_to_user and total_nums as ints, and an activity can carry GrouponInfoEntity
 * merchants in discount_info and GoodsInfo items in goods_info. A list answer nests GWDatas items
 * inside data.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group buy or welfare activity. The info_* flags ("1" or not) tell which fields the signup
 * form asks for. As the wrapper, data holds a page of activities.
 */
public class GWDatas implements Serializable {
	/**
	 * The two nested classes use the same fixed id and must also be Serializable, because they sit
	 * in fields of this one.
	 */
	private static final long serialVersionUID = 1L;
	/** Intent extra key of an activity id. */
	public static final String GWDatas_id = "GWDatas_id";
	/** Intent extra key of a whole activity. */
	public static final String GWDatas_tag = "GWDatas_tag";
	public String id;
	public String typeid;
	public String type;
	public String title;
	public String cover_img;
	public String cover_img_top;
	/**
	 * cover_img_transverse has no getter, so it can only be read through the public field.
	 */
	public String cover_img_transverse;
	public String desc_content;
	/**
	 * Money and rate values here (discount_rate, price, orig_price) are strings and need parsing
	 * before any arithmetic.
	 */
	public String discount_rate;
	public String end_time;
	public String usable_time;
	public String how_to_use;
	public String activity_address;
	public String activity_phone;
	public String activity_time;
	public String mobile;
	public String price;
	public String orig_price;
	public String rights;
	/**
	 * max_nums is text, while num, sold_out and is_released_to_user are ints that default to 0.
	 */
	public String max_nums;
	public String over;
	public String is_new;
	public String is_official;
	/**
	 * The info_* flags are strings, not booleans, and stay null until assigned.
	 */
	public String info_username;
	public String info_mobile;
	public String info_address;
	public String info_area;
	public String info_plantime;
	public String info_station;
	public String info_station_config;
	public String url_address;
	public int num;
	public int sold_out;
	public int is_released_to_user;
	public int total_nums;
	/**
	 * Declared as List rather than ArrayList, so serializing an activity only works when the list
	 * assigned here is itself Serializable, as ArrayList is.
	 */
	public List<String> benefit_address_arr;
	/**
	 * discount_info and goods_info stay null until assigned, so callers iterating them must check
	 * for null first.
	 */
	public ArrayList<GrouponInfoEntity> discount_info;
	public ArrayList<GoodsInfo> goods_info;
	public ArrayList<GWDatas> data;
	public long timeTag;

	public String getActivity_address() {
		return activity_address;
	}

	public String getActivity_phone() {
		return activity_phone;
	}

	public String getActivity_time() {
		return activity_time;
	}

	public List<String> getBenefit_address_arr() {
		return benefit_address_arr;
	}

	public String getCover_img() {
		return cover_img;
	}

	public String getCover_img_top() {
		return cover_img_top;
	}

	public ArrayList<GWDatas> getData() {
		return data;
	}

	public String getDesc_content() {
		return desc_content;
	}

	public ArrayList<GrouponInfoEntity> getDiscount_info() {
		return discount_info;
	}

	public String getDiscount_rate() {
		return discount_rate;
	}

	public String getEnd_time() {
		return end_time;
	}

	public ArrayList<GoodsInfo> getGoods_info() {
		return goods_info;
	}

	public String getHow_to_use() {
		return how_to_use;
	}

	public String getId() {
		return id;
	}

	public String getInfo_address() {
		return info_address;
	}

	public String getInfo_area() {
		return info_area;
	}

	public String getInfo_mobile() {
		return info_mobile;
	}

	public String getInfo_plantime() {
		return info_plantime;
	}

	public String getInfo_station() {
		return info_station;
	}

	public String getInfo_station_config() {
		return info_station_config;
	}

	public String getInfo_username() {
		return info_username;
	}

	public String getIs_new() {
		return is_new;
	}

	public String getIs_official() {
		return is_official;
	}

	public int getIs_released_to_user() {
		return is_released_to_user;
	}

	public String getMax_nums() {
		return max_nums;
	}

	public String getMobile() {
		return mobile;
	}

	public int getNum() {
		return num;
	}

	public String getOrig_price() {
		return orig_price;
	}

	public String getOver() {
		return over;
	}

	public String getPrice() {
		return price;
	}

	public String getRights() {
		return rights;
	}

	public int getSold_out() {
		return sold_out;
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

	public String getTypeid() {
		return typeid;
	}

	public String getUrl_address() {
		return url_address;
	}

	public String getUsable_time() {
		return usable_time;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	/**
	 * A goods item of a seckill activity.
	 */
	public static class GoodsInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String goods_name;
		public String goods_img;
		public String goods_type;
		public String goods_inventory;
		/**
		 * selling_price and cost_price are text, as are goods_inventory and buy_count, so each
		 * must be parsed before use.
		 */
		public String selling_price;
		public String cost_price;
		public String buy_count;
		/**
		 * is_new and is_hot are text flags, not booleans.
		 */
		public String is_new;
		public String is_hot;

		public String getBuy_count() {
			return buy_count;
		}

		public String getCost_price() {
			return cost_price;
		}

		public String getGoods_img() {
			return goods_img;
		}

		public String getGoods_inventory() {
			return goods_inventory;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getGoods_type() {
			return goods_type;
		}

		public String getId() {
			return id;
		}

		public String getIs_hot() {
			return is_hot;
		}

		public String getIs_new() {
			return is_new;
		}

		public String getSelling_price() {
			return selling_price;
		}
	}

	/**
	 * A merchant taking part in a group buy, with its discount.
	 */
	public static class GrouponInfoEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		public String supplier_id;
		public String supplier_name;
		public String supplier_logo;
		public String supplier_phone;
		public String discount_name;
		/**
		 * discount_ratio, full_amount and full_cut are floats that default to 0, so amounts carry
		 * float precision of about seven significant digits.
		 */
		public float discount_ratio;
		public String discount_type;
		public float full_amount;
		public float full_cut;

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

		public String getSupplier_id() {
			return supplier_id;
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
	}
}
