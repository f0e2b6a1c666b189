/*
 * Holds one goods record, with supplier and pricing fields kept as strings, and can also carry a
 * list of records of its own type in data together with total_nums. The same class can therefore
 * describe a single item or a batch of items. Identity rests on id alone: equals and hashCode both
 * look only at that field. Only some fields have getters or setters here.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SupportMechantData implements Serializable{
	
	private static final long serialVersionUID = -6337085892161780399L;
	
	private String id;
	private String title;
	private String goods_name;
	private String supplier_id;
	private String supplier_name;
	
	private String buy_count;
	private String create_time;
	private String goods_status;
	private String is_top,goods_inventory,status_c_show;
	private String area_code,cate_id,distribution ,transportation;
	private String selling_price,cost_price ,discount_id ,discount_title;
	private String goods_img,supplier_logo;
	private String supplier_address;
	private ArrayList<String> parameters_arr,goods_desc_images , goods_imges ;
	private String goods_desc,parameters,goods_pattern;

	
    /**
     * Nested records of the same type, used when this object holds a batch of items instead of a
     * single one.
     */
    private ArrayList<SupportMechantData> data;
    


	public SupportMechantData() {
		
		
	}
	/**
	 * Two records count as equal when their id strings match, whatever their other fields hold.
	 * For example, two objects with id "7" but different titles are equal for List.contains or a
	 * HashSet.
	 */
	@Override
    public boolean equals(Object o) {
		SupportMechantData data = (SupportMechantData) o;
		return id.equals(data.getId());
    }
	@Override
	public int hashCode() {
		// Matches equals by hashing only id, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
	public String getArea_code() {
		return area_code;
	}
	public String getCreate_time() {
		return create_time;
	}
	public ArrayList<SupportMechantData> getData() {
		return data;
	}
	public String getGoods_img() {
		return goods_img;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public String getId() {
		return id;
	}
	public String getIs_top() {
		return is_top;
	}
	public String getSelling_price() {
		return selling_price;
	}
	public String getSupplier_id() {
		return supplier_id;
	}
	public String getSupplier_logo() {
		return supplier_logo;
	}
	public String getSupplier_name() {
		return supplier_name;
	}
	public String getTitle() {
		return title;
	}
	public int getTotal_nums() {
		return total_nums;
	}
	/**
	 * Count carried next to data; it is an int, so it reads 0 until setTotal_nums is called.
	 */
	private int total_nums;

	
	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setData(
			ArrayList<SupportMechantData> data) {
		this.data = data;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}
	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}
	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}
	
}
