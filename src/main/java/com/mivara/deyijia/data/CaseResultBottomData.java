/*
 * One item of a multi-type list for the BaseRecyclerViewAdapterHelper library, where getItemType
 * returns the type given to the constructor and the adapter uses it to choose the item's view
 * type. Several fields use Gson's SerializedName with alternates, so each such field takes its
 * value from whichever of several JSON names a response uses.
 */
package com.mivara.deyijia.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CaseResultBottomData implements MultiItemEntity {
	public int mType;
	public boolean isShowRecommend;
	public String id;
	public String roleid;
	public String area_size;
	/**
	 * Filled from "mLogo", "compete_company_logo" or "logo"; the other annotated fields work the
	 * same way with their own names.
	 */
	@SerializedName(value = "mLogo",alternate = {"compete_company_logo","logo"})
	public String mLogo;
	@SerializedName(value = "mUid",alternate = {"user_uid","uid"})
	public String mUid;
	public String community_name;
	public String title;
	@SerializedName(value = "mCoverImg",alternate = {"cover","cover_img"})
	public String mCoverImg;
	public String create_time;
	public String is_certified;
	public String is_margin;
	@SerializedName(value = "mUsername",alternate = {"username","compete_company_name"})
	public String mUsername;
	public String company_name;
	@SerializedName(value = "mHouseStyleText",alternate = {"style_text","house_style_title"})
	public String mHouseStyleText;
	@SerializedName(value = "mHouseTypeText",alternate = {"house_type_text","house_type_title"})
	public String mHouseTypeText;
	public String is_recommend;
	public String collect;
	public String designer_uid;

	public ArrayList<CaseResultBottomData> data;
	
	public CaseResultBottomData(int type){
		mType = type;
	}
	
	@Override
	public int getItemType() {
		return mType;
	}
}
