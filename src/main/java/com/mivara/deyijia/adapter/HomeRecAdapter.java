/*
 * Builds the rows of a ListView of trends on top of BaseListAdapter, which holds the items and
 * calls createItemView and onLastItemShown. Each row's views are found once and kept in a
 * ViewHolder tag, then refilled on every bind, including the comment lines, which are rebuilt from
 * scratch. Taps on a comment or on the comment button go out through HomeRecCallback with the
 * trend id and row position. The loading flag is shared with the screen: onLastItemShown sets it
 * before asking for more, and only setLoading(false) lets a later call through.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of a home: each row is one trend with its author, time, text, pictures and comments.
 * Tapping a comment answers its writer, the comment button comments on the trend, and reaching the
 * last row asks the screen for the next page once per loaded list.
 */
public class HomeRecAdapter extends BaseListAdapter<TrendData> {

	public interface HomeRecCallback {
		void onLoadMore();

		void replyTo(String id, int pos, String uid, String target, String name);

		void startReply(String id, int position);
	}

	private final Context context;
	private final LayoutInflater inflater;
	/** Whether rows list the comments of their trend. */
	private final boolean showComments;
	private HomeRecCallback callback;
	/**
	 * True while a page request is out; blocks further onLoadMore calls.
	 */
	private boolean loading;

	public HomeRecAdapter(Context context, boolean showComments) {
		this.context = context;
		this.showComments = showComments;
		inflater = LayoutInflater.from(context);
	}

	public void setCallback(HomeRecCallback callback) {
		this.callback = callback;
	}

	/**
	 * The screen must reset this to false once a page has arrived or failed, or no more pages are
	 * asked for.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/** Replaces the rows with the given list. */
	public void setItems(List<TrendData> list) {
		// The old items are cleared first so setItems replaces rather than appends; addItems then
		// takes the new list.
		getItems().clear();
		addItems(list);
		notifyDataSetChanged();
	}

	@Override
	protected View createItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a fresh row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_rec_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.images = (GridView) convertView.findViewById(R.id.images);
			holder.comments = (LinearLayout) convertView.findViewById(R.id.comments);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			ViewUtils.setSecondaryTypeface(new TextView[]{holder.name, holder.time, holder.content, holder.comment});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TrendData item = getItem(position);
		ImageLoader2.displayAvatar(holder.avatar, item.getAvatar_url(), item.getRoleid());
		holder.name.setText(item.getUsername());
		// Prefers the prepared time text and falls back to the raw create time when it is null or
		// empty.
		holder.time.setText(!TextUtils.isEmpty(item.getDealCreateTime()) ? item.getDealCreateTime() : item.getCreate_time());
		String text = !TextUtils.isEmpty(item.getDealContent()) ? item.getDealContent() : item.getContent();
		holder.content.setText(text);
		// A trend without text takes no space in the row.
		holder.content.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

		ArrayList<String> images = item.getImages();
		// The image grid gets a new adapter on each bind, so a recycled row never shows another
		// trend's pictures.
		if (images != null && images.size() > 0) {
			holder.images.setVisibility(View.VISIBLE);
			holder.images.setAdapter(new ImageGridAdapter(context, images, item.toString()));
		} else {
			holder.images.setVisibility(View.GONE);
		}

		// A recycled row still holds the comment lines of its earlier trend, so they are removed
		// before adding new ones.
		holder.comments.removeAllViews();
		ArrayList<CommentData> comments = null;
		if (showComments && item.getComment() != null) {
			comments = item.getComments();
		}
		if (comments != null) {
			for (final CommentData c : comments) {
				TextView line = (TextView) inflater.inflate(R.layout.home_rec_comment_item, holder.comments, false);
				StringBuilder sb = new StringBuilder();
				sb.append(c.getUsername());
				if (!TextUtils.isEmpty(c.getReply_to_username())) {
					// Adds the reply marker and the target name only when the comment answers
					// someone.
					sb.append(" 回复 ").append(c.getReply_to_username());
				}
				sb.append("：").append(c.getContent());
				line.setText(sb);
				line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callback != null) {
							// Passes the trend id, this row's position, and the commenter's uid,
							// roleid and username, so the screen can address the reply.
							callback.replyTo(item.getId(), position, c.getUid(), c.getRoleid(), c.getUsername());
						}
					}
				});
				holder.comments.addView(line);
			}
		}
		// The comment block is hidden when no line was added, whether comments are off or the list
		// is empty.
		holder.comments.setVisibility(holder.comments.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		holder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.startReply(item.getId(), position);
				}
			}
		});
		return convertView;
	}

	@Override
	protected void onLastItemShown() {
		// Sets the flag before the callback so that repeated reaches of the last row ask for only
		// one page.
		if (!loading && callback != null) {
			loading = true;
			callback.onLoadMore();
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
		GridView images;
		LinearLayout comments;
		TextView comment;
	}
}
