/*
 * Plain data holders for discounted goods, cart and order lines, delivery details and product
 * specs, filled field by field and kept as Serializable so instances can be stored or passed as a
 * whole. DiscountGoods carries the listing fields; Product extends it with order and cart data and
 * adds factory methods that copy from CrowdFundingData or FundDetailData. GoodsSureArr extends
 * Product again, so a confirmed-goods entry has every Product field and can also hold its own
 * nested list. No state is shared between instances apart from the constants, and no call order is
 * required beyond setting fields before reading them.
 */
package com.mivara.deyijia.data;

import android.text.TextUtils;

import com.mivara.deyijia.data.out.DataBase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cloneable lets Product.clone call Object.clone, which makes a shallow copy: the ArrayList fields
 * and nested objects are shared between the original and the copy, so changing one copy's lists
 * changes the other.
 */
public class DiscountGoods implements Serializable, Cloneable {

	/**
	 * An explicit serial version keeps stored or passed instances readable after fields are added,
	 * as long as the value is left unchanged; every nested class here pins its own value the same
	 * way.
	 */
	public static final long serialVersionUID = 2317066321903870177L;
	public static final String DISCOUNTGOODS_DATA = "DiscountGoods_data";
	public static final String DISCOUNTGOODS_CART_COUNT = "DiscountGoods_cart_count";
	public static final String DISCOUNTGOODS_CROWD_CART_COUNT = "DiscountGoods_crowd_cart_count";
	/**
	 * Default for Product.crowd_funding_type; setCrowd_funding_type also falls back to it whenever
	 * it is given an empty or null string.
	 */
	public static final String DISCOUNTGOODS_CROWD_CART_INT = "99";
	public static final String DISCOUNTGOODS_ID = "DiscountGoods_id";
	public static final String DISCOUNTGOODS_IS_SHOW_BOTTOM = "is_show_bottom";

	/**
	 * Counts and prices arrive as a mix of int, float, double and String, so callers must parse
	 * the String ones themselves before doing arithmetic.
	 */
	public int total_nums;
	public String expire_time_format;
	public String title;
	public String subhead;
	public ArrayList<String> goods_desc_images;
	public ArrayList<String> goods_imges;
	public ArrayList<String> parameters_arr;
	public String discount_id;
	public String discount_title;
	public String status_c_show;
	public String benefit_nums;
	public String nums;
	public String views;
	public String area_code;
	public String create_time; // 创建时间
	public String revenue_type;

	public String transportation;// 配送费用

	public float full_amount;
	public String share;
	public ArrayList<SpecArr> spec_arr;
	public String cate_id; // 产品分类
	public String distribution;// 配送门店
	public String parameters;
	public float discount_ratio;// 折扣
	public String discount_type;// 折扣类型

	public String is_default;// 是否是默认商品
	public String goods_type;// 商品类型

	public String good_nums;
	public String goods_name;
	public String goods_img;
	public String selling_price;
	public String max_nums;
	public String cost_price;
	public String goods_desc;
	public String goods_status;
	public String goods_status_title;
	public String is_top;
	public String is_new;
	public String is_hot;
	public String is_deleted;
	public String is_refund;
	public String is_reject;
	public String reject_reason;// 拒绝原因
	public String goods_pattern;
	public int refund_statusv2;
	public double price;
	public String goods_kind = "";
	public String supplier_address;
	public String seckil_cycle;

	/**
	 * A list of the same type, so one instance can carry a whole page of goods while its other
	 * fields stay unset.
	 */
	public ArrayList<DiscountGoods> data;
	public String id;
	public int buy_count;
	public String image;
	public int max_buy;
	public String status;
	public String supplier_name;
	public String supplier_id;
	public String supplier_logo;
	/**
	 * Starts at 0, so an item that has never been added reports zero rather than an unset value.
	 */
	public int goods_num = 0; // 购物车数量

	public String getArea_code() {
		return area_code;
	}

	public String getBenefit_nums() {
		return benefit_nums;
	}

	public int getBuy_count() {
		return buy_count;
	}

	public String getCate_id() {
		return cate_id;
	}

	public String getCost_price() {
		return cost_price;
	}

	public String getCreate_time() {
		return create_time;
	}

	public ArrayList<DiscountGoods> getData() {
		return data;
	}

	public String getDiscount_id() {
		return discount_id;
	}

	public float getDiscount_ratio() {
		return discount_ratio;
	}

	public String getDiscount_title() {
		return discount_title;
	}

