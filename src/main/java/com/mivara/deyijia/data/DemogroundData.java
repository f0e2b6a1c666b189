package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A demonstration site of the home page: the company, its intro and the pictures shown in turn.
 */
public class DemogroundData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String uid;
	public String roleid;
	public String order_id;
	public String company_name;
	public String intro;
	public String logo;
	public ArrayList<String> play_img;

	public String getCompany_name() {
		return company_name;
	}

	public String getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public String getLogo() {
		return logo;
	}

	public String getOrder_id() {
		return order_id;
	}

	public ArrayList<String> getPlay_img() {
		return play_img;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getUid() {
		return uid;
	}
}
