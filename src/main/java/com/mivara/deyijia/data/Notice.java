/*
 * Holds the unread state of one notice category, returned by a check-for-new call. The five
 * category constants index the urls array, so NOTICE_CHAT_VALUE, which is 3, selects the fourth
 * endpoint. belongTo records the category a notice came from. Equality compares only belongTo, so
 * two notices of one category match whatever their counts or titles.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

public class Notice implements Serializable{

    private static final long serialVersionUID = -5410698088550763422L;
    
    /**
     * Indexed by the NOTICE_*_VALUE constants below, so reordering these entries would change
     * which endpoint each category queries.
     */
    public static final String[] urls = new String[] { "https://api.example/apiv1/announce/checknew",
            "https://api.example/apiv1/pay/checknew", "https://api.example/apiv1/mall-orders/checknew",
            "https://api.example/apiv1/chat/checknew", "https://api.example/apiv1/notify/checknew"};

    /**
     * 公告
     */
    public static final int NOTICE_ANNOUCE_VALUE = 0;
    /**
     * 账单
     */
    public static final int NOTICE_BILL_VALUE = 1;
    /**
     * 购物清单
     */
    public static final int NOTICE_BUYLIST_VALUE = 2;
    /**
     * 客服聊天
     */
    public static final int NOTICE_CHAT_VALUE = 3;
    /**
     * 消息中心
     */
    public static final int NOTICE_NOTIFY_VALUE = 4;
    
    private int total_num;

    private String title;

    private String new_time;
    
    /**
     * -1 means no category has been assigned yet, since no category constant uses that value.
     */
    private int belongTo = -1;

    public Notice () {
        
    }

    public int getBelongTo() {
        return belongTo;
    }

    public String getNew_time() {
        return new_time;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setBelongTo(int belongTo) {
        this.belongTo = belongTo;
    }

    public void setNew_time(String new_time) {
        this.new_time = new_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }
    
    public Notice(Notice n){
    	this.total_num = n.total_num;
    	this.title = n.title;
    	this.new_time = n.new_time;
    	this.belongTo = n.belongTo;
    }
    
    @Override
    public boolean equals(Object o) {
        Notice m = (Notice) o;
        return this.belongTo == m.getBelongTo();
    }
}
