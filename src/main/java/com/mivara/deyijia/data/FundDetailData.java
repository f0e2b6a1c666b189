/*
 * Holds one money-flow or order record as plain values, with order, refund, group-buy, delivery,
 * withdrawal and draw fields side by side, and a data list of child records of the same type.
 * Nearly every method is a getter or setter over a single field, so the class adds little
 * behaviour of its own. Identity comes from id alone, through equals and hashCode. getMoney strips
 * minus signs from the stored amount. The class and its nested GrouponSureArrEntity implement
 * Serializable, each with a fixed serialVersionUID.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

public class FundDetailData implements Serializable {

    /**
     * Keeps older serialized streams readable after compatible edits to the class; changing the
     * number makes previously serialized FundDetailData streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6259512520110893218L;

    /**
     * These String values are static, so they belong to the class rather than to a record and are
     * not written out when a record is serialized.
     */
    public static String FUNND_DATA = "data";
    public static String FUNND_IS_BILL = "isBill";
    public static String FUNND_RECEIPT_NUM = "mall_order_unpaid";

    /**
     * These source tags are static like the keys above, so they take no part in equals, hashCode
     * or serialization.
     */
    public static String FROM_ORDER = "order"; //商品
    public static String FROM_GOODS = "goods"; //组合商品
    public static String FROM_PREPAY = "prepay"; //预付款
    public static String FROM_CROWD = "crowd"; //众筹
    public static String FROM_WITHDRAW = "withdraw"; //提现
    public static String FROM_GROUPON = "groupon"; //团购

    /**
     * Stored as an int while flags such as is_deleted and is_refund are Strings, so this one is
     * compared numerically and those by string value.
     */
    private int is_confirmed;
    protected String id; //钱包明细id
    protected String create_time; //创建时间
    protected String order_id;
    protected String query_id;
    protected String area_code; //电话区号

    protected String recipient; //收货人
    /**
     * An int with a getter and setter that defaults to 0 when never set, unlike buy_count, which
     * holds a count as a String.
     */
    protected int total_nums; //数量
    protected String unit_price; //单价
    protected String money; //金额

    protected String status; //订单状态
    protected String app_status;
    protected String supplier_id; //商户id
    protected String supplier_name; //商户名称
    protected String is_deleted; //是否删除
    protected String is_refund; //是否已申请退款
    /**
     * Starts as "99" and keeps it unless setOrder_type or deserialization overwrites it, so a
     * record given no order type reads "99" rather than null. crowd_funding_type below has the
     * same default but no setter.
     */
    protected String order_type = "99";
    private String crowd_funding_type = "99"; //众筹子类型
    protected String consignee_sure; //收货信息
    protected String goods_id; //商品id
    protected String buy_count; //购买数量
    protected String goods_sure; //商品描述
    protected String order_uniqid;
    protected String cart_uniqid; //购物车id
    protected String uid; //用户id
    protected String roleid;
    protected String from_orderid;
    protected String time; //时间
    protected String update_time;
    /**
     * getData returns this list itself, not a copy, so edits by callers change the record; null
     * means no list was set.
     */
    protected ArrayList<FundDetailData> data;

    //商品属性
    protected DiscountGoods.GoodsSureArr goods_sure_arr;
    protected ArrayList<DiscountGoods.Product> orders;//拆单

    //订单大类
    protected String data_name;
    //订单类型
    protected String order_type_title;
    //订单状态
    protected String status_title;

    //提现详情
    protected String operation;
    private String title;
    protected String memo; //备注
    protected String parameter;
    protected String username;//用户名
    private String mobile;//手机
    private String revenue_type;
    private String price;

    //流水状态
    protected String pay_via; //支付方式
    protected String pay_title; //支付方式

    protected String status_sure;

    //退款
    protected String discount_id; //优惠ID
    /**
     * Typed as Object, so any value shape can be stored here; getDiscount_name hands it back
     * uncast, and callers must check its runtime type before use.
     */
    protected Object discount_name; //优惠名称
    protected String discounted_money; //优惠金额
    protected String discount_after; //优惠后金额
    private String cart_price; //购物车实际付款金额
    private String order_price; //订单总额

    //团购
    protected String groupon_id; //团购id
    protected String groupon_price; //团购价格
    protected String groupon_sure; //团购描述
    /**
     * getGroupon_sure_arr returns this object as is, so it is null when absent and callers check
     * before reading its fields.
     */
    private GrouponSureArrEntity groupon_sure_arr; //团购对象

    //物流
    protected String delivery_orderid; //物流编号
    protected String delivery_company; //物流公司名
    protected String receipt_time; //签收时间
    protected String role_type; //角色类型

    private ArrayList<String> order_images; //退款图片
    private String paytitle; //支付方式
    protected String goods_name;
    private String refund_status; //退款状态

    protected String supplier_logo; //商户logo

    //退款详情
    private String refund_price;
    private String refund_time; //退款时间
    private String statustitle; //状态描述
    private String item_id;
    private String lock_time;
    protected String company_name; //物流公司名
    protected String running_number; //物流编号
    private String salesperson; //营业员名称
    private String realname;
    private String name; //联系人名称
    private String is_reconciliation;

    private String refund_id; //退款标号
    private String sn;

    private String expire_time; //过期时间
    private String is_draw; //是否抽奖
    private String draw_number; //抽奖号码
    private String is_winning; //是否中奖
    private ArrayList<DiscountGoods.Delivery> deliveries;
    private String is_reject;
    private String is_lock;
    private String receipt_title;

    private CrowdFundingData item_sure_arr;
    private String is_receipt; //是否领取
    /**
     * A long with a getter and setter, 0 until set; equals and hashCode ignore it, as they ignore
     * every field except id.
     */
    protected long timeTag;
    private String deal_id;
    private String deal_name;

    protected String reject_reason; //拒绝原因

    protected int refund_statusv2;
    protected AddressListData consignee_sure_arr;

    public AddressListData getConsignee_sure_arr() {
        return consignee_sure_arr;
    }

    public void setConsignee_sure_arr(AddressListData consignee_sure_arr) {
        this.consignee_sure_arr = consignee_sure_arr;
    }


    /**
     * Two records are equal when their ids match. A null, another type or a record without an id
     * is not equal to a different object. hashCode follows the id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FundDetailData)) return false;
        // The other record's id is read through getId, so a subclass that overrides getId takes
        // part in the comparison with its own value.
        return id != null && id.equals(((FundDetailData) o).getId());
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, and id-less records all hash to 0. Because setId can change
        // id, changing it while the record is a HashSet element or HashMap key leaves it under the
        // old hash, where lookups no longer find it.
        return id != null ? id.hashCode() : 0;
    }

    public String getIs_reject() {
        return is_reject;
    }

    public CrowdFundingData getItem_sure_arr() {
        return item_sure_arr;
    }

    /**
     * Has its own serialVersionUID so it can be serialized inside a FundDetailData. Of its four
     * fields, only groupon_id has a setter.
     */
    public static class GrouponSureArrEntity implements Serializable {

        private static final long serialVersionUID = -688081036045596845L;

        private String groupon_name;//名称
        private String groupon_id;  //团购ID
        private String groupon_img; //图片
        private String groupon_pattern; //团购模式

        public String getGroupon_id() {
            return groupon_id;
        }

        public String getGroupon_name() {
            return groupon_name;
        }

        public String getGroupon_img() {
            return groupon_img;
        }

        public void setGroupon_id(String groupon_id) {
            this.groupon_id = groupon_id;
        }
    }

    public String getIs_winning() {
        return is_winning;
    }

    public String getDraw_number() {
        return draw_number;
    }

    public String getIs_draw() {
        return is_draw;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public String getSn() {
        return sn;
    }

    public String getCrowd_funding_type() {
        return crowd_funding_type;
    }

    public String getRealname() {
        return realname;
    }

    public String getRunning_number() {
        return running_number;
    }

    public ArrayList<DiscountGoods.Product> getOrders() {
        return orders;
    }

    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPrice() {
        return price;
    }

    public String getPay_via() {
        return pay_via;
    }

    public String getPay_title() {
        return pay_title;
    }

    public String getDeal_id() {
        return deal_id;
    }

    public String getDiscount_after() {
        return discount_after;
    }

    public Object getDiscount_name() {
        return discount_name;
    }

    public String getDiscounted_money() {
        return discounted_money;
    }

    public String getOrder_price() {
        return order_price;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public String getTime() {
        return time;
    }

    public String getRevenue_type() {
        return revenue_type;
    }

    public String getId() {
        return id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getBuy_count() {
        return buy_count;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public String getCart_uniqid() {
        return cart_uniqid;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getTotal_nums() {
        return total_nums;
    }

    /**
     * Returns the amount with every minus sign removed, so "-25.00" becomes "25.00" and "25.00"
     * comes back unchanged; the sign cannot be recovered from the result. money must be non-null,
     * since contains is called on it directly.
     */
    public String getMoney() {
        if (money.contains("-")) {
            return money.replaceAll("-", "");
        }
        return money;
    }

    public int getIs_confirmed() {
        return is_confirmed;
    }

    public void setIs_confirmed(int is_confirmed) {
        this.is_confirmed = is_confirmed;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getOperation() {
        return operation;
    }

    public String getParameter() {
        return parameter;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getOrder_type_title() {
        return order_type_title;
    }

    public String getData_name() {
        return data_name;
    }

    public String getDelivery_company() {
        return delivery_company;
    }

    public String getDelivery_orderid() {
        return delivery_orderid;
    }

    /**
     * Reads trans_id, whose declaration comes after this method; where a field is declared in the
     * class does not affect access to it.
     */
    public String getTrans_id() {
        return trans_id;
    }

    public DiscountGoods.GoodsSureArr getGoods_sure_arr() {
        return goods_sure_arr;
    }

    public GrouponSureArrEntity getGroupon_sure_arr() {
        return groupon_sure_arr;
    }

    public String getOrder_uniqid() {
        return order_uniqid;
    }

    /**
     * Sets only this record's own groupon_id; the groupon_id inside groupon_sure_arr is a separate
     * field and stays as it was.
     */
    public void setGroupon_id(String groupon_id) {
        this.groupon_id = groupon_id;
    }

    protected String trans_id; //订单编号

    public String getSupplier_id() {
        return supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getSupplier_logo() {
        return supplier_logo;
    }

    public String getGroupon_id() {
        return groupon_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public ArrayList<FundDetailData> getData() {
        return data;
    }

    public void setData(ArrayList<FundDetailData> data) {
        this.data = data;
    }


    public void setPrice(String price) {
        this.price = price;
    }

    public String getPaytitle() {
        return paytitle;
    }

    public String getReceipt_time() {
        return receipt_time;
    }

    public String getStatustitle() {
        return statustitle;
    }

    /**
     * Returns the stored list itself, not a copy, or null when no images were set.
     */
    public ArrayList<String> getOrder_images() {
        return order_images;
    }

    public String getRefund_price() {
        return refund_price;
    }

    public String getRefund_time() {
        return refund_time;
    }

    public String getIs_refund() {
        return is_refund;
    }

    public String getTitle() {
        return title;
    }

    public String getIs_receipt() {
        return is_receipt;
    }

    public String getArea_code() {
        return area_code;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getStatus_title() {
        return status_title;
    }

    public int getRefund_statusv2() {
        return refund_statusv2;
    }

    public String getRefund_id() {
        return refund_id;
    }

    public String getStatus_sure() {
        return status_sure;
    }

    public ArrayList<DiscountGoods.Delivery> getDeliveries() {
        return deliveries;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getStatus() {
        return status;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDeliveries(ArrayList<DiscountGoods.Delivery> deliveries) {
        this.deliveries = deliveries;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setIs_refund(String is_refund) {
        this.is_refund = is_refund;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setOrder_uniqid(String order_uniqid) {
        this.order_uniqid = order_uniqid;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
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

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
