/*
 * Handles a broadcast by reading a count from the data extra and a Notice from the data2 extra.
 */
package com.mivara.deyijia.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivara.deyijia.data.Notice;

public class MessageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		int num = intent.getIntExtra("data", -1);
		Notice notice = (Notice) intent.getSerializableExtra("data2");
	}

}
