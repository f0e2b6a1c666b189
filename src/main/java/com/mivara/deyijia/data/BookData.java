/*
 * Models one account book: its ids, a BookJson with the stored book record, its bills, the ids of
 * deleted bills and its categories. The default and deleted flags live on the BookJson as "1"/"0"
 * strings, not on this class. The same class also serves as a list wrapper, in which getBookList
 * puts book copies into data and sets total_nums. setCategories fills in the entries of the list
 * it is given and then keeps that same list.
 */
package com.mivara.deyijia.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BookData implements Serializable{

	private static final long serialVersionUID = 946587137927701687L;
	
	public static final String BOOK_DATA = "book_data";
	public static final String BILL_ID = "bill_id";
	public static final String CATEGORY_ID = "category_id";
	public static final String CATEGORY_ROW_NUM = "category_position_in_list";
	public static final String CATEGORY = "categoryData";
	public static final String TAGS = "category_tags";

	private int total_nums= 0;
	private String bookid="";
	private String roleid="";
	private String uid = "";
	private String deviceid = "";
	private String create_time = "";
	private BookJson bookjson = new BookJson();	//账本json
	private ArrayList<BillJson> billjson = new ArrayList<BillJson>();	//账单json
	private String is_deleted = "0";
	private String status="0";
	private ArrayList<String> billjsondeletedid = new ArrayList<String>();
	private ArrayList<BookCategory> categories = new ArrayList<BookCategory>();
	private ArrayList<BookData> data;
	
	//构造函数
	public BookData(){}
	
	/**
	 * Builds a book whose BookJson carries the same ids, the name "账本", a not-deleted flag and the
	 * given default flag. Create and update time get one millisecond string, which the BookJson
	 * setters cut to its first 10 characters; this object's own create_time stays empty.
	 */
	public BookData(String bookid,String deviceid,String roleid,String uid,boolean isdefault){
		this.bookid = bookid;
		this.deviceid = deviceid;
		this.roleid = roleid;
		this.uid = uid;
		this.bookjson = new BookJson();
		this.bookjson.setBookid(bookid);
		this.bookjson.setIsdefault(isdefault?"1":"0");
		this.bookjson.setIsdeleted("0");
		this.bookjson.setBookname("账本");
		this.bookjson.setUid(uid);
		this.bookjson.setRoleid(roleid);
		String now = String.valueOf(System.currentTimeMillis());
		this.bookjson.setCreatetime(now);
		this.bookjson.setUpdatetime(now);
	}
	
	/**
	 * Gives a new BookJson copy and new lists of deleted ids and categories, though the category
	 * list holds the same BookCategory objects. Bills, data and total_nums are not copied, so the
	 * copy starts with an empty bill list, null data and 0.
	 */
	public BookData(BookData bookData){
		this.bookid = bookData.getBookid();
		this.roleid = bookData.getRoleid();
		this.uid = bookData.getUid();
		this.deviceid = bookData.getDeviceid();
		this.create_time = bookData.getCreate_time();
		this.bookjson = new BookJson(bookData.getBookjson());
		this.is_deleted = bookData.getIs_deleted();
		this.status = bookData.getStatus();
		this.billjsondeletedid = new ArrayList<String>(bookData.getBilljsondeletedid());
		this.categories = new ArrayList<BookCategory>(bookData.getCategories());
	}
	
	/**
	 * Returns a wrapper, not a book: data holds a copy of each input book made by the copy
	 * constructor, and total_nums is the input size, e.g. 3 books give 3.
	 */
	public static BookData getBookList(ArrayList<BookData> list){
		BookData bookData = new BookData();
		bookData.setTotal_nums(list.size());
		ArrayList<BookData> bookList = new ArrayList<BookData>();
		for(BookData newBookData : list){
			bookList.add(new BookData(newBookData));
		}
		bookData.setDatas(bookList);
		return bookData;
	}

	/**
	 * Keeps deleted bill ids unique; a repeated id is ignored.
	 */
	public void addDeleteBillid(String billid){
		if(!this.billjsondeletedid.contains(billid)){
			this.billjsondeletedid.add(billid);
		}
	}

	@Override
	public boolean equals(Object o) {
		return ((BookData)o).getBookid().equals(this.bookid);
	}

	/**
	 * Linear search for the first bill with that id; returns null when none matches.
	 */
	public BillJson getBilljson(String billid){
		for(BillJson bill:this.billjson){
			if(bill.getBillid().equals(billid))return bill;
		}
		return null;
	}

	public ArrayList<String> getBilljsondeletedid(){
		return this.billjsondeletedid;
	}

	public ArrayList<BookCategory> getCategories() {
		return categories;
	}

	public ArrayList<BillJson> getBilljsons(){
		return this.billjson;
	}

	/**
	 * Falls back to the BookJson's id when the own id is null or empty, as it is after the no-arg
	 * constructor.
	 */
	public String getBookid() {
		if(TextUtils.isEmpty(this.bookid)){
			return this.bookjson.getBookid();
		}
		return this.bookid;
	}

	public BookJson getBookjson() {
		return bookjson;
	}

	public String getCreate_time() {
		return create_time;
	}

	public ArrayList<BookData> getDatas() {
		return data;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	/**
	 * Only the string "1" counts as default; setIsdefault writes the matching "1" or "0".
	 */
	public boolean getIsdefault(){
		return this.bookjson.getIsdefault().equals("1");
	}

	/**
	 * Sums the prices of bills whose category id equals the given category's, e.g. bills of 10.5
	 * and 4 in that category give 14.5; with no match the result is 0.
	 */
	public double getPriceByCaterogy(BookCategory category){
		String categoryid = category.getCategoryid();
		double price = 0;
		for(BillJson billJson:this.billjson){
			if(categoryid.equals(billJson.getCategoryid())){
				price += billJson.getPrice();
			}
		}

		return price;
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

	public String getUid() {
		return uid;
	}

	/**
	 * Reads the deleted flag from the BookJson, not from is_deleted; only "1" counts.
	 */
	public boolean isdelete(){
		return this.bookjson.getIsdeleted().equals("1");
	}

	public void setBookName(String bookName){
		this.bookjson.setBookname(bookName);
	}
	
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	/**
	 * Fills blank fields on each category in place and keeps the passed list itself. Blank ids are
	 * numbered 1, 2, 3… in list order, skipping ids already used in the list.
	 */
	public void setCategories(Context context,ArrayList<BookCategory> categories) {
		int nextid = 1;
		for(BookCategory category : categories){
			if(TextUtils.isEmpty(category.getCategoryname())){
				category.setCategoryname(category.getName());
			}
			if(TextUtils.isEmpty(category.getBookid())){
				category.setBookid(this.bookid);
			}
			if(TextUtils.isEmpty(category.getCategoryid())){
				// The list being filled is also the one searched, so ids assigned earlier in this
				// loop count as used. Example: ids "", "2", "" give the first blank "1" and the
				// second "3", since 2 is taken.
				while(hasCategoryid(categories, String.valueOf(nextid))){
					nextid++;
				}
				category.setCategoryid(String.valueOf(nextid));
				nextid++;
			}
			if(TextUtils.isEmpty(category.getCreatetime()))
				category.setCreatetime(String.valueOf(System.currentTimeMillis()));
			if(TextUtils.isEmpty(category.getUpdatetime()))
				category.setUpdatetime(category.getCreatetime()+"000");
		}
		
		this.categories = categories;
	}

	private static boolean hasCategoryid(ArrayList<BookCategory> list, String id){
		for(BookCategory c : list){
			if(id.equals(c.getCategoryid())) return true;
		}
		return false;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setDatas(ArrayList<BookData> data) {
		this.data = data;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setIsdefault(boolean isdefault){
		this.bookjson.setIsdefault(isdefault ? "1" : "0");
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

	public void setUid(String uid) {
		this.uid = uid;
	}

}
