/*
 * Holds one row of a collected-picture grid for a multi-type list adapter. A row is either an
 * image, built from an id, a url and a position, or a text row, built from a label and a creation
 * time. getItemType returns the mType passed to whichever constructor was used.
 */
package com.mivara.deyijia.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class MyCollectPictureData implements MultiItemEntity {

    public String id;
    public String image_url;
    public long create_time;
    public int position;
    public int select_position;
    public int mType;
    public boolean isSelect;
    public String text;
    public String owner_uid;
    public String owner_role_id;
    public List<MyCollectPictureData> data;

    public MyCollectPictureData(String id, String image_url,int mType,int position) {
        this.id = id;
        this.image_url = image_url;
        this.mType = mType;
        this.position = position;
    }

    public MyCollectPictureData(String text, long create_time,int mType) {
        this.text = text;
        this.create_time = create_time;
        this.mType = mType;
    }
    @Override
    public int getItemType() {
        return this.mType;
    }
}
