/*
 * Builds the parameters for one payment: the request URL and the name of the id parameter, the
 * callback URL and the key to read from its reply, the order type, and a switch string naming the
 * pay channel. Each static factory fills one payment kind: single item, activity or on-site, group
 * deal, cart, project and golden card. Callers read the values back through getters. id comes from
 * the DataBase parent via setId; the project factory uses transId instead.
 */
package com.mivara.deyijia.data.out;

import java.io.Serializable;

/**
 * 支付传输参数
 */
public class DataPay extends DataBase implements Serializable{

	/**
	 * Key names for passing the object and its order type.
	 */
	public static final String PAY_DATA = "pay_data";
	
	public static final String PAY_ORDER_TYPE = "pay_order_type";//传输类型(是来自普通订单还是来自活动订单还是金卡)
	
	/**
	 * These two values are used as payIdKey, the name of the request parameter that carries the
	 * identifier: order_uniqid for mall orders and trans_id for projects.
	 */
	public static final String PAY_ID_KEY_ORDER_UNIQID = "order_uniqid";//交易单号
	public static final String PAY_ID_KEY_TRANS_ID = "trans_id";//交易单号
	public static final String PAY_STATUS = "status";//金卡支付状态
	
	/**
	 * Order type codes kept as strings; crowd buy uses "99", outside the 0 to 6 run.
	 */
	public static final String ORDER_TYPE_PROJECT = "0";//项目类型
	public static final String ORDER_TYPE_SHOPPING_CART = "1";//购物车支付
	public static final String ORDER_TYPE_ACTIVE = "2";//活动订单
	public static final String ORDER_TYPE_SINGLE_GOOD = "3";//立即购买(单品购买)
	public static final String ORDER_TYPE_SCENE_BUY = "4";//现场购
	public static final String ORDER_TYPE_CROWD_BUY = "99";//拼团
	public static final String ORDER_TYPE_PROCEEDS = "5";//补差价

	public static final String ORDER_TYPE_CARDCREATE = "6";//金卡
	
	/**
	 * Switch strings paired with the order types above; each factory sets both together.
	 */
	public static final String SWITCH_TYPE_PROJECT = "decoration";//项目类型
	public static final String SWITCH_TYPE_SHOPPING_CART = "mallcarts";//购物车支付
	public static final String SWITCH_TYPE_ACTIVE = "mallactivity";//活动订单
	public static final String SWITCH_TYPE_SIGLE = "mallgoods";//立即购买(单品购买)
	public static final String SWITCH_TYPE_SUPPLIER = "mallsupplier";//立即购买(现场购)
	public static final String SWITCH_TYPE_SUPPLIER_GATHERING = "mallsuppliergathering";//补差价

	public static final String SWITCH_GOLDEN_CARD_TYPE = "fytcard";//金卡
	public static final String SWITCH_TYPE_RECHARGE = "deyigold";//充值
	/**
	 * Same value as SWITCH_TYPE_RECHARGE, so a comparison with either constant matches both.
	 */
	public static final String SWITCH_TYPE_DEYIKING = "deyigold";//抵钻


	public static final String SWITCH_TYPE_CROWD = "malldeal";//拼团
	
	/**
	 * Callback reply keys: app_status for the single, activity or on-site, group-deal and cart
	 * factories, and paid_status for projects; the golden card uses PAY_STATUS.
	 */
	public static final String PAY_CALLBACK_APP_STATUS = "app_status";//支付回调状态
	public static final String PAY_CALLBACK_PAID_STATUS = "paid_status";//支付回调状态
	
    //点击支付时
    private String payUrl;//支付请求地址
    /**
     * Name of the request parameter for the id, not the id itself.
     */
    private String payIdKey;//支付请求
    /**
     * Set only by newCardCreatePay, to "card_uniqid"; null for the other kinds.
     */
    private String payCardIdKey;//金卡id
    private String payCallBackKey;//支付回调成功 key
    private String payCallBackUrl;//支付回调是否成功的请求地址
    
	/**
	 * Amount is kept as the text passed in, with no parsing or format check.
	 */
	private String fee;//支付不同的参数

	private String order_uniqid;
	private String transId;
	private String orderType;
	private String switchPayType;

