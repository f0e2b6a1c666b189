/*
 * Holds one order record decoded from a server reply, with its progress status, prize-claim code,
 * refund fields, fees and times. Through data and total_nums it also holds a page of such records.
 * Every value except status_sure is a string, so callers must parse the fees and percents before
 * doing arithmetic.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.List;

public class ReturnRecordData implements Serializable {

    private static final long serialVersionUID = 5304059012799131150L;
    /**
     * Key strings kept as constants for callers; nothing in this class reads them.
     */
    public static final String RECORD_ID = "record_id";
    public static final String RECORD_POSITION = "position";


    public List<ReturnRecordData> data;
    public int status_sure;
    public String id;                   //订单ID
    public String uid;                  //用户UID
    public String status_memo;          //进度状态文案
    public String bill_images;
    public String goods_memo;
    public String company_id;
    public String company_name;
    public String create_date;
    public String create_time;
    public String status;               //进度状态
    public String card_uniqid;          //领奖码
    public String prize_url;
    public String jiang_url;
    public String jiang_record_id;          //领奖记录id
    public String is_chou;
    public String chou_time;            //抽奖时间
    public String is_refund;
    public String refund_fee;           //成功申请的债权金额
    public String refund_percent;           //成功申请的债权比例
    public String refund_time;          //申请时间
    public String cost_fee;             //订单费用
    public String cost_time;            //费用支付时间
    public String update_time;          //更新时间

    public String total_nums;

    public String union_id;

}
