/*
 * Binds each ChatData conversation summary to a recycled item_chat row, showing the sender's
 * avatar, name, role label, a relative update time, an unread dot and a one-line preview of the
 * last message. Rows are reused through the view tag holder, so every bound field is rewritten on
 * each call. The preview is chosen in order: a parsed chat link (location or share), then an image
 * message, then the raw text.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.ChatData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends BaseListAdapter<ChatData> {

	/**
	 * Left empty, so reaching the end of the list triggers no further loading from this adapter.
	 */
	@Override
	protected void onLastItemShown() {
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ChatViewHolder {
		public ImageView avatar, dot;
		public TextView username, type, time, content;
	}

	private Context context;
	private LayoutInflater inflater;

	public ChatAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public ChatAdapter(Context context, List<ChatData> lists) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		addItems(lists);
	}

	@Override
	protected View createItemView(int position, View convertView,
			ViewGroup parent) {
		ChatViewHolder holder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder attached as the tag; otherwise the holder stored earlier is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat, null);
			holder = new ChatViewHolder();
			holder.avatar = convertView.findViewById(R.id.icon);
			holder.dot = convertView.findViewById(R.id.dot);
			holder.username = convertView.findViewById(R.id.nick);
			holder.type = convertView.findViewById(R.id.type);
			holder.time = convertView.findViewById(R.id.time);
			holder.content = convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}

		final ChatData b = getItem(position);

		ViewUtils.setSecondaryTypeface(new TextView[]{holder.username, holder.type, holder.time,
				holder.content});

		// Any value other than "0" counts as unread and shows the dot; a null value would throw
		// here.
		if (b.getNewchatmsg().equals("0"))
			holder.dot.setVisibility(View.GONE);
		else
			holder.dot.setVisibility(View.VISIBLE);

		ImageLoader2.displayAvatar(holder.avatar, b.getSender_avatar_url(), b.getSender_roleid());

		holder.username.setText(b.getSender_username());
		ImageLoader2.setRoleLabel(holder.type, b.getSender_roleid());

		Date timestamp;
		try {
			// Parses the server time string with a fixed pattern, for example "2020-01-02
			// 13:45:00", then turns it into text relative to now.
			timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA).parse(b.getUpdate_time());
			holder.time.setText(DateUtils.getRelativeTimeFromDate(timestamp, context));

		} catch (ParseException e) {
			// On a parse failure the time text is not set during this bind.
			e.printStackTrace();
		}

		// 分析发送数据格式是否符合链接和地址格式
		String[] analyseWords = AppUtil.parseChatLink(b.getLast_message());

		// A non-null result is read as a link message; index 1 holds the shown words and index 3
		// the link type.
		if (analyseWords != null) {
			String showWords = analyseWords[1];
			String sendType = analyseWords[3];

			// With no link type the row is returned before the content text is set.
			if (TextUtils.isEmpty(sendType))
				return convertView;

			// The type is compared as the decimal string of the LOCATION constant's ordinal; if
			// that ordinal is 2, the type must be "2".
			if (sendType.equals(String.valueOf(AppUtil.LinkType.LOCATION.ordinal()))) {
				// 位置数据
				String[] locationWords = AppUtil.splitComma(showWords);
				// The location text is split on commas and the second part is shown after the
				// "[位置]" prefix.
				holder.content.setText("[位置]" + locationWords[1]);
			} else {
				holder.content.setText("[分享]" + showWords);
			}
		} else {
			// A positive source type marks the message as an image, shown as the "[图片]"
			// placeholder instead of its text.
			if (ImageSaver.getSourceType(b.getLast_message()) > 0) {
				holder.content.setText("[图片]");
			} else {
				holder.content.setText(b.getLast_message());
			}
		}

		return convertView;
	}

}
