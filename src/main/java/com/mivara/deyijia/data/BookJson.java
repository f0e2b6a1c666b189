/*
 * Holds a book's stored fields as strings plus an int background color, and keeps time strings at
 * most 10 characters long. The create setter, both update setters and the update getter cut longer
 * values to their first 10 characters. The copy constructor reads through the getters, so in a
 * copy only the update time is cut.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

public class BookJson implements Serializable{
	
	private static final long serialVersionUID = -207578048789590189L;
	private String uid="";
	private String bookid="";
	private String roleid="";
	private String bookname="";
	private String deviceid="";
	private String isdefault="0";
	private String isdeleted="0";
	private String createtime="";
	private String updatetime="";
	private int bookbgcolor=0;
	
	public BookJson(){
		
	}
	
	public BookJson(BookJson json){
		this.uid = json.getUid();
		this.roleid = json.getRoleid();
		this.bookid = json.getBookid();
		this.bookname = json.getBookname();
		this.deviceid = json.getDeviceid();
		this.isdeleted = json.getIsdeleted();
		this.isdefault = json.getIsdefault();
		this.createtime = json.getCreatetime();
		this.updatetime = json.getUpdatetime();
		this.bookbgcolor = json.getBookbgcolor();
	}
	
	public int getBookbgcolor() {
		return bookbgcolor;
	}

	public String getBookid(){
		return bookid;
	}
	
	public String getBookname(){
		return bookname;
	}

	public void setBookid(String bookid){
		this.bookid = bookid;
	}
	

	public void setBookname(String bookname){
		this.bookname = bookname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		// A null value, or one of up to 10 characters, is stored as is; "1234567890123" becomes
		// "1234567890".
		if(createtime!=null && createtime.length()>10){
			createtime = createtime.substring(0,10);
		}
		this.createtime = createtime;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public String getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUpdatetime() {
		// The cut value is also written back into the field, so a longer stored value is shortened
		// on its first read.
		if(updatetime!=null && updatetime.length()>10){
			updatetime = updatetime.substring(0,10);
		}
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		if(updatetime!=null && updatetime.length()>10){
			updatetime = updatetime.substring(0,10);
		}
		this.updatetime = updatetime;
	}
	
	/**
	 * Applies the same cut to a numeric time, e.g. 1234567890123L is stored as "1234567890".
	 */
	public void setUpdatetime(long updatetime) {
		String str = String.valueOf(updatetime);
		if(str!=null && str.length()>10){
			str = str.substring(0,10);
		}
		this.updatetime = str;
	}	
}
