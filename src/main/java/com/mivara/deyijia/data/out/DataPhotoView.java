/*
 * Serializable holder for a photo viewer's state, built on DataBase: a list of image URLs with the
 * index to start at, flags for hiding and for showing a bottom area, and the owner, album, order
 * and user ids of the photos. It also keeps the ALBUM_TAG and HANDPICK_TAG tag strings and a key
 * constant. Share link, source, user name and content are public fields without accessors.
 */
package com.mivara.deyijia.data.out;

import java.io.Serializable;
import java.util.ArrayList;

public class DataPhotoView extends DataBase implements Serializable {

	public static final String ALBUM_TAG = "album";
	public static final String HANDPICK_TAG = "handpick";
	public static final String DataPhotoView_DATA = "DataPhotoViewDatas";
	private static final long serialVersionUID = -3065696560103098153L;

	private String avatar_url; // 用户头像
	private boolean isHide;
	private ArrayList<String> imageLists;
	private String subject;

	private String orderid; // 订单的id
	/**
	 * Index into imageLists of the image to show first. It defaults to 0, and nothing here checks
	 * it against the list's size.
	 */
	private int position = 0;
	private boolean isShowBottom;
	private String owner_role_id;

	private String userUid;
	/**
	 * 发布者的uid
	 */
	private String owner_uid;
	/**
	 * album相册id
	 */
	private String albumId;

	/**
	 * These are serialized with the object but have no getters or setters here.
	 */
	private String sroleid;
	private String suid;

	public String shareWebLink;
	public String from;
	public String username;
	public String content;

	public String getAlbumId() {
		return albumId;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public ArrayList<String> getImageLists() {
		return imageLists;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getOwner_role_id() {
		return owner_role_id;
	}

	public String getOwner_uid() {
		return owner_uid;
	}

	public int getPosition() {
		return position;
	}

	public String getSubject() {
		return subject;
	}

	public String getUserUid() {
		return userUid;
	}

	public boolean isHide() {
		return isHide;
	}

	public boolean isShowBottom() {
		return isShowBottom;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setImageLists(ArrayList<String> imageLists) {
		this.imageLists = imageLists;
	}

	public void setIsHide(boolean isHide) {
		this.isHide = isHide;
	}

	public void setIsShowBottom(boolean isShowBottom) {
		this.isShowBottom = isShowBottom;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setOwner_role_id(String owner_role_id) {
		this.owner_role_id = owner_role_id;
	}

	public void setOwner_uid(String owner_uid) {
		this.owner_uid = owner_uid;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

}
