/*
 * Holds one entry with user names, avatars, star level, text content and image URLs, and through
 * data and total_nums a page of such entries. is_mine is the only int field.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.List;

public class SealBalconyListData implements Serializable{

    public String id;

    public String union_id;

    public String uid;

    public String company_id;

    public String headimgurl;

    public String avatar_url;

    public String nickname;

    public String username;

    public String star_level;

    public String content;

    public String create_time;

    public String total_nums;

    public String company_name;

    public String record_id;

    public int is_mine;

    public List<String> imgs;

    public List<SealBalconyListData> data;

}
