/*
 * Connects the shared trend stream to the topic page. Each row action of TrendsListAdapter is
 * passed on to a TrendsTopicDetailActivity method, and changing the order tab asks the activity to
 * reload with the new order value.
 */
package com.mivara.deyijia.adapter;

import com.mivara.deyijia.activity.TrendsTopicDetailActivity;
import com.mivara.deyijia.data.CommentData;

/**
 * Trend stream of the topic page; its row actions go to TrendsTopicDetailActivity.
 */
public class TopicDetailAdapter extends TrendsListAdapter {
	private final TrendsTopicDetailActivity activity;

	public TopicDetailAdapter(TrendsTopicDetailActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onPraise(int index) {
		activity.praiseItem(index, index);
	}

	@Override
	protected void onComment(String trendId, int index) {
		activity.showCommentBox(trendId, index);
	}

	@Override
	protected void onReply(String trendId, int index, CommentData comment) {
		// Forwards the comment's uid and username to the activity's reply box.
		activity.showReplyBox(trendId, index, comment.getUid(), comment.getUsername(), comment.getUsername());
	}

	@Override
	protected void onOrderChanged(int orderBy) {
		activity.reloadAt(orderBy);
	}
}
