/*
 * Bundles what a screen jump needs: a jump type from the *_TYPE constants plus the ids for that
 * kind of target. The target is a question, a topic or tag, or a bill order. Three static
 * factories build the common shapes, each setting issue_type first and then only the fields that
 * kind uses; the rest stay null. Getters and setters cover every field but ask_answer_id, which is
 * public and read directly.
 */
package com.mivara.deyijia.data.out;

import java.io.Serializable;

/**
 * 跳转时间传输数据
 */
public class DataIssue implements Serializable{
	private static final long serialVersionUID = -3719095583743641056L;
	
	public static final String ISSUE_TYPE = "issue_type";//跳转类型
	public static final String ANSWER_TYPE = "answer_type";//跳转类型：回答问题
	public static final String TOPIC_TYPE = "topic_type";//通用话题的跳转类型
	public static final String TAG_TYPE = "tag_type";//通用标签的跳转类型
	public static final String MY_BILL_TYPE = "my_bill_type";//我的账单界面跳转
	public static final String CASE_LIVE_TYPE = "case_live_type";//案例直播界面跳转
	public static final String DYNAMIC_TYPE = "dynamic_type";//动态界面跳转
	public static final String HOMEREC_TYPE = "homerec_type";
	public static final String HOTPOINT_TYPE = "hotpoint_type";
	
	/**
	 * Public with no accessor; only newAnswer sets it.
	 */
	public String ask_answer_id;//回答界面的 问题Id
	
	private String activity;//跳转界面
	private String issue_type;//跳转类型
	private String topic_id;//话题类型跳转 为 ‘话题id’
	private String tag_id;//标签类型跳转 为 ‘标签id’
	
	private String title;//文件标题
	private String tags;
	private String tags_title;
	
	private String order_id;//订单id，业务订单编号‘id’
	private String order_progress;// 订单进度
	private String order_progress_id;//订单进度id
	private String order_type;// 订单类型, 0：工程单；1：商品单
	/**
	 * Builds an answer jump; type is stored without checking it, and ask_answer_id is assigned
	 * directly.
	 */
	public static DataIssue newAnswer(String type,String ask_answer_id){
		DataIssue dataIssue = new DataIssue();
		dataIssue.setIssue_type(type);
		dataIssue.ask_answer_id = ask_answer_id;
		return dataIssue;
	}
	
	/**
	 * Builds a bill jump carrying the order id, progress, progress id and order type; id goes into
	 * order_id.
	 */
	public static DataIssue newBill(String type,String id,String order_progress,String order_progress_id,String order_type){
		DataIssue dataIssue = new DataIssue();
		dataIssue.setIssue_type(type);
		dataIssue.setOrder_id(id);
		dataIssue.setOrder_progress(order_progress);
		dataIssue.setOrder_progress_id(order_progress_id);
		dataIssue.setOrder_type(order_type);
		return dataIssue;
	}
	
	//标签跳转===话题跳转
	public static DataIssue newIssue(String type,String title,String id){
		DataIssue dataIssue = new DataIssue();
		dataIssue.setIssue_type(type);
		dataIssue.setTags_title(title);
		if(type.equals(TAG_TYPE)){
			dataIssue.setTag_id(id);
		}else{
			dataIssue.setTopic_id(id);
		}
		return dataIssue;
	}
	
	public String getActivity() {
		return activity;
	}
	public String getIssue_type() {
		return issue_type;
	}
	public String getOrder_id() {
		return order_id;
	}
	public String getOrder_progress() {
		return order_progress;
	}
	public String getOrder_progress_id() {
		return order_progress_id;
	}
	public String getOrder_type() {
		return order_type;
	}
	public String getTag_id() {
		return tag_id;
	}
	public String getTags() {
		return tags;
	}
	public String getTags_title() {
		return tags_title;
	}
	public String getTitle() {
		return title;
	}
	public String getTopic_id() {
		return topic_id;
	}
	public void setActivity(String activity) {
		this.activity = activity;
	}
	public void setIssue_type(String issue_type) {
		this.issue_type = issue_type;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public void setOrder_progress(String order_progress) {
		this.order_progress = order_progress;
	}
	public void setOrder_progress_id(String order_progress_id) {
		this.order_progress_id = order_progress_id;
	}
	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}
	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
	
	public void setTags(String tags) {
		this.tags = tags;
	}
	public void setTags_title(String tags_title) {
		this.tags_title = tags_title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
	
}
