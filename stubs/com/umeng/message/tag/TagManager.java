// Stand-in for umeng push (com.umeng.message, not served by any registry): the tags of this device,
// kept in the app's preferences, as the umeng server would keep them. Each call answers its callback
// with the result (a device may hold at most 1024 tags).
package com.umeng.message.tag;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.common.inter.ITagManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
	private static final int MAX_TAGS = 1024;
	private final SharedPreferences prefs;

	public interface TCallBack {
		void onMessage(boolean success, ITagManager.Result result);
	}

	public TagManager(Context context) {
		prefs = context.getSharedPreferences("umeng_push_tags", Context.MODE_PRIVATE);
	}

	public void addTags(TCallBack callBack, String... tags) {
		Set<String> all = readTags();
		Collections.addAll(all, tags);
		if (all.size() > MAX_TAGS) {
			answer(callBack, false, readTags().size(), "too many tags");
			return;
		}
		prefs.edit().putStringSet("tags", all).apply();
		answer(callBack, true, all.size(), null);
	}

	public void deleteTags(TCallBack callBack, String... tags) {
		Set<String> all = readTags();
		for (String tag : tags) {
			all.remove(tag);
		}
		prefs.edit().putStringSet("tags", all).apply();
		answer(callBack, true, all.size(), null);
	}

	private Set<String> readTags() {
		return new LinkedHashSet<>(prefs.getStringSet("tags", Collections.<String>emptySet()));
	}

	private static void answer(TCallBack callBack, boolean success, int count, String msg) {
		if (callBack != null) {
			callBack.onMessage(success, new ITagManager.Result(success ? ITagManager.SUCCESS : ITagManager.FAIL,
					MAX_TAGS - count, msg));
		}
	}
}
