/*
 * Models a feed entry along with the comments (CommentData) and praises (PraiseData) attached to
 * it, and can also hold a batch of entries in data. dataKind marks which kind of row an instance
 * stands for: TOP, CENTER, BOTTOM or COMMENT. equals compares id and dataKind and then a key that
 * depends on the kind. Support and comment counts come from the sizes of the attached praise and
 * comment lists, not from stored fields. The copy constructor builds a new instance from another,
 * giving data and images fresh ArrayLists and sharing all other references.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

public class TrendData implements Serializable {
	public static final long serialVersionUID = -2464410728028854557L;
	/**
	 * getSupports_num never reads supports_num, which is written only by setSupports_num and the
	 * copy constructor.
	 */
	public int fav_num,  supports_num,trendIndex;
	public String status  ,content  ,user_uid,usergroup_id,area_code,is_top,topic_id;
	public String topic_text,usergroup,price,hit,views,tags,loves,activity;
	public ArrayList<DefData> getTags_text() {
		return tags_text;
	}

	public ArrayList<DefData> tags_text;
	
	public int comment_num;
	public int praise_num;
	public boolean isLast;//是否是最后一页数据
	
	public int getComment_num() {
		return comment_num;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public ArrayList<String> images;

	public String reply_to_username;
	public  String reply_to_uid;
	public String reply_union_id,union_id;
	public String is_ask_user,reply_to_unionid;
	public String is_fav, is_focus;
	public AnaswerData.DataEntity ask;
	public String askTitle, ask_answer_id;

	public String getReply_to_roleid() {
		return reply_to_roleid;
	}
	public String reply_to_roleid;

	public String getReply_to_username() {
		return reply_to_username;
	}

	public String getReply_to_uid() {
		return reply_to_uid;
	}
	
	public ArrayList<String> lList;
	/**
	 * dealContent starts as "", while content and the other strings start as null.
	 */
	public String uid, is_deleted, id, avatar_url, dealContent = "";


	/**
	 * expand, dataKind and dataSize all default to 0; a dataKind of 0 equals TOP.
	 */
	public int expand = 0;
	public int dataKind = 0;
	public String dealCreatetime;
	/**
	 * Read and written only through getHasDownloadDataSize and setHasDownloadDataSize.
	 */
	public int dataSize = 0;
	public int comments_num;
	public CommentData comments;
	public PraiseData praises;
	public String design_order_progress_id ,deploy_order_progress_id , topic_img , star_level;
	public ArrayList<TrendData> data;
	
	public ArrayList<TrendData> getData() {
		return data;
	}

	public void setData(ArrayList<TrendData> data) {
		this.data = data;
	}

	public String getDesign_order_progress_id() {
		return design_order_progress_id;
	}

	public String getDeploy_order_progress_id() {
		return deploy_order_progress_id;
	}

	public long timeTag;

	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
	public int total_nums;

	public String is_digest;
	public String is_praised, praised_id,roleid;// 是否被支持
	public String signed_order;
	public String uniform_loc,supportsString;
	public String deploy_order_id,create_time,deploy_order_progress,design_order_id ,design_order_progress;
	public String username;

	/**
	 * Equality first needs the same id and the same dataKind, and the switch then narrows it by
	 * kind. TOP and BOTTOM rows match on id alone, and CENTER rows must also share imageIndex. For
	 * example, id "5" with imageIndex 2 against id "5" with imageIndex 3 gives false. COMMENT rows
	 * must also share commentId, and any other dataKind value never matches.
	 */
	@Override
	public boolean equals(Object o) {
		TrendData data = (TrendData) o;
		int kind = data.getDataKind();
		// Reads the other object's id through getId and compares it against this object's id
		// field.
		boolean ret = data.getId().equals(id) && this.dataKind == kind;
		if (ret) {
			switch (this.dataKind) {
			case TOP:
				ret = true;
				break;
			case CENTER:
				ret = data.getImageIndex() == imageIndex;
				break;
			case BOTTOM:
				ret = true;
				break;
			case COMMENT:
				String cid = data.getCommentId();
				// If either row has a null commentId, two COMMENT rows are unequal even when their
				// ids match.
				ret = commentId != null && cid != null
						&& cid.equals(commentId);
				break;
			default:
				ret = false;
				break;
			}
		}
		return ret;
	}
	public String getTags() {
		return tags;
	}

	public String getViews() {
		return views;
	}

	public String getHit() {
		return hit;
	}

	public String getPrice() {
		return price;
	}

	public String getUsergroup() {
		return usergroup;
	}

	public String getUsergroup_id() {
		return usergroup_id;
	}

	public String getLoves() {
		return loves;
	}

	public String getActivity() {
		return activity;
	}

	public String getStatus() {
		return status;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public String getTopic_text() {
		return topic_text;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public void setViews(String  views) {
		this.views = views;
	}
	public void setUsergroup(String usergroup) {
		this.usergroup = usergroup;
	}
	public void setUsergroup_id(String usergroup_id) {
		this.usergroup_id = usergroup_id;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}
	public void setActivity(String activity) {
		this.activity = activity;
	}
	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public void setTags_text(ArrayList<DefData> tags_text) {
		this.tags_text = tags_text;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
	public void setTopic_text(String topic_text) {
		this.topic_text = topic_text;
	}
	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}
	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}
	public void setReply_to_roleid(String reply_to_roleid) {
		this.reply_to_roleid = reply_to_roleid;
	}
	public void setReply_to_uid(String reply_to_uid) {
		this.reply_to_uid = reply_to_uid;
	}
	public void setReply_to_username(String reply_to_username) {
		this.reply_to_username = reply_to_username;
	}

	public String getIs_top() {
		return is_top;
	}

	/**
	 * Counts the entries in the praise list and returns 0 when no PraiseData is attached.
	 */
	public int getSupports_num() {
		if (praises == null) {
			return 0;
		}
		return praises.getData().size();
	}

	public void setSupports_num(int supports_num) {
		this.supports_num = supports_num;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public int getTrendIndex() {
		return trendIndex;
	}

	public void setTrendIndex(int trendIndex) {
		this.trendIndex = trendIndex;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getSigned_order() {
		return signed_order;
	}

	public void setSigned_order(String signed_order) {
		this.signed_order = signed_order;
	}

	public String getSupportsString() {
		return supportsString;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_digest() {
		return is_digest;
	}

	public void setIs_digest(String is_digest) {
		this.is_digest = is_digest;
	}

	public String getIs_praised() {
		return is_praised;
	}

	public void setIs_praised(String is_praised) {
		this.is_praised = is_praised;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	public int getExpand() {
		return expand;
	}

	public String commentId;
	public String itemImage, act_title;
	public int imageIndex;
	/**
	 * The dataKind values tested in equals.
	 */
	public static final int CENTER = 1;
	public static final int TOP = 0;
	public static final int BOTTOM = 2;
	public static final int COMMENT = 3;
	public int isShow;
	
	public TrendData() {

	}
	
	/**
	 * Copies the source field by field. data and images get new ArrayLists holding the same
	 * elements, so adding to or removing from one list leaves the other unchanged. comments,
	 * praises, lList and tags_text are shared references. Not copied: commentId, the reply_*
	 * fields, fav_num, is_fav, is_focus, union_id, ask, isLast and isLoading keep their defaults.
	 * Because commentId is dropped, a copy of a COMMENT row is not equal to its source.
	 */
	public TrendData(TrendData t) {
		timeTag=t.getTimeTag();
		total_nums= t.getTotal_nums();
		if (t.getData() !=null) {
			data  = new ArrayList<TrendData>();
			data.addAll(t.getData());
			}
		design_order_progress_id = t.getDesign_order_progress_id();
		deploy_order_progress_id = t.getDeploy_order_progress_id();
		avatar_url =t.getAvatar_url();
		// Takes the derived count from the comment list size, not the source's comments_num field.
		comments_num = t.getComments_num();
		comments  = t.getComment();
		praises = t.getPraise();
		content = t.getContent();
		dealContent = t.getDealContent();
		create_time = t.getCreate_time();
		dealCreatetime	=  t.getDealCreateTime();
		deploy_order_id = t.getDeploy_order_id();
		deploy_order_progress = t.deploy_order_progress;
		design_order_id = t.getDesign_order_id();
		design_order_progress = t.design_order_progress;
		id =   t.getId();
		if (t.getImages() !=null) {
			images = new ArrayList<String>();
		images.addAll(t.getImages())	;
		}
		is_deleted = t.getIs_deleted();
		is_digest = t.getIs_digest();
		is_praised = t.getIs_praised();
		praised_id = t.getPraised_id();
		// Takes the derived count from the praise list size (0 without praises), not the source's
		// stored supports_num.
		supports_num = t.getSupports_num();
		supportsString = t.getSupportsString();
		roleid = t.getRoleid();
		signed_order = t.getSigned_order();
		status = t.getStatus();
		uid = t.getUid();
		uniform_loc = t.getUniform_loc();
		username = t.getUsername();
		user_uid = t.getUser_uid();
		lList = t.getlList();
		
		
		
		
		expand = t.getExpand();
		dataKind =t.getDataKind();
		trendIndex = t.getTrendIndex();
		itemImage = t.getItemImage();
		imageIndex =t.getImageIndex();
		// dataSize is copied through its getHasDownloadDataSize accessor.
		dataSize = t.getHasDownloadDataSize();
		usergroup = t.getUsergroup();
		price = t.getPrice();
		is_top = t.getIs_top();
		hit = t.getHit();
		area_code = t.getArea_code();
		views = t.getViews();
		tags = t.getTags();
		loves = t.getLoves();	
		activity = t.getActivity();			
		praise_num = t.getPraise_num();		
		comment_num = t.getComment_num();		
		topic_id = t.getTopic_id();		
		tags_text = t.getTags_text();	
		topic_text = t.getTopic_text();	
		act_title = t.getAct_title();		
		usergroup_id = t.getUsergroup_id();			
	}

	/**
	 * Builds a CENTER row for one image: itemImage holds the given url and trendIndex the given
	 * index. id stays null and imageIndex stays 0 until they are set.
	 */
	public TrendData(String url, int index) {
		itemImage = url;
		trendIndex = index;
		dataKind = CENTER;
	}

	/**
	 * Returns the progress text followed by the suffix "阶段：", for example "X" becomes "X阶段：". A
	 * null or whitespace-only value gives "". The check trims, but the returned text keeps the
	 * original spaces.
	 */
	public String getDesign_order_progress() {
		if (design_order_progress != null && !design_order_progress.trim().equals("")) {
		return new StringBuffer().append(
				design_order_progress).append("阶段：").
				toString();
		}
		return "";
	}
	
	/**
	 * Same formatting rule as getDesign_order_progress, applied to deploy_order_progress.
	 */
	public String getDeploy_order_progress() {
		if (deploy_order_progress != null && !deploy_order_progress.trim().equals("")) {
		return new StringBuffer().append(
				deploy_order_progress).append("阶段：").
				toString();
		}
		return "";
	}
	public boolean isLast() {
		return isLast;
	}

	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	/**
	 * Size of the attached comment list, or 0 when comments is null; the comments_num field is not
	 * read here.
	 */
	public int getComments_num() {
		if (comments == null) {
			return 0;
		}
		return comments.getData().size();
	}
	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getDeploy_order_id() {
		return deploy_order_id;
	}

	public void setDeploy_order_id(String deploy_order_id) {
		this.deploy_order_id = deploy_order_id;
	}

	public void setDeploy_order_progress_id(String deploy_order_progress_id) {
		this.deploy_order_progress_id = deploy_order_progress_id;
	}

	public String getDesign_order_id() {
		return design_order_id;
	}

	public void setDesign_order_id(String design_order_id) {
		this.design_order_id = design_order_id;
	}

	public void setDesign_order_progress_id(String design_order_progress_id) {
		this.design_order_progress_id = design_order_progress_id;
	}

	public String getPraised_id() {
		return praised_id;
	}

	public void setPraised_id(String praised_id) {
		this.praised_id = praised_id;
	}

	public String getUid() {
		return uid;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setSupportsString(String supportsString) {
		this.supportsString = supportsString;
	}

	public void setComments(CommentData comments) {
		this.comments = comments;
	}

	public void setPraises(PraiseData praises) {
		this.praises = praises;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public String getContent() {
		return content;
	}

	public String getUniform_loc() {
		return uniform_loc;
	}

	public String getUsername() {
		return username;
	}

	public ArrayList<String> getlList() {
		return lList;
	}

	/**
	 * Returns the total stored in the attached CommentData, not the size of its list as
	 * getComments_num does. It reads comments with no null check, so comments must be set first.
	 */
	public int getDiscuss_num() {
		return comments.getTotal_nums();
	}

	/**
	 * Returns the CommentData wrapper itself, as the copy constructor uses it; getComments returns
	 * its inner list instead.
	 */
	public CommentData getComment() {
		return comments;
	}

	public PraiseData getPraise() {
		return praises;
	}

	/**
	 * Like getPraises and getPraises_num, this reads its wrapper without a null check and needs
	 * comments or praises to be set.
	 */
	public ArrayList<CommentData> getComments() {
		return comments.getData();
	}

	public ArrayList<PraiseData> getPraises() {
		return praises.getData();
	}

	public int getPraises_num() {
		return praises.getTotal_nums();
	}

	public String getDealContent() {
		return dealContent;
	}

	public void setDealContent(String dealContent) {
		this.dealContent = dealContent;
	}

	public void setDataKind(int kind) {
		this.dataKind = kind;
	}

	public int getDataKind() {
		return dataKind;
	}

	public void setExpand(int expand) {
		this.expand = expand;
	}

	public String getDealCreateTime() {
		return dealCreatetime;
	}

	public void setDealCreateTime(String dealCreatetime) {
		this.dealCreatetime = dealCreatetime;
	}

	public void setHasDownloadDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public String getAct_title() {
		return act_title;
	}

	/**
	 * Returns the dataSize field, which is also what the copy constructor reads.
	 */
	public int getHasDownloadDataSize() {
		return dataSize;
	}

	public void setItemImage(String itemImage) {
		this.itemImage = itemImage;
	}

	public String getItemImage() {
		return itemImage;
	}
	public String getArea_code() {
		return area_code;
	}

	public void setImageIndex(int index) {
		this.imageIndex = index;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	/**
	 * Loading flag kept on the item, read through isLoading and set through setLoading; the copy
	 * constructor does not copy it.
	 */
	public boolean isLoading = false;

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public boolean isLoading() {
		return isLoading;
	}

}
