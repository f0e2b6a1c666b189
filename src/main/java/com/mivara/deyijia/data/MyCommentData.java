/*
 * Holds one comment decoded from a server reply, with a nested data list for a page of comments
 * and a single children comment nested under it.
 */
package com.mivara.deyijia.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class MyCommentData implements MultiItemEntity {

    public String id;
    public String content;
    public String is_certified;
    public String uid;
    public String roleid;
    public String user_name;
    public String user_url;
    public String loc;
    public String total_nums;
    public long create_time;

    public String imgurl;

    public String title;
    public long strtotime;

    public int mType;

    public List<MyCommentData> data;

    public String year;
    public String month;

    /**
     * Always returns 0 and ignores mType, so a multi-type adapter treats every comment as the same
     * row kind.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    public String is_fav;
    public String is_deleted;
    public String is_author;

    public MyCommentData children;

    public String is_deposit_range;

}
