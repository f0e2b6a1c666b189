/*
 * Case-detail transfer object that adds nothing to DataBase but two key names, "case_detail_data"
 * and "is_old_id".
 */
package com.mivara.deyijia.data.out;

import java.io.Serializable;

/**
 * 案例数据
 */
public class DataCaseDetail extends DataBase implements Serializable{
	private static final long serialVersionUID = -1188385341139792186L;

	public static final String DataCaseDetail_DATA = "case_detail_data";
	public static final String ID_IS_OLD = "is_old_id";
}