	/**
	 * Set only by newActiveOrScenePay; null otherwise.
	 */
	private String groupon_id;//抵钻时 (群id)
	
	
	
	/**
	 * Single-item purchase: the uniqid is sent under order_uniqid, success is read from
	 * app_status, and it uses order type "3" with switch mallgoods.
	 */
	public static DataPay newSinglePay(String id,String uniqid,String fee){
		DataPay dataPay = new DataPay();
		dataPay.setId(id);
		dataPay.setOrder_uniqid(uniqid);
		dataPay.setFee(fee);
		
        dataPay.setPayUrl("https://api.example/apiv1/pay/order-pay");//支付请求地址
        dataPay.setPayIdKey(PAY_ID_KEY_ORDER_UNIQID);
        dataPay.setPayCallBackKey(PAY_CALLBACK_APP_STATUS);
        dataPay.setPayCallBackUrl("https://api.example/apiv1/mall-orders/paid-status");
        
        dataPay.setOrderType(DataPay.ORDER_TYPE_SINGLE_GOOD);
        dataPay.setSwitchPayType(DataPay.SWITCH_TYPE_SIGLE);
		return dataPay;
	}

    /**
     * 活动支付、现场购支付
     * @param uniqid uniq_id
     * @param fee 付款额
     * @param id 商家id
     * @param grouponId 群id
     * @param orderType 订单类型
     * @return
     */
	public static DataPay newActiveOrScenePay(String uniqid,String fee,String id,String grouponId,String orderType){
		// grouponId and the seller id are stored as given; the payment and status URLs match
		// newSinglePay.
		DataPay dataPay = new DataPay();
		dataPay.setOrder_uniqid(uniqid);
		dataPay.setFee(fee);
        dataPay.setId(id);

        dataPay.setGroupon_id(grouponId);

        dataPay.setPayUrl("https://api.example/apiv1/pay/order-pay");//支付请求地址
        dataPay.setPayIdKey(PAY_ID_KEY_ORDER_UNIQID);
        dataPay.setPayCallBackKey(PAY_CALLBACK_APP_STATUS);
        dataPay.setPayCallBackUrl("https://api.example/apiv1/mall-orders/paid-status");

        dataPay.setOrderType(orderType);
        // Picks the switch from orderType: "2" gives mallactivity, "5" gives
        // mallsuppliergathering, and anything else, such as "4", gives mallsupplier. A null
        // orderType throws at equals.
        if(orderType.equals(DataPay.ORDER_TYPE_ACTIVE)){
            dataPay.setSwitchPayType(DataPay.SWITCH_TYPE_ACTIVE);
        }else if(orderType.equals(DataPay.ORDER_TYPE_PROCEEDS)){
			dataPay.setSwitchPayType(DataPay.SWITCH_TYPE_SUPPLIER_GATHERING);
		}else{
            dataPay.setSwitchPayType(DataPay.SWITCH_TYPE_SUPPLIER);
        }

		return dataPay;
	}
	
	/**
	 * Group-deal payment; uses the deal pay and deal status endpoints instead of the mall ones,
	 * with order type "99".
	 */
	public static DataPay newCrowdPay(String id,String uniqid,String fee){
		DataPay dataPay = new DataPay();
		dataPay.setId(id);
		dataPay.setOrder_uniqid(uniqid);
		dataPay.setFee(fee);
        
        dataPay.setPayUrl("https://api.example/apiv1/pay/deal-pay");//支付请求地址
        dataPay.setPayIdKey(PAY_ID_KEY_ORDER_UNIQID);
        dataPay.setPayCallBackKey(PAY_CALLBACK_APP_STATUS);
        dataPay.setPayCallBackUrl("https://api.example/apiv1/mall-deal-orders/paid-status");
        
        dataPay.setOrderType(DataPay.ORDER_TYPE_CROWD_BUY);
        dataPay.setSwitchPayType(DataPay.SWITCH_TYPE_CROWD);
		return dataPay;
	}
	
