/*
 * Represents one merchant shop or case entry in a multi-type list. getItemType returns the mType
 * given to the constructor, and data holds a nested list of entries of the same type. Gson
 * SerializedName alternates let several key names from different responses fill the same field,
 * and branch locations are kept as a list of BranchData.
 */
package com.mivara.deyijia.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantShopDatas implements Serializable, MultiItemEntity {
    @SerializedName(
            value = "mHouseTypeText",
            alternate = {"structag_name", "house_type_text"}
    )
    public String mHouseTypeText;
    @SerializedName(
            value = "mStyleText",
            alternate = {"styletag_name", "style_text"}
    )
    public String mStyleText;
    @SerializedName(
            value = "mTitle",
            alternate = {"subject", "title"}
    )
    public String mTitle;
    @SerializedName(
            value = "mCover",
            alternate = {"cover_img", "cover"}
    )
    public String mCover;
    @SerializedName(
            value = "mCreateTime",
            alternate = {"createtime", "create_time"}
    )
    public String mCreateTime;

    public int mImgH;

    /**
     * Three keys can fill mAddress. When more than one is present, Gson keeps the last one read,
     * so {"address":"A","community_name":"C"} yields C.
     */
    @SerializedName(
            value = "mAddress",
            alternate = {"address", "community", "community_name"}
    )
    public String mAddress;

    public long timeTag;
    public String district;
    public String site_count;
    public String id;
    public int mType;
    public String style_title;
    public boolean isCase;
    public ArrayList<MerchantShopDatas> data;
    public String collect_count;
    public String collect;
    public String company_name;
    public String branch_count;
    public String case_count;
    public String service_type;
    public String discount;
    public String is_certified;
    public String is_fav;
    public String logo;
    public String is_recommend;
    public String is_margin;
    public String count;
    public int total_nums;
    /**
     * 是否显示“商户推荐”角标
     */
    public boolean isShowRecommend;

    @SerializedName(
            value = "mAreaSize",
            alternate = {"area", "area_size"}
    )
    public String mAreaSize;//面积
    public int mPicNum;

    @SerializedName(
            value = "mBranchData",
            alternate = {"branch_data", "branch"}
    )
    public List<BranchData> mBranchData;

    //商户服务里的参数
    public String intro;
    public String reserve_count;
    public List<String> desc_zdy;
    public String benefits_txt;

    public String price_range;
    public String goodat_tech;
    public String goodat_style;


    /**
     * Must be Serializable because the outer class is Serializable and holds a List of these; a
     * non-serializable element would make Java serialization of the outer object fail with
     * NotSerializableException.
     */
    public static class BranchData implements Serializable {
        public String shop_address;
        public String shop_name;
    }

    /**
     * This is the only constructor, so code that builds an entry sets its list item type here, and
     * getItemType returns it unchanged.
     */
    public MerchantShopDatas(int type) {
        mType = type;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<MerchantShopDatas> getData() {
        return data;
    }

    public void setData(ArrayList<MerchantShopDatas> data) {
        this.data = data;
    }


    @Override
    public int getItemType() {
        return mType;
    }


    public long getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

}
