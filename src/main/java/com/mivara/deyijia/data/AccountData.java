/*
 * Holds one account transaction record with every value kept as text, or, through data and
 * total_nums, a page of such records. newAccount builds a record from a MyBillData bill by copying
 * a subset of its fields. All accessors are plain field reads and writes.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

public class AccountData implements Serializable {
    /**
     * Fixed serialization version, so serialized instances stay readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -4345315615694931626L;
    private String id; // 账户流水ID
    private String uid; // 用户ID
    private String username; // 用户显示姓名
    private String alias_name; // 昵称
    private String status; // 数据状态
    private String from_trans_id; // 关联转入流水ID
    private String trans_id; // 流水ID
    private String order_id; // 订单ID
    private String progress_id; // 进度ID
    private String progress_name; // 进度名称
    private String roleid; // 账户用户角色
    private String incoming_uid; // 收款方用户ID
    private String incoming_username; // 收款方用户显示姓名
    private String incoming_role; // 收入方账户角色
    private String payout_uid; // 付款方用户id
    private String payout_username; //付款方用户显示的姓名
    private String payout_role; // 付款方用户角色
    private String balance_before; // 申请前余额
    private String charge_amount; // 收款金额
    private String pay_log; // 支付日志ID
    private String charge_company_amount; // 商家入账金额
    private String balance_after; // 申请后余额
    private String paid_status; // 入账状态
    private String paid_time; // 入账时间
    private String review_status; // 审核状态
    private String review_amount; // 审核金额
    private String review_time; // 审核时间
    private String invoice_type; // 发票类型
    private String invoice_info; // 发票信息
    private String addition_msg; // 附加信息
    private String pay_via; // 支付渠道
    private String bank_id; // 银行ID
    private String fee; // 费率
    private String is_binding; // 是否绑定
    private String is_refunded; // 是否已退款
    private String is_withdrawed; // 是否已提现
    private String is_addition_charge; // 是否有附加

    private String paid_amount; // 支付的金额

    private String is_deleted; // 是否已删除
    private String create_time; // 创建时间
    /**
     * Nested records when this object carries a page of results, with total_nums as the total
     * count.
     */
    private AccountData[] data;
    private int total_nums; // 总条数
    private String withdraw_amount;

    /**
     * Fills only the fields set below; all others stay null and total_nums stays 0.
     */
    public static AccountData newAccount(MyBillData data) {
        AccountData accountData = new AccountData();
        // The bill's role is stored in text form via String.valueOf, and so is its status further
        // down.
        accountData.setRoleid(String.valueOf(data.getCompany_role()));
        accountData.setProgress_id(data.getProgress_id());
        // The order id comes from the bill's unique order id.
        accountData.setOrder_id(data.getOrder_uniqid());
        accountData.setTrans_id(data.getTrans_id());
        // Appends 公司 to the company name; a null name becomes the text null公司 through Java string
        // concatenation.
        accountData.setIncoming_username(data.getCompany_name() + "公司");
        accountData.setInvoice_info(data.getInvoice_info());
        accountData.setCharge_amount(data.getCharge_amount());
        accountData.setCreate_time(data.getCreate_time());
        accountData.setProgress_name(data.getTitle());
        accountData.setPaid_time(data.getReview_time());
        accountData.setPaid_status(String.valueOf(data.getStatus()));
        return accountData;
    }

    /**
     * Getters cover only some fields; the others, such as the balances and review fields, have
     * setters only.
     */
    public String getAddition_msg() {
        return addition_msg;
    }

    public String getCharge_amount() {
        return charge_amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public AccountData[] getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getIncoming_username() {
        return incoming_username;
    }

    public String getInvoice_info() {
        return invoice_info;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPaid_status() {
        return paid_status;
    }

    public String getPaid_time() {
        return paid_time;
    }

    public String getProgress_id() {
        return progress_id;
    }

    public String getProgress_name() {
        return progress_name;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getStatus() {
        return status;
    }

    public int getTotal_nums() {
        return total_nums;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Setters only store the value; none of them checks or converts it.
     */
    public void setAddition_msg(String addition_msg) {
        this.addition_msg = addition_msg;
    }

    public void setBalance_after(String balance_after) {
        this.balance_after = balance_after;
    }

    public void setCharge_amount(String charge_amount) {
        this.charge_amount = charge_amount;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setData(AccountData[] data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIncoming_role(String incoming_role) {
        this.incoming_role = incoming_role;
    }

    public void setIncoming_uid(String incoming_uid) {
        this.incoming_uid = incoming_uid;
    }

    public void setIncoming_username(String incoming_username) {
        this.incoming_username = incoming_username;
    }

    public void setInvoice_info(String invoice_info) {
        this.invoice_info = invoice_info;
    }

    public void setIs_addition_charge(String is_addition_charge) {
        this.is_addition_charge = is_addition_charge;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setIs_refunded(String is_refunded) {
        this.is_refunded = is_refunded;
    }

    public void setIs_withdrawed(String is_withdrawed) {
        this.is_withdrawed = is_withdrawed;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public void setPaid_status(String paid_status) {
        this.paid_status = paid_status;
    }

    public void setPaid_time(String paid_time) {
        this.paid_time = paid_time;
    }

    public void setPay_log(String pay_log) {
        this.pay_log = pay_log;
    }

    public void setPay_via(String pay_via) {
        this.pay_via = pay_via;
    }

    public void setPayout_role(String payout_role) {
        this.payout_role = payout_role;
    }

    public void setPayout_uid(String payout_uid) {
        this.payout_uid = payout_uid;
    }

    public void setPayout_username(String payout_username) {
        this.payout_username = payout_username;
    }

    public void setProgress_id(String progress_id) {
        this.progress_id = progress_id;
    }

    public void setProgress_name(String progress_name) {
        this.progress_name = progress_name;
    }

    public void setReview_amount(String review_amount) {
        this.review_amount = review_amount;
    }

    public void setReview_status(String review_status) {
        this.review_status = review_status;
    }

    public void setReview_time(String review_time) {
        this.review_time = review_time;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal_nums(int total_nums) {
        this.total_nums = total_nums;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
