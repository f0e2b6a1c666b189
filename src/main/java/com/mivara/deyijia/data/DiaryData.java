/*
 * Holds one diary entry's fields, or a list of further entries in data, and plugs into a
 * multi-item list adapter through MultiItemEntity. Most helper methods read uniform_loc: one
 * returns the text after its first slash, and the others test it for a keyword. equals identifies
 * an entry by its id alone.
 */
package com.mivara.deyijia.data;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class DiaryData implements MultiItemEntity {

    /**
     * getItemType does not read this public field, so setting it does not change the type the
     * adapter sees.
     */
    public int mType;
    private int total_nums;
    private String id;
    private String content;
    private String uniform_loc;
    private String add_time;
    private String image_url;
    private String uid;
    private String role_id;
    private String avatar_url;
    private String is_deleted;
    private String owner_uid;
    private String owner_role_id;
    private long timeTag;

    /**
     * These are nested entries of the same class. total_nums is stored separately and is not taken
     * from this list's size.
     */
    private ArrayList<DiaryData> data;

    @Override
    public boolean equals(Object o) {
        DiaryData diaryData = (DiaryData)o;
        // Entries with the same id are equal whatever their content or time. This object's id must
        // be non-null, because calling equals on a null id throws NullPointerException.
        return id.equals(diaryData.getId());
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getContent() {
        return content;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public String getId() {
        return id;
    }

    public String getUniform_loc() {
        return uniform_loc;
    }

    // Part of uniform_loc after the first "/", or "" if there is none
    public String getUniform_locNum() {
        // For example, "album/42" gives "42", "a/b/c" gives "b/c", and a value with no slash gives
        // "". uniform_loc must be non-null here, because this method has no empty check, unlike
        // the is* methods.
        int index = uniform_loc.indexOf("/");
        String locNum = "";
        if (index >= 0) {
            locNum = uniform_loc.substring(index + 1);
        }
        return locNum;
    }

    public String getUid() {
        return uid;
    }

    public int getTotal_nums() {
        return total_nums;
    }

    public ArrayList<DiaryData> getData() {
        return data;
    }

    public String getImage_url() {
        return image_url;
    }

    public boolean isAlbmun() {
        // This tests for a substring, not a prefix, so "album" anywhere in uniform_loc matches,
        // and one value can make several is* checks true. A null or empty uniform_loc gives false.
        if (!TextUtils.isEmpty(uniform_loc)) {
            return uniform_loc.contains("album");
        }
        return false;
    }

    public boolean isGallery() {
        if (!TextUtils.isEmpty(uniform_loc)) {
            return uniform_loc.contains("gallery");
        } else {
            return false;
        }
    }


    public boolean isStream() {
        if (!TextUtils.isEmpty(uniform_loc)) {
            return uniform_loc.contains("stream");
        } else {
            return false;
        }

    }

    public boolean isCase() {
        if (!TextUtils.isEmpty(uniform_loc)) {
            return uniform_loc.contains("case");
        } else {
            return false;
        }
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTotal_nums(int total_nums) {
        this.total_nums = total_nums;
    }

    public void setData(ArrayList<DiaryData> data) {
        this.data = data;
    }


    /**
     * This always reports type 0, so every entry gets the same item type whatever mType holds.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
