/*
 * Holds one row of a collected-case list, either a case entry or a year/month grouping row.
 * getItemType hands a multi-type list adapter the mType that the constructor was given.
 */
package com.mivara.deyijia.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class MyCollectCaseData implements MultiItemEntity {

    public String id;
    public String case_id;
    public String uid;
    public String roleid;
    public String title;
    public String month;
    public String year;
    public int mType;
    public String create_time;
    public String fav_create_time;
    public boolean show_month;

    public List<MyCollectCaseData> data;

    public MyCollectCaseData(String year,int mType){
        this.year=year;
        this.mType = mType;
    }

    @Override
    public int getItemType() {
        return this.mType;
    }
}
