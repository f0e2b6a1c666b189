/*
 * Lays out a RecyclerView made of one header row, the trend rows and, while loadingMore is set,
 * one footer row, with every row built in code inside a LinearLayout. On each bind the row's
 * children are removed and rebuilt, so recycled rows carry nothing over. Row taps call abstract
 * methods with the trend's data index, which subclasses route to their screen. The order tabs
 * change orderBy, repaint the header and call onOrderChanged; reloading the data is up to the
 * subclass. getDatas hands out the live list, so callers that change it must notify the adapter
 * themselves.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.TrendData;

import java.util.ArrayList;

/**
 * A stream of trends under one header row. The header switches the order between newest
 * (ORDER_TIME) and most praised (ORDER_PRAISE); each trend row shows its author, time, text,
 * praise and comment counts and its latest comments, and ends with a footer row while more are
 * loading. Data index i sits at adapter position i + HEADER_COUNT. The hosting screen answers the
 * row actions.
 */
public abstract class TrendsListAdapter extends RecyclerView.Adapter<TrendsListAdapter.RowHolder> {
	/**
	 * Rows before the first trend; every position-to-index step subtracts it.
	 */
	public static final int HEADER_COUNT = 1;
	public static final int ORDER_TIME = 1;
	public static final int ORDER_PRAISE = 3;

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_TREND = 1;
	private static final int TYPE_FOOTER = 2;
	/** Comments shown under a row that is not expanded. */
	private static final int SHOWN_COMMENTS = 3;

	protected final Context context;
	private final ArrayList<TrendData> datas = new ArrayList<TrendData>();
	private boolean loadingMore;
	/**
	 * The stream starts ordered by time.
	 */
	private int orderBy = ORDER_TIME;

	protected TrendsListAdapter(Context context) {
		this.context = context;
	}

	/** Praise the trend at this data index. */
	protected abstract void onPraise(int index);

	/** Open the comment box for this trend. */
	protected abstract void onComment(String trendId, int index);

	/** Open the comment box as a reply to a comment of this trend. */
	protected abstract void onReply(String trendId, int index, CommentData comment);

	/** Load the stream again in this order. */
	protected abstract void onOrderChanged(int orderBy);

	/**
	 * The live backing list, not a copy: callers that change it must notify the adapter.
	 */
	public ArrayList<TrendData> getDatas() {
		return datas;
	}

	public int getDataCount() {
		return datas.size();
	}

	/**
	 * The trend shown at this adapter position.
	 */
	public TrendData getItem(int position) {
		// Converts an adapter position to a data index, e.g. position 1 is trend 0; the header
		// position 0 must not be passed.
		return datas.get(position - HEADER_COUNT);
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setLoadingMore(boolean loadingMore) {
		// Notifies only on a real change, so repeated calls with the same value cause no redraw.
		if (this.loadingMore != loadingMore) {
			this.loadingMore = loadingMore;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		// E.g. 5 trends while loading give 1 + 5 + 1 = 7 rows.
		return HEADER_COUNT + datas.size() + (loadingMore ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < HEADER_COUNT) {
			return TYPE_HEADER;
		}
		// Any position past the last trend is the footer, which exists only while loadingMore is
		// true.
		return position - HEADER_COUNT < datas.size() ? TYPE_TREND : TYPE_FOOTER;
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout row = new LinearLayout(context);
		// The header lays its tabs side by side; trend and footer rows stack their lines.
		row.setOrientation(viewType == TYPE_HEADER ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		int padding = dp(12);
		row.setPadding(padding, padding, padding, padding);
		row.setBackgroundColor(Color.WHITE);
		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 1dp gap below each row shows as a divider line.
		params.bottomMargin = dp(1);
		row.setLayoutParams(params);
		return new RowHolder(row);
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position) {
		LinearLayout row = (LinearLayout) holder.itemView;
		// Rows are rebuilt on every bind; without this, a recycled row would add its new lines
		// under the old ones.
		row.removeAllViews();
		switch (getItemViewType(position)) {
		case TYPE_HEADER:
			addOrderTab(row, "最新", ORDER_TIME);
			addOrderTab(row, "最热", ORDER_PRAISE);
			break;
		case TYPE_FOOTER:
			TextView loading = text(row, "正在加载…", 13, Color.GRAY);
			loading.setGravity(Gravity.CENTER);
			break;
		default:
			bindTrend(row, position);
			break;
		}
	}

	private void addOrderTab(LinearLayout row, String title, final int order) {
		TextView tab = new TextView(context);
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The tab of the current order is orange, the other one dark grey.
		tab.setTextColor(order == orderBy ? Color.rgb(0xF5, 0x7C, 0x00) : Color.DKGRAY);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the tab already selected does nothing; otherwise only the header row is
				// repainted before the subclass reloads.
				if (orderBy != order) {
					orderBy = order;
					notifyItemChanged(0);
					onOrderChanged(order);
				}
			}
		});
		// Width 0 with weight 1 gives the two tabs equal halves of the header.
		row.addView(tab, new LinearLayout.LayoutParams(0, dp(36), 1));
	}

