/*
 * Serializable holder for photo-picking state: candidate photo lists, the selected images, a
 * current position, a hide flag, a refresh flag and the number of photos allowed, which defaults
 * to one. PHOTO_DATAS is a key string kept with the class.
 */
package com.mivara.deyijia.data.out;

import com.mivara.deyijia.data.PhotoChooseData;

import java.io.Serializable;
import java.util.ArrayList;

public class DataPhoto implements Serializable{

	private static final long serialVersionUID = -5967987507202674069L;
	public static final String PHOTO_DATAS = "DataPhotoDatas";

	private ArrayList<PhotoChooseData> photoLists;
	private ArrayList<PhotoChooseData> selectImg;
	private ArrayList<PhotoChooseData> imageLists;

	private int position = 0;
	private boolean isHide; // 是否隐藏

	private int maxPhotoNum = 1;// 能选择照片的个数
	private boolean needFresh = false;

	public ArrayList<PhotoChooseData> getImageLists() {
		return imageLists;
	}

	public int getMaxPhotoNum() {
		return maxPhotoNum;
	}

	public ArrayList<PhotoChooseData> getPhotoLists() {
		return photoLists;
	}

	public int getPosition() {
		return position;
	}

	public boolean isHide() {
		return isHide;
	}

	public boolean isNeedFresh() {
		return needFresh;
	}

	public void setImageLists(ArrayList<PhotoChooseData> imageLists) {
		this.imageLists = imageLists;
	}

	public void setIsHide(boolean isHide) {
		this.isHide = isHide;
	}

	public void setMaxPhotoNum(int maxPhotoNum) {
		this.maxPhotoNum = maxPhotoNum;
	}

	public void setNeedFresh(boolean needFresh) {
		this.needFresh = needFresh;
	}

	public void setPhotoLists(ArrayList<PhotoChooseData> photoLists) {
		this.photoLists = photoLists;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Parses the text with Integer.valueOf, so a null or non-numeric value throws
	 * NumberFormatException and leaves position unchanged.
	 */
	public void setPosition(String position) {
		this.position = Integer.valueOf(position);
	}

	public void setSelectImg(ArrayList<PhotoChooseData> selectImg) {
		this.selectImg = selectImg;
	}

}
