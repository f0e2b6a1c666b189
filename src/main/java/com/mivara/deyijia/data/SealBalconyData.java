/*
 * Holds one listing entry with contact, location, rating, refund-window and image fields, plus
 * data and total_nums for a page of entries. Counts such as views and phone clicks are strings,
 * while has_refund, branch_num and com_imgs_num are ints.
 */
package com.mivara.deyijia.data;

import java.util.List;

public class SealBalconyData {
    public String id;
    public String name;
    public String roleid;
    public String weixin_name;
    public String mobile;
    public String logo;
    public String district_names;
    public String is_golden;
    public String views;
    public String group_id;
    public String star_avg;
    public String type;

    public String star_avg_update_time;
    public String phone_click_nums;
    public String intro;
    public String sort_id;
    public String is_deleted;
    public String create_time;
    public String update_time;


    public String total_nums;

    public String address;

    public List<SealBalconyData> data;

    public int has_refund;
    public String refund_percent;
    public String refund_begin_time;
    public String refund_expire_time;



    public int branch_num;
    public int com_imgs_num;
    public List<String> com_imgs;
    public String district;
}
