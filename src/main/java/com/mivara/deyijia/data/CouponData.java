/*
 * Holds one coupon's fields as a plain serializable record, and can also carry further CouponData
 * entries in nested lists: a general list, used, unused and expired lists, and another list named
 * coupons. It also has a small nested SupplierArr holder. State is only set and read through
 * getters and setters, and no method here derives one field from another. The one piece of logic
 * is equals, which picks which of coupon_id, bag_id, is_get and is_used to compare by checking
 * which of this object's own ids are empty.
 */
package com.mivara.deyijia.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponData implements Serializable {

    /**
     * These static strings belong to the class rather than to any coupon, so Java serialization
     * skips them and they never travel with a serialized instance.
     */
    public static String DATA = "CouponData_data";
    public static String ROW = "coupon_row";
    public static String COUPON_ID = "CouponData_coupon_id";
    public static String BAG_ID = "CouponData_bag_id";

    private String price_chinese;
    private String price;
    private String notes;
    private String use_notes;
    private String use_time;
    private String create_time;
    private String use_condition;
    private String expire_time;
    private String mark_top_time;
    private String typeid;
    private String union_id;
    private String bag_id;
    private String record_id;
    /**
     * equals compares is_used and is_get as ints, so changing their type or meaning changes which
     * coupons count as equal.
     */
    private int is_used;
    private String get_num;
    private String use_num;
    private String user_uid;
    private String status;
    private int is_get;
    private String coupon_id;
    private String coupon_name;
    private String area_code;
    private String supplier_id;
    private String bag_name;
    private String bag_status;
    private String cash_amount;
    private String expire_date;
    private String mobile;
    private String suppliers;
    private String user_name;
    private String nickname;
    private String supplier_name;
    private int total_nums;
    private int is_expired;
    private String detail_notes;
    private int is_share_active;
    private String real_suppliers_time;
    private int is_shared;
    private String share_pic;
    private String total_num0;
    private String total_num1;
    private String total_num2;
    private String coupon_ids;
    private String top_cover;
    private String coupon_serial;
    private String real_supplier_data;
    /**
     * This field is non-transient, so it is serialized together with the coupon; when it is set,
     * its class must also be serializable or writing the coupon fails. No setter or initializer
     * exists here, so it stays null unless it is filled some other way.
     */
    private GoodsMerchantDetailData supplier_info;

    private List<String> detail_pics;

    /**
     * With these lists the class also works as a container: one instance can be a single coupon,
     * or a group whose lists hold more CouponData objects of the same shape.
     */
    private ArrayList<CouponData> data;
    private ArrayList<CouponData> used_coupons;
    private ArrayList<CouponData> unused_coupons;
    private ArrayList<CouponData> expired_coupons;
    private ArrayList<CouponData> coupons;

    /**
     * These counts have their own setters, and nothing here computes them from used_coupons,
     * unused_coupons or expired_coupons, so they can differ from the real list sizes unless
     * callers keep them in step.
     */
    private int usedSize;
    private int unUserdSize;
    private int expiredSize;

    private String is_top;
    private String top_pic;

    private SupplierArr supplier_arr;



    /**
     * Pairs a count with a list of strings, and the two are set separately, so supplier_nums is
     * not derived from supplier_data's size.
     */
    public static class SupplierArr{
        private int supplier_nums;
        private List<String> supplier_data;

        public List<String> getSupplier_data() {
            return supplier_data;
        }

        public int getSupplier_nums() {
            return supplier_nums;
        }

        public void setSupplier_data(List<String> supplier_data) {
            this.supplier_data = supplier_data;
        }

        public void setSupplier_nums(int supplier_nums) {
            this.supplier_nums = supplier_nums;
        }
    }


    /**
     * A fixed stream version lets serialized coupons still be read after compatible field changes.
     * Changing this number makes earlier serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7213696451922521291L;

    // Which ids are compared depends on which of coupon_id and bag_id is empty
    @Override
    public boolean equals(Object o) {
        CouponData couponData = (CouponData)o;

        // When both of this object's ids are empty, the other must match them exactly, and
        // TextUtils.equals treats null and "" as different: TextUtils.equals(null, "") is false.
        // So a null id never equals an empty one.
        if (TextUtils.isEmpty(coupon_id) && TextUtils.isEmpty(bag_id)) {
            return TextUtils.equals(couponData.getBag_id(), bag_id) && TextUtils.equals(couponData.getCoupon_id(), coupon_id) && couponData.getIs_get() == is_get;
        } else if (TextUtils.isEmpty(coupon_id)) {
            return TextUtils.equals(couponData.getBag_id(), bag_id) && couponData.getIs_get() == is_get;
        } else if (TextUtils.isEmpty(bag_id)) {
            return TextUtils.equals(couponData.getCoupon_id(), coupon_id) && couponData.getIs_get() == is_get && couponData.getIs_used() == is_used;
        } else {
            // With both ids set, the other object must match both ids and is_get.
            return TextUtils.equals(couponData.getBag_id(), bag_id) && TextUtils.equals(couponData.getCoupon_id(), coupon_id) && couponData.getIs_get() == is_get;
        }

    }

    public String getPrice_chinese() {
        return price_chinese;
    }

    public String getPrice() {
        return price;
    }

    public String getNotes() {
        return notes;
    }

    public String getUse_notes() {
        return use_notes;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUse_condition() {
        return use_condition;
    }

    public String getTypeid() {
        return typeid;
    }

    public int getIs_used() {
        return is_used;
    }

    public int getIs_get() {
        return is_get;
    }

    public int getIs_expired() {
        return is_expired;
    }

    public String getArea_code() {
        return area_code;
    }

    public int getTotal_nums() {
        return total_nums;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTotal_num0() {
        return total_num0;
    }

    public String getTotal_num1() {
        return total_num1;
    }

    public String getTotal_num2() {
        return total_num2;
    }

    public String getReal_suppliers_time() {
        return real_suppliers_time;
    }

    /**
     * This returns the stored list itself, so changes the caller makes to it show up in this
     * object.
     */
    public ArrayList<CouponData> getUsed_coupons() {
        return used_coupons;
    }

    public ArrayList<CouponData> getUnused_coupons() {
        return unused_coupons;
    }

    public ArrayList<CouponData> getExpired_coupons() {
        return expired_coupons;
    }

    public String getTop_cover() {
        return top_cover;
    }

    public int getUsedSize() {
        return usedSize;
    }

    public int getUnUserdSize() {
        return unUserdSize;
    }

    public int getExpiredSize() {
        return expiredSize;
    }

    public String getStatus() {
        return status;
    }

    /**
     * equals reads this getter on the other object, so overriding it changes equality too.
     */
    public String getCoupon_id() {
        return coupon_id;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public String getBag_id() {
        return bag_id;
    }

    public String getBag_name() {
        return bag_name;
    }

    public String getCash_amount() {
        return cash_amount;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getSuppliers() {
        return suppliers;
    }

    public List<String> getDetail_pics() {
        return detail_pics;
    }

    public String getCoupon_serial() {
        return coupon_serial;
    }

    public String getReal_supplier_data() {
        return real_supplier_data;
    }

    public String getUnion_id() {
        return union_id;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setUse_notes(String use_notes) {
        this.use_notes = use_notes;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUse_condition(String use_condition) {
        this.use_condition = use_condition;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public void setSuppliers(String suppliers) {
        this.suppliers = suppliers;
    }

    /**
     * This keeps the caller's list by reference and does not update usedSize, so setUsedSize must
     * be called separately to keep the count matching.
     */
    public void setUsed_coupons(ArrayList<CouponData> used_coupons) {
        this.used_coupons = used_coupons;
    }

    public void setUsedSize(int usedSize) {
        this.usedSize = usedSize;
    }

    public void setUnUserdSize(int unUserdSize) {
        this.unUserdSize = unUserdSize;
    }

    public void setExpiredSize(int expiredSize) {
        this.expiredSize = expiredSize;
    }

    public void setDetail_pics(List<String> detail_pics) {
        this.detail_pics = detail_pics;
    }

    public void setCoupon_serial(String coupon_serial) {
        this.coupon_serial = coupon_serial;
    }

    public void setDetail_notes(String detail_notes) {
        this.detail_notes = detail_notes;
    }

    public void setTotal_nums(int total_nums) {
        this.total_nums = total_nums;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    /**
     * This returns the nested list as stored. It is null until setData is called or the field is
     * filled another way.
     */
    public ArrayList<CouponData> getData() {
        return data;
    }

    public String getDetail_notes() {
        return detail_notes;
    }

    public int getIs_share_active() {
        return is_share_active;
    }

    public int getIs_shared() {
        return is_shared;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setPrice_chinese(String price_chinese) {
        this.price_chinese = price_chinese;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setReal_suppliers_time(String real_suppliers_time) {
        this.real_suppliers_time = real_suppliers_time;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public void setTop_cover(String top_cover) {
        this.top_cover = top_cover;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExpired_coupons(ArrayList<CouponData> expired_coupons) {
        this.expired_coupons = expired_coupons;
    }

    public void setUnused_coupons(ArrayList<CouponData> unused_coupons) {
        this.unused_coupons = unused_coupons;
    }

    /**
     * Every branch of equals compares is_get, so changing it alters equality with every other
     * coupon.
     */
    public void setIs_get(int is_get) {
        this.is_get = is_get;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setData(ArrayList<CouponData> data) {
        this.data = data;
    }

    public void setReal_supplier_data(String real_supplier_data) {
        this.real_supplier_data = real_supplier_data;
    }

    /**
     * This returns the nested object as stored. It may be null, since nothing in this class
     * assigns it.
     */
    public GoodsMerchantDetailData getSupplier_info() {
        return supplier_info;
    }

    public SupplierArr getSupplier_arr() {
        return supplier_arr;
    }

    public void setSupplier_arr(SupplierArr supplier_arr) {
        this.supplier_arr = supplier_arr;
    }

    public String getIs_top() {
        return is_top;
    }

    public String getTop_pic() {
        return top_pic;
    }

    /**
     * Like the other list setters, this stores the caller's list by reference and keeps no
     * separate count for it.
     */
    public void setCoupons(ArrayList<CouponData> coupons) {
        this.coupons = coupons;
    }

    public ArrayList<CouponData> getCoupons() {
        return coupons;
    }
}
