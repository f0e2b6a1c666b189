/*
 * Holds one page of an image-album list: a total count, the list of PinterestEntity albums, and a
 * time tag for when the page was loaded. Each PinterestEntity carries an album's ids, subject,
 * author, cover, image URLs, counters and tags as strings, plus its cover width and height as ints
 * and its own time tag. Album equality rests only on id.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图集
 */
public class PinterestData implements Serializable {

	private static final long serialVersionUID = -4719225661931520937L;

	public ArrayList<PinterestEntity> getData() {
		return data;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public void setData(ArrayList<PinterestEntity> data) {
		this.data = data;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	/**
	 * Count kept apart from data, so it need not equal the size of the list held here.
	 */
	private int total_nums;

	private ArrayList<PinterestEntity> data;
	private long timeTag;// 加载时间

	/**
	 * One album entry. The outer class is Serializable and holds a list of these, so every field
	 * here must stay serializable; they are all strings, ints, a long or an ArrayList of strings.
	 */
	public static class PinterestEntity implements Serializable {

		private static final long serialVersionUID = -7094822997256158988L;

		private int status;

		/**
		 * Compares only id, so two entries with the same id match even when their counts, cover or
		 * status differ. id must be set on the receiver, because it is dereferenced directly.
		 */
		@Override
		public boolean equals(Object o) {
			PinterestEntity pe = (PinterestEntity) o;
			return id.equals(pe.getId());
		}

		public String getAuthor() {
			return author;
		}

		public String getAvatar_url() {
			return avatar_url;
		}

		public String getCount() {
			return count;
		}

		public String getCover() {
			return cover;
		}

		/**
		 * Cover height as an int, paired with getCovertWidth; both default to 0 until set.
		 */
		public int getCovertHeight() {
			return covertHeight;
		}

		public int getCovertWidth() {
			return covertWidth;
		}

		public String getDescription() {
			return description;
		}

		public String getId() {
			return id;
		}

		public ArrayList<String> getImages() {
			return images;
		}

		/**
		 * 角色id
		 */
		public String getRoleid() {
			return roleid;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * 发布主贴标题
		 */
		public String getSubject() {
			return subject;
		}

		/**
		 * 发布图片帖ID
		 */
		public String getThread() {
			return thread;
		}

		/**
		 * This entry's own time tag, separate from the outer list's timeTag; both default to 0.
		 */
		public long getTimeTag() {
			return timeTag;
		}

		public String getUid() {
			return uid;
		}

		/**
		 * 浏览数量
		 */
		public String getViews() {
			return views;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public void setAvatar_url(String avatar_url) {
			this.avatar_url = avatar_url;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public void setCovertHeight(int covertHeight) {
			this.covertHeight = covertHeight;
		}

		public void setCovertWidth(int covertWidth) {
			this.covertWidth = covertWidth;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setImages(ArrayList<String> images) {
			this.images = images;
		}

		public void setRoleid(String roleid) {
			this.roleid = roleid;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setThread(String thread) {
			this.thread = thread;
		}

		public void setTimeTag(long timeTag) {
			this.timeTag = timeTag;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setViews(String views) {
			this.views = views;
		}

		/**
		 * Fields from adminid through tagids that have no accessor above can be reached only by
		 * direct field access within this class or by reflection.
		 */
		private String id;
		private String adminid;
		private String typeid;
		private String sysseqid;
		private String seqid;
		private String albumid;
		private String shopid;
		private String subject;
        private String author;
		private String description;
		private String cover;
		private String thread;
		private String uid;
		private String avatar_url;
		private String count;
		private String isclose;
		private String createtime;
		private String lastmodify;
		private String views;
		private String likes;
		private String favs;
		private String ishot;
		private String ispreview;
		private String pushtime;
		private String uptime;
		private String roleid;
		private long timeTag;

		private ArrayList<String> images;
		private String roomtag;
		private String styletag;
		private String structag;
		private String tagids;
		private int covertWidth;
		private int covertHeight;
	}
}
