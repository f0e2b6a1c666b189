/*
 * Builds the comment rows under a trend from item_comment, using a view holder. The holder keeps
 * the row's four views in the row's tag. A recycled row skips inflation and findViewById and is
 * only filled again. No paging is started from this list.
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
import com.mivara.deyijia.data.CommentData;

import java.util.List;

/**
 * Comments under a trend: who wrote it, when, and the text. A reply names the user it answers.
 */
public class CommentListAdapter extends BaseListAdapter<CommentData> {
	private final LayoutInflater inflater;

	public CommentListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The given comments go to addItems as the first rows.
	 */
	public CommentListAdapter(Context context, List<CommentData> comments) {
		this(context);
		addItems(comments);
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		// Only a new row is inflated and has its views looked up; after that, the holder lives in
		// the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment, parent, false);
			holder = new CommentHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.avatar_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		CommentData comment = getItem(position);
		// The avatar is hidden on every row, recycled or new.
		holder.avatar.setVisibility(View.GONE);
		holder.name.setText(comment.getUsername());
		holder.time.setText(comment.getCreate_time());
		// TextUtils.isEmpty treats null and "" alike, so either gives a plain comment.
		if (TextUtils.isEmpty(comment.getReply_to_username())) {
			holder.content.setText(comment.getContent());
		} else {
			// A reply to user A with the text "ok" shows as "回复A：ok".
			holder.content.setText("回复" + comment.getReply_to_username() + "：" + comment.getContent());
		}
		return convertView;
	}

	@Override
	protected void onLastItemShown() {
	}

	/**
	 * Holds a row's views so each findViewById runs once per inflated row.
	 */
	private static class CommentHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
}
