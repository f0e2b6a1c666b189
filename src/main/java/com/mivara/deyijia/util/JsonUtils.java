/*
 * Reads JSONObject fields with fallbacks: a missing or wrongly typed key prints the JSONException
 * and yields 0, an empty JSONArray, or "". getStringOrEmpty also maps the literal texts "null",
 * "[]" and "undefined" to "".
 */
package com.mivara.deyijia.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {


	public static Integer getIntOrDefault(JSONObject jsonObject, String key){
		Integer integer = 0;
		try {
			integer = jsonObject.getInt(key);
			if(integer==null||integer.equals("null")||integer.equals("[]")||integer.equals("undefined"))integer=0;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return integer;
	}

	public static JSONArray getArrayOrEmpty(JSONObject jsonObject, String key){
		JSONArray jsonArray;
		try {
			jsonArray = jsonObject.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonArray=new JSONArray();
		}
		return jsonArray;
	}

	public static String getStringOrEmpty(JSONObject jsonObject, String key){
		String string = "";
		try {
			// Android's getString turns non-string values into text, so a numeric 5 comes back as
			// "5".
			string = jsonObject.getString(key);
			if(string==null||string.equals("null")||string.equals("[]")||string.equals("undefined"))string="";

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}


}
