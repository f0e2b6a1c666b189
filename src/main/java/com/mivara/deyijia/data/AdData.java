/*
 * Serializable launch-image record holding its validity window, image address and links, which can
 * also carry a list of such records in data with total_nums as their count. Every field except
 * countdown has a getter only.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AdData implements Serializable {
    private static final long serialVersionUID = -2732507018114745435L;
    private String id; // 启动图ID
    private String title; // 标题
    private String url_address; // 链接地址
    private String start_time; // 有效开始时间
    private String end_time; // 有效结束时间
    private String version; // 当前生效版本
    private String play_imgs; // 启动图地址
    private String jump_url; // 跳转链接地址
    private String is_deleted; // 是否删除
    private String create_time; // 创建时间
    private String update_time; // 更新时间
    private String target_apps; // 目标应用

    private String status; // 状态
    /**
     * The only field with a setter; it is 0 until setCountdown is called.
     */
    private int countdown;

    private ArrayList<AdData> data;
    private int total_nums; // 总条数

    public int getCountdown() {
        return countdown;
    }

    public String getCreate_time() {
        return create_time;
    }

    public ArrayList<AdData> getData() {
        return data;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getId() {
        return id;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getPlay_imgs() {
        return play_imgs;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal_nums() {
        return total_nums;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUrl_address() {
        return url_address;
    }

    public String getVersion() {
        return version;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
