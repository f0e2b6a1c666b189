// Stand-in for umeng push (com.umeng.message, not served by any registry): message statistics, kept
// as a list of the clicked message ids on this device only.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {
	private static UTrack instance;
	private final List<String> clickedMessageIds = new ArrayList<>();

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage message) {
		if (message != null) {
			clickedMessageIds.add(message.msg_id);
		}
	}
}
