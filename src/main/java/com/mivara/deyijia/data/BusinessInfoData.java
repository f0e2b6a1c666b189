/*
 * Plain holder of a company's public fields, mostly strings plus a list of strings, with no
 * behavior.
 */
package com.mivara.deyijia.data;

import java.util.List;

public class BusinessInfoData {
	public String collect_count;
	public String is_certified;
	public String company_name;
	public String case_count;
	public String logo;
    public String is_margin;
    public String site_count;
    public String reserve_count;
    public List<String> desc_zdy;
}
