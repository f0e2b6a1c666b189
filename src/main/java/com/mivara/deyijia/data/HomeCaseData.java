/*
 * Describes one home-page case item for a multi-type list. getItemType returns the mType set at
 * construction, and the other public fields carry the case's text, images and tag lists. Several
 * fields accept more than one JSON key through Gson SerializedName alternates, so one class can be
 * filled from feeds that name the same value differently.
 */
package com.mivara.deyijia.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeCaseData implements MultiItemEntity {

    public ArrayList<CaseTopData> area;
    /**
     * 面积
     */
    public String area_size;
    public String collect;
    public String community_name;
    public String company_name;
    public String create_time;
    public ArrayList<HomeCaseData> data;
    public String designer_uid;
    public ArrayList<CaseTopData> fee;
    public ArrayList<CaseTopData> house;
    public String id;
    public String is_certified;
    public String is_margin;
    public String is_recommend;
    /**
     * 封面图
     */
    @SerializedName(
            value = "mCoverImg",
            alternate = {"cover", "cover_img"}
    )
    public String mCoverImg;

    /**
     * Gson reads whichever listed key appears. If the JSON holds more than one, the value read
     * last wins, so {"style_text":"A","house_style_title":"B"} leaves B.
     */
    @SerializedName(
            value = "mHouseStyleText",
            alternate = {"style_text", "house_style_title"}
    )
    public String mHouseStyleText;

    @SerializedName(
            value = "mHouseTypeText",
            alternate = {"house_type_text", "house_type_title"}
    )
    public String mHouseTypeText;

    @SerializedName(
            value = "mLogo",
            alternate = {"compete_company_logo", "logo"}
    )
    public String mLogo;
    @SerializedName(
            value = "mUid",
            alternate = {"user_uid", "uid"}
    )
    public String mUid;

    @SerializedName(
            value = "mUsername",
            alternate = {"username", "compete_company_name"}
    )
    public String mUsername;

    public String roleid;

    /**
     * 列表条目类型
     */
    public int mType;

    public HomeCaseData(int type) {
        mType = type;
    }

    @Override
    public int getItemType() {
        return mType;
    }


    /**
     * 风格
     */
    public ArrayList<CaseTopData> style;
    public String title;
    public ArrayList<CaseTopData> type;


}