	public String getDiscount_type() {
		return discount_type;
	}

	public String getExpire_time_format() {
		return expire_time_format;
	}

	public float getFull_amount() {
		return full_amount;
	}

	/**
	 * full_cut and goods_inventory are declared at the end of the class; Java allows a getter to
	 * use a field declared after it.
	 */
	public float getFull_cut() {
		return full_cut;
	}

	public String getGood_nums() {
		return good_nums;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public ArrayList<String> getGoods_desc_images() {
		return goods_desc_images;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public ArrayList<String> getGoods_imges() {
		return goods_imges;
	}

	public String getGoods_inventory() {
		return goods_inventory;
	}

	public String getGoods_kind() {
		return goods_kind;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public String getGoods_status() {
		return goods_status;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	public String getIs_hot() {
		return is_hot;
	}

	public String getIs_new() {
		return is_new;
	}

	public String getIs_refund() {
		return is_refund;
	}

	public String getIs_reject() {
		return is_reject;
	}

	public String getIs_top() {
		return is_top;
	}

	public int getMax_buy() {
		return max_buy;
	}

	public ArrayList<String> getParameters_arr() {
		return parameters_arr;
	}

	public double getPrice() {
		return price;
	}

	public int getRefund_statusv2() {
		return refund_statusv2;
	}

	public String getReject_reason() {
		return reject_reason;
	}

	public String getRevenue_type() {
		return revenue_type;
	}

	public String getSelling_price() {
		return selling_price;
	}

	public String getShare() {
		return share;
	}

	public ArrayList<SpecArr> getSpec_arr() {
		return spec_arr;
	}

	public String getStatus() {
		return status;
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

	public String getTitle() {
		return title;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public String getViews() {
		return views;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public void setBuy_count(int buy_count) {
		this.buy_count = buy_count;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setData(ArrayList<DiscountGoods> data) {
		this.data = data;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in goods_kind, which
	 * otherwise defaults to the empty string.
	 */
	public void setGoods_kind(String good_kind) {
		this.goods_kind = good_kind;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_num(int good_num) {
		this.goods_num = good_num;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setIs_refund(String is_refund) {
		this.is_refund = is_refund;
	}

	public void setIs_reject(String is_reject) {
		this.is_reject = is_reject;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setRefund_statusv2(int refund_statusv2) {
		this.refund_statusv2 = refund_statusv2;
	}

	public void setReject_reason(String reject_reason) {
		this.reject_reason = reject_reason;
	}

	public void setRevenue_type(String revenue_type) {
		this.revenue_type = revenue_type;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	public void setViews(String views) {
		this.views = views;
	}

	/**
	 * Holds one parcel's carrier, tracking number, order key and sign-off time; the constructor
	 * sets only the tracking number, and the other fields stay null until their setters run.
	 */
	public static class Delivery implements Serializable {
		public static final long serialVersionUID = -8299504730159920740L;

		public Delivery(String delivery_orderid) {
			this.delivery_orderid = delivery_orderid;
		}

		public String order_uniqid;
		public String delivery_company;
		public String delivery_orderid;
		public String receipt_time;

		public String getDelivery_company() {
			return delivery_company;
		}

		public String getDelivery_orderid() {
			return delivery_orderid;
		}

		public String getOrder_uniqid() {
			return order_uniqid;
		}

		public String getReceipt_time() {
			return receipt_time;
		}

		public void setDelivery_company(String delivery_company) {
			this.delivery_company = delivery_company;
		}

		public void setOrder_uniqid(String order_uniqid) {
			this.order_uniqid = order_uniqid;
		}

		public void setReceipt_time(String receipt_time) {
			this.receipt_time = receipt_time;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null)
				return true;
			String id = ((Delivery) o).getDelivery_orderid();
			if (TextUtils.isEmpty(id)) {
				return true;
			}
			return id.equals(this.delivery_orderid);
		}
	}

	/**
	 * Reuses every DiscountGoods field and adds cart, order, discount, crowd-funding and delivery
	 * fields, so a single object can stand for a cart line, an order line or a crowd-funding
	 * reward depending on which fields are filled.
	 */
	public static class Product extends DiscountGoods {
		public static final long serialVersionUID = 8414231106687063158L;
		public String order_uniqid;
		public String order_type = "";
		public String remark;
		public String parameter;
		public GoodsSureArr goods_sure_arr;
		public String discount_after;
		public String discount_name;
		public String discount_price;
		public String unit_price;
		public String total_price;
		public String deal_id;
		public float final_price;
		public String uid;
		public String select_status;
		public int goods_buy_count;

		public String select_nums;

		public String roleid;
		public String goods_id;
		public String spec_id;
		public String cart_id;
		public String cart_uniqid;
		public ArrayList<Product> product;

		public int is_confirmed;

		public CrowdFundingData item_sure_arr;

		public AddressListData consignee_sure_arr;

		/**
		 * Starts at "99" rather than null, so callers reading it before the factory runs see the
		 * default marker instead of null.
		 */
		public String crowd_funding_type = DISCOUNTGOODS_CROWD_CART_INT;// 众筹功能标记

		/**
		 * Starts at -1, which keeps an unset kind apart from any zero or positive value stored
		 * later.
		 */
		public int kind = -1;

		public int stock;

		public String tips;

		public boolean noStore;

		public String discounted_money;// 优惠金额

		public String is_draw;

		public String is_winning;

		public String is_receipt;

		public String delivery_company;// 快递公司
		public String delivery_orderid;// 快递单号
		public String receipt_time;// 签收时间
		public int all_nums;
		public int item_id;

		/**
		 * Returns a shallow copy; nested Product lists, goods_sure_arr and item_sure_arr are the
		 * same objects in the clone.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {

			return super.clone();
		}

		/**
		 * Builds a confirmed-goods entry from a crowd-funding item: id, name, price, image and
		 * status come from the data, while parameter and order_uniqid are set to empty strings and
		 * buy_count is fixed at 1.
		 */
		public static GoodsSureArr newGoodsSureArr(CrowdFundingData data) {
			GoodsSureArr product = new GoodsSureArr();
			product.setId(data.getId());
			product.setGoods_name(data.getDeal_name());
			product.setUnit_price(data.getPrice());
			product.setParameter("");
			product.setOrder_uniqid("");
			product.setBuy_count(1);
			product.setGoods_img(data.getRepaid_image());
			product.setStatus(data.getStatus());
			return product;
		}

		/**
		 * Copies an order or cart record into a Product, taking one of two paths by crowd-funding
		 * type, then copies the refund, delivery, status and order fields that both paths share.
		 * The type must not be null, because equals is called on it directly.
		 */
		public static Product newProduct(FundDetailData data) {
			Product product = new Product();
			product.setParameter(data.getParameter());
			product.setCart_uniqid(data.getCart_uniqid());
			product.setSupplier_name(data.getSupplier_name());
			// Type "2" overwrites this value below with data.getPrice(), so only the other types
			// keep the record's unit price.
			product.setUnit_price(data.getUnit_price());
			// The "2" path fills the deal-based fields and fixes buy_count at 1 with an empty
			// parameter; every other type fills the id, goods_sure_arr and discount fields instead
			// and parses its own buy count.
			if (data.getCrowd_funding_type().equals("2")) {
				product.setDeal_id(data.getDeal_id());
				product.setDiscount_after(data.getPrice());
				product.setUnit_price(data.getPrice());
				product.setParameter("");
				product.setBuy_count(1);
				product.setIs_draw(data.getIs_draw());
				product.setItem_sure_arr(data.getItem_sure_arr());
				// Passing the same type through the setter keeps it as is; only an empty value
				// would be replaced by "99".
				product.setCrowd_funding_type(data.getCrowd_funding_type());
				product.setIs_winning(data.getIs_winning());
				product.setIs_receipt(data.getIs_receipt());

			} else {
				product.setId(data.getId());
				product.setCrowd_funding_type(data.getCrowd_funding_type());

				// Missing receipt or winning flags are stored as "99", so later reads of these two
				// fields do not see null or an empty string on this path.
				if (TextUtils.isEmpty(data.getIs_receipt())) {
					product.setIs_receipt("99");
				} else {
					product.setIs_receipt(data.getIs_receipt());
				}

				if (TextUtils.isEmpty(data.getIs_winning())) {
					product.setIs_winning("99");
				} else {
					product.setIs_winning(data.getIs_winning());
				}

				product.setGoods_sure_arr(data.getGoods_sure_arr());
				product.setDiscount_after(data.getDiscount_after());
				// Concatenating with an empty string means a null discount name is stored as the
				// text "null" rather than as null.
				product.setDiscount_name("" + data.getDiscount_name());
				product.setDiscounted_money(data.getDiscounted_money());
				product.setParameter(data.getParameter());
				// The buy count arrives as a String and is parsed here; text that is not a decimal
				// integer, or is null, throws NumberFormatException and no Product is returned.
				product.setBuy_count(Integer.valueOf(data.getBuy_count()));
			}
			// From here on both paths run, so these fields always come from the source record
			// whatever its type.
			product.setIs_refund(data.getIs_refund());
			product.setIs_reject(data.getIs_reject());
			product.setReject_reason(data.getReject_reason());
			product.setRefund_statusv2(data.getRefund_statusv2());
			product.setDelivery_company(data.getDelivery_company());
			product.setDelivery_orderid(data.getDelivery_orderid());
			product.setReceipt_time(data.getReceipt_time());
			product.setRevenue_type(data.getRevenue_type());

			product.setStatus(data.getStatus());
			product.setOrder_type(data.getOrder_type());
			product.setOrder_uniqid(data.getOrder_uniqid());

			product.setGoods_id(data.getGoods_id());

			product.setIs_confirmed(data.getIs_confirmed());
			return product;
		}

		public String getCart_id() {
			return cart_id;
		}

		public AddressListData getConsignee_sure_arr() {
			return consignee_sure_arr;
		}

		public String getCrowd_funding_type() {
			return crowd_funding_type;
		}

		public String getDeal_id() {
			return deal_id;
		}

		public String getDelivery_company() {
			return delivery_company;
		}

		public String getDelivery_orderid() {
			return delivery_orderid;
		}

		public String getDiscount_after() {
			return discount_after;
		}

		public String getDiscount_name() {
			return discount_name;
		}

		public String getDiscount_price() {
			return discount_price;
		}

		public String getDiscounted_money() {
			return discounted_money;
		}

		public int getGoods_buy_count() {
			return goods_buy_count;
		}

		public String getGoods_id() {
			return goods_id;
		}

		public GoodsSureArr getGoods_sure_arr() {
			return goods_sure_arr;
		}

		public int getIs_confirmed() {
			return is_confirmed;
		}

		public String getIs_draw() {
			return is_draw;
		}

		public String getIs_receipt() {
			return is_receipt;
		}

		public String getIs_winning() {
			return is_winning;
		}

		public CrowdFundingData getItem_sure_arr() {
			return item_sure_arr;
		}

		public String getOrder_type() {
			return order_type;
		}

		public String getOrder_uniqid() {
			return order_uniqid;
		}

		public String getParameter() {
			return parameter;
		}

		/**
		 * Behaves the same as the inherited getter; both read the single price field declared in
		 * DiscountGoods.
		 */
		@Override
		public double getPrice() {
			return price;
		}

		public ArrayList<Product> getProduct() {
			return product;
		}

		public String getReceipt_time() {
			return receipt_time;
		}

		public String getRemark() {
			return remark;
		}

		public String getRoleid() {
			return roleid;
		}

		public String getSelect_nums() {
			return select_nums;
		}

		public String getSelect_status() {
			return select_status;
		}

		public String getSpec_id() {
			return spec_id;
		}

		@Override
		public String getStatus() {
			return status;
		}

		public int getStock() {
			return stock;
		}

		public String getTips() {
			return tips;
		}

		public String getTotal_price() {
			return total_price;
		}

		public String getUid() {
			return uid;
		}

		public String getUnit_price() {
			return unit_price;
		}

		/**
		 * Two Products match by id when either one has an id, using TextUtils.equals, which treats
		 * two nulls as equal and a null against a value as unequal: ids "5" and "5" match, "5" and
		 * null do not. The argument is cast straight to Product, so it must be a Product or a
		 * subclass.
		 */
		@Override
		public boolean equals(Object o) {
			Product other = (Product) o;
			// With no ids on either side, the nested product lists decide: two null lists match,
			// and exactly one null list does not match.
			if (this.id == null && other.getId() == null) {
				if (this.product == null || other.getProduct() == null) {
					return this.product == other.getProduct();
				}
				// Checking containment both ways ignores order and how often an element repeats,
				// so [A, A, B] and [B, A] count as equal. Each element check calls this same
				// equals on the nested Products.
				return other.getProduct().containsAll(this.product) && this.product.containsAll(other.getProduct());
			} else {
				return TextUtils.equals(this.id, other.getId());
			}
		}

		public boolean isNoStore() {
			return noStore;
		}

		public void setCart_id(String cart_id) {
			this.cart_id = cart_id;
		}

		public void setCart_uniqid(String cart_uniqid) {

			this.cart_uniqid = cart_uniqid;
		}

		public void setConsignee_sure_arr(AddressListData consignee_suer_arr) {
			this.consignee_sure_arr = consignee_suer_arr;
		}

		/**
		 * Empty or null input is replaced by the "99" default, so after this setter the field is
		 * never empty.
		 */
		public void setCrowd_funding_type(String crowd_funding_type) {
			if (TextUtils.isEmpty(crowd_funding_type)) {
				this.crowd_funding_type = DISCOUNTGOODS_CROWD_CART_INT;
			} else {
				this.crowd_funding_type = crowd_funding_type;
			}

		}

		public void setDeal_id(String deal_id) {
			this.deal_id = deal_id;
		}

		public void setDelivery_company(String delivery_company) {
			this.delivery_company = delivery_company;
		}

		public void setDelivery_orderid(String delivery_orderid) {
			this.delivery_orderid = delivery_orderid;
		}

		public void setDiscount_after(String discount_after) {
			this.discount_after = discount_after;
		}

		public void setDiscount_name(String discount_name) {
			this.discount_name = discount_name;
		}

		public void setDiscounted_money(String discounted_money) {
			this.discounted_money = discounted_money;
		}

		public void setGoods_buy_count(int goods_buy_count) {
			this.goods_buy_count = goods_buy_count;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public void setGoods_sure_arr(GoodsSureArr goods_sure_arr) {
			this.goods_sure_arr = goods_sure_arr;
		}

		public void setIs_confirmed(int is_confirmed) {
			this.is_confirmed = is_confirmed;
		}

		public void setIs_draw(String is_draw) {
			this.is_draw = is_draw;
		}

		public void setIs_receipt(String is_receipt) {
			this.is_receipt = is_receipt;
		}

		public void setIs_winning(String is_winning) {
			this.is_winning = is_winning;
		}

		public void setItem_sure_arr(CrowdFundingData item_sure_arr) {
			this.item_sure_arr = item_sure_arr;
		}

		public void setNoStore(boolean noStore) {
			this.noStore = noStore;
		}

		public void setOrder_type(String order_type) {
			this.order_type = order_type;
		}

		public void setOrder_uniqid(String order_uniqid) {
			this.order_uniqid = order_uniqid;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}

		@Override
		public void setPrice(double price) {
			this.price = price;
		}

		public void setProduct(ArrayList<Product> product) {
			this.product = product;
		}

		public void setReceipt_time(String receipt_time) {
			this.receipt_time = receipt_time;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setRoleid(String roleid) {
			this.roleid = roleid;
		}

		@Override
		public void setStatus(String status) {
			this.status = status;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUnit_price(String unit_price) {
			this.unit_price = unit_price;
		}
	}

	/**
	 * A Product that can also hold a list of its own type, so one confirmed-goods entry can group
	 * several others; sort_id is stored but never read by the code here.
	 */
	public static class GoodsSureArr extends Product {

		public ArrayList<DiscountGoods.GoodsSureArr> goods;
		public String sort_id;

		/**
		 * @return the goods
		 */
		public ArrayList<DiscountGoods.GoodsSureArr> getGoods() {
			return goods;
		}

		/**
		 * @param goods
		 *            the goods to set
		 */
		public void setGoods(ArrayList<DiscountGoods.GoodsSureArr> goods) {
			this.goods = goods;
		}
	}

	/**
	 * One purchasable variant of a goods item with its own image, price and model; it also
	 * inherits from DataBase.
	 */
	public static class SpecArr extends DataBase implements Serializable {

		public static final long serialVersionUID = -3291817538730404278L;
		public String image;
		public double price;
		/**
		 * Total stock is stored as a String while stock is an int, so the two are not kept in step
		 * by this class and must be read separately.
		 */
		public String total_nums;// 商品总共的库存
		/**
		 * Starts as an empty string, so reading the model of a spec that never had one set gives
		 * "" rather than null.
		 */
		public String model = ""; // 属性

		public String is_on;

		/**
		 * Defaults to 0, so a spec whose stock was never filled reads as having none.
		 */
		public int stock = 0;// 商品库存

		public String getImage() {
			return image;
		}

		public String getModel() {
			return model;
		}

		public double getPrice() {
			return price;
		}

		public int getStock() {
			return stock;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public void setStock(int stock) {
			this.stock = stock;
		}
	}

	/**
	 * Read through getFull_cut; this class has no setter for it, so it is filled by direct field
	 * access.
	 */
	public float full_cut;

	/**
	 * Read through getGoods_inventory; like full_cut it has no setter and is assigned directly.
	 */
	public String goods_inventory;
}