	private void bindTrend(LinearLayout row, final int position) {
		// The data index that the click handlers pass on, e.g. 0 for position 1.
		final int index = position - HEADER_COUNT;
		final TrendData trend = datas.get(index);
		text(row, trend.getUsername() + "    " + trend.getCreate_time(), 13, Color.GRAY);
		String content = TextUtils.isEmpty(trend.getDealContent()) ? trend.getContent() : trend.getDealContent();
		text(row, content, 15, Color.BLACK);

		LinearLayout actions = new LinearLayout(context);
		actions.setOrientation(LinearLayout.HORIZONTAL);
		actions.setGravity(Gravity.END);
		// Only the string "1" counts as praised; any other value or null shows the plain label.
		boolean praised = "1".equals(trend.getIs_praised());
		TextView praise = text(actions, (praised ? "已赞 " : "赞 ") + trend.getPraise_num(), 13,
				praised ? Color.rgb(0xF5, 0x7C, 0x00) : Color.DKGRAY);
		praise.setPadding(dp(12), dp(6), dp(12), dp(6));
		praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPraise(index);
			}
		});
		TextView comment = text(actions, "评论 " + trend.getComments_num(), 13, Color.DKGRAY);
		comment.setPadding(dp(12), dp(6), dp(12), dp(6));
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onComment(trend.getId(), index);
			}
		});
		row.addView(actions);

		ArrayList<CommentData> comments = trend.getComments();
		if (comments != null) {
			// An expanded trend lists all its comments; otherwise at most 3, e.g. 5 comments show
			// 3 and 2 comments show 2.
			int shown = trend.getExpand() == 1 ? comments.size() : Math.min(SHOWN_COMMENTS, comments.size());
			for (int i = 0; i < shown; i++) {
				final CommentData item = comments.get(i);
				String who = TextUtils.isEmpty(item.getReply_to_username()) ? item.getUsername()
						: item.getUsername() + " 回复 " + item.getReply_to_username();
				TextView line = text(row, who + "：" + item.getContent(), 13, Color.DKGRAY);
				line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onReply(trend.getId(), index, item);
					}
				});
			}
		}
		// A long press offers copying the text; the menu item's order carries this position.
		row.setOnCreateContextMenuListener((menu, v, menuInfo) -> menu.add(0, 0, position, "复制"));
	}

	/**
	 * Builds a text line, adds it to the end of the parent and returns it so the caller can add
	 * gravity, padding or a listener.
	 */
	private TextView text(LinearLayout parent, String value, int sp, int color) {
		TextView view = new TextView(context);
		view.setText(value);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		view.setPadding(0, dp(3), 0, dp(3));
		parent.addView(view);
		return view;
	}

	/**
	 * Converts dp to whole pixels for this screen, e.g. 12dp at density 2.75 gives 33.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	public static class RowHolder extends RecyclerView.ViewHolder {
		RowHolder(View itemView) {
			super(itemView);
		}
	}
}
