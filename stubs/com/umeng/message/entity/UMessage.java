// Stand-in for umeng push (com.umeng.message, not served by any registry): one push message, read
// from its JSON.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
	public String msg_id;
	public String display_type;
	public String title;
	public String text;
	public String custom;

	public UMessage(JSONObject json) throws JSONException {
		msg_id = json.optString("msg_id");
		display_type = json.optString("display_type");
		JSONObject body = json.optJSONObject("body");
		if (body != null) {
			title = body.optString("title");
			text = body.optString("text");
			custom = body.optString("custom");
		}
	}
}