	/**
	 * Cart payment; apart from type "1" and switch mallcarts, only the pay URL differs from
	 * newSinglePay.
	 */
	public static DataPay newCartPay(String id,String uniqid,String fee){
		DataPay dataPay = new DataPay();
		dataPay.setId(id);
		dataPay.setOrder_uniqid(uniqid);
		dataPay.setFee(fee);
        
        dataPay.setPayUrl("https://api.example/apiv1/pay/mall-pay");//支付请求地址
        dataPay.setPayIdKey(PAY_ID_KEY_ORDER_UNIQID);
        dataPay.setPayCallBackKey(PAY_CALLBACK_APP_STATUS);
        dataPay.setPayCallBackUrl("https://api.example/apiv1/mall-orders/paid-status");
        
        dataPay.setOrderType(DataPay.ORDER_TYPE_SHOPPING_CART);
        dataPay.setSwitchPayType(DataPay.SWITCH_TYPE_SHOPPING_CART);
		return dataPay;
	}
	
	/**
	 * Project payment; leaves id and order_uniqid null and identifies the payment by transId under
	 * the trans_id parameter, with paid_status as the callback key.
	 */
	public static DataPay newProjectPay(String transId,String fee){
		DataPay dataPay = new DataPay();
		dataPay.setTransId(transId);
		dataPay.setFee(fee);
        
        dataPay.setPayUrl("https://api.example/apiv1/pay/topay");//支付请求地址
        dataPay.setPayIdKey(PAY_ID_KEY_TRANS_ID);
        dataPay.setPayCallBackKey(PAY_CALLBACK_PAID_STATUS);
        dataPay.setPayCallBackUrl("https://api.example/apiv1/pay/paid-status");
        
        dataPay.setOrderType(DataPay.ORDER_TYPE_PROJECT);
        dataPay.setSwitchPayType(DataPay.SWITCH_TYPE_PROJECT);
		return dataPay;
	}


    /**
     * 金卡支付
     * @param cardId
     * @param uniqid
     * @param fee
     * @return
     */
	public static DataPay newCardCreatePay(String cardId,String uniqid,String fee){
		// The card id goes into id, the parameter names are card_id and card_uniqid, and the
		// callback reply is read under status.
		DataPay dataPay = new DataPay();
		dataPay.setId(cardId);
		dataPay.setOrder_uniqid(uniqid);
		dataPay.setFee(fee);

		dataPay.setPayUrl("https://api.example/apiv1/pay/fytCardPay");//支付请求地址
		dataPay.setPayIdKey("card_id");
		dataPay.setPayCardIdKey("card_uniqid");
		dataPay.setPayCallBackKey(PAY_STATUS);
		dataPay.setPayCallBackUrl("https://api.example/apiv1/fyt-golden-card/changePaidStatus");

		dataPay.setOrderType(DataPay.ORDER_TYPE_CARDCREATE);
		dataPay.setSwitchPayType(DataPay.SWITCH_GOLDEN_CARD_TYPE);
		return dataPay;
	}
	
	/**
	 * Plain getters; any field a factory did not set returns null.
	 */
	public String getFee() {
		return fee;
	}
	public String getGroupon_id() {
		return groupon_id;
	}
	public String getOrderType() {
		return orderType;
	}
	public String getOrder_uniqid() {
		return order_uniqid;
	}
	public String getPayCallBackKey() {
		return payCallBackKey;
	}
	public String getPayCallBackUrl() {
		return payCallBackUrl;
	}
	public String getPayCardIdKey() {
		return payCardIdKey;
	}
	public String getPayIdKey() {
		return payIdKey;
	}
	public String getPayUrl() {
		return payUrl;
	}
	public String getSwitchPayType() {
		return switchPayType;
	}
	public String getTransId() {
		return transId;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public void setGroupon_id(String groupon_id) {
		this.groupon_id = groupon_id;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public void setOrder_uniqid(String order_uniqid) {
		this.order_uniqid = order_uniqid;
	}
	public void setPayCallBackKey(String payCallBackKey) {
		this.payCallBackKey = payCallBackKey;
	}
	public void setPayCallBackUrl(String payCallBackUrl) {
		this.payCallBackUrl = payCallBackUrl;
	}
	public void setPayCardIdKey(String payCardIdKey) {
		this.payCardIdKey = payCardIdKey;
	}
	public void setPayIdKey(String payIdKey) {
		this.payIdKey = payIdKey;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
	public void setSwitchPayType(String switchPayType) {
		this.switchPayType = switchPayType;
	}
	public void setTransId(String transId) {
		this.transId = transId;
	}
	
}
