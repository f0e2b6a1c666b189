/*
 * Feeds a RecyclerView with TopicData rows between one header row at position 0 and one footer row
 * at the end, so getItemCount is the item count plus two. getItemViewType picks type 0 for the
 * header and type 1 for the footer. Items whose display type is "0" or unknown also get type 1,
 * and display type "1" gets type 2. onCreateViewHolder inflates a layout per type and
 * onBindViewHolder fills it. Binding the footer captures its text and icon views so setRefreshing
 * can animate them later. The editable flag picks the empty-state layout and enables a long-press
 * delete dialog routed to the hosting activity.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.DiaryAndArticleActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.TopicDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.TopicData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.ShapeTextView;
import com.makeramen.roundedimageview.RoundedImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class TopicListAdapter extends BaseRecyclerAdapter<TopicListAdapter.TopicViewHolder, TopicData> {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * When true, the header uses the diary empty layout with a load button, and long presses on a
	 * topic open the delete dialog.
	 */
	private boolean editable;
	/**
	 * When set, the searchBack view is shown over the first topic row, which is adapter position
	 * 1; markPendingRefresh and resetPendingRefresh toggle it.
	 */
	private boolean pendingRefresh;

	/**
	 * Guards against starting a second load-more while one is running; callers read it through
	 * canLoadMore.
	 */
	private boolean loading = false;
	/**
	 * Footer views captured while the footer row is bound. They stay null until a non-empty footer
	 * is bound and are reset to null when the list is empty, which turns setRefreshing into a
	 * no-op.
	 */
	private ImageView footerImage;
	private TextView footerText;

	/**
	 * Exactly one footer row and one header row; the position arithmetic in getItemViewType and
	 * onBindViewHolder depends on these counts.
	 */
	private int footerCount = 1;
	public static int headerCount = 1;
	/**
	 * Static, so shared by all instances: set to 0 when the footer is bound for an empty list, and
	 * to 1 whenever a topic row or a non-empty footer is bound.
	 */
	public static int emptyState;
	/**
	 * Scratch value holding the create time of the row above the one being bound. It is empty when
	 * there is no row above or that row is pinned, and it is recomputed on every bind.
	 */
	private String previousTime = "";

	/**
	 * Switches the footer between a spinning icon with a refreshing label and the idle load-more
	 * label. Calls made before the footer is bound, or while the list is empty, have no visible
	 * effect.
	 */
	public void setRefreshing(boolean refresh) {
		if (footerText != null) {
			if (refresh) {
				footerImage.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.updating);
				footerImage.startAnimation(anim);
				footerText.setText("正在刷新...");
			} else {
				footerImage.clearAnimation();
                footerImage.setVisibility(View.GONE);
				footerText.setText(R.string.pull_down_load_more);
			}
		}
	}

	/**
	 * True only while a non-empty footer has been bound, that is, while setRefreshing can act.
	 */
	public boolean hasFooter() {
		return footerText != null;
	}

	public TopicListAdapter(Context context,boolean editable) {

		inflater = LayoutInflater.from(context);
		this.context = context;
		this.editable = editable;
	}

	/**
	 * Both toggles notify only when the flag really changes. They notify only position 1, the
	 * first topic row after the header, since that is the only row that shows searchBack.
	 */
	public void resetPendingRefresh() {
		if (pendingRefresh) {
			pendingRefresh = false;
			if (items.size() > 0) {
				notifyItemChanged(1);
			}
		}
	}

	public void markPendingRefresh() {
		if (!pendingRefresh) {
			pendingRefresh = true;
			if (items.size() > 0) {
				notifyItemChanged(1);
			}
		}
	}

	public void startLoading() {
		loading = true;
	}

	public void finishLoading() {
		loading = false;
	}

	/**
	 * Callers are expected to pair startLoading with finishLoading; while loading is set this
	 * returns false, so no duplicate load request is started.
	 */
	public boolean canLoadMore() {
		return !loading;
	}

	@Override
	public void onBindViewHolder(final TopicViewHolder holder, int position) {
		// Dispatch by view type: 0 is the header, 1 is the footer or a single-image topic row, 2
		// is a side-by-side topic row.
		int itemViewType = getItemViewType(position);
		if (itemViewType == 0) {
			// The header row is always present; its empty-state layout is shown only when there
			// are no items.
			if (items.size() == 0) {
				if(editable){
					holder.loadDataView.setVisibility(View.VISIBLE);
					holder.loadDataView.getButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Asks HomeActivity to open a given tab, then starts it and closes the
							// current screen; the finish cast requires context to be an Activity.
							HomeActivity.getInstance().setPendingTab(32);
							Intent intent = new Intent(context,HomeActivity.class);
							context.startActivity(intent);
							((Activity) context).finish();
						}
					});
				}else{
					holder.noDataText.setText("没有数据");
				}
				holder.noDataLayout.setVisibility(View.VISIBLE);
			} else {
				if(editable){holder.loadDataView.setVisibility(View.GONE);}
				holder.noDataLayout.setVisibility(View.GONE);
			}
		} else if (itemViewType == 1) {
			// Type 1 serves both the footer and regular rows, so the footer is told apart by
			// position. With both counts at 1 this is items.size() + 1, the last position.
			// Example: 3 items give positions 0..4 and the footer is 4.
			if (position == (headerCount + footerCount + getItems().size() - 1)) {
				if (items.size() == 0) {
					emptyState = 0;
					// Dropping the references makes setRefreshing and hasFooter treat the footer
					// as absent while the list is empty.
					footerText = null;
					footerImage = null;
					holder.caseLiveLayoutPlaceholder.setVisibility(View.GONE);
					holder.caseLiveNoLayout.setVisibility(View.GONE);
				} else {
					emptyState = 1;
					// A recycled type 1 holder can be the footer one time and a topic row the
					// next. That is why every branch sets the visibility of both the footer layout
					// and the content layouts.
					footerText = holder.caseLiveText;
					footerImage = holder.caseLiveIcon;
					holder.caseLiveLayoutPlaceholder.setVisibility(View.GONE);
					holder.caseLiveNoLayout.setVisibility(View.VISIBLE);
				}
				holder.topicTimeLayout.setVisibility(View.GONE);
			} else {
				emptyState = 1;
				holder.caseLiveNoLayout.setVisibility(View.GONE);
				holder.caseLiveLayoutPlaceholder.setVisibility(View.VISIBLE);
				holder.topicTimeLayout.setVisibility(View.VISIBLE);
				// Index into items after skipping the header row.
				final int i = position - headerCount;
				if (i == 0 && pendingRefresh) {
					holder.searchBack.setVisibility(View.VISIBLE);
				} else {
					holder.searchBack.setVisibility(View.GONE);
				}
				final TopicData data = getItems().get(i);
				String time = data.getCreate_time();
				// A row shows its create time unless it equals the time of the row above or the
				// row is pinned, and a pinned row above resets the comparison. Example with all
				// times "3-01": pinned A hides its header. B, below pinned A, compares to "" and
				// shows it. C, below B, matches and hides it.
				if (i == 0){
					previousTime ="";
				} else {
					TopicData previousData= getItems().get(i-1);
					if (previousData.getIs_top().equals("1")){
						previousTime = "";}else {
						previousTime = previousData.getCreate_time();}
				}
				if (data.getIs_digest().equals("1")) {
					holder.digestLeftText.setVisibility(View.VISIBLE);
				} else {
					holder.digestLeftText.setVisibility(View.GONE);
				}
				boolean itemTop = data.getIs_top().equals("1");
				if (time.equals(previousTime) || itemTop) {
					holder.topicTimeLayout.setVisibility(View.GONE);
				} else {
					holder.topicTimeLayout.setVisibility(View.VISIBLE);
					holder.topTimeText.setText(data.getCreate_time());
				}
				if (itemTop) {
					holder.topImage.setVisibility(View.VISIBLE);
				} else {
					holder.topImage.setVisibility(View.GONE);
				}
				holder.topTitleText.setText(data.getDeal_title());
				holder.titleContentText.setText(data.getAbstract_log());
				holder.viewNumText.setText(data.getViews());
				holder.commentNumText.setText(data.getOpen_interact_num());
				// The placeholder is set when loading starts and restored on failure, so a
				// recycled view never keeps a previous row's cover.
				ImageLoader2.displayImage(holder.coverImage, data.getCover_img(), new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String s, View view) {
						holder.coverImage.setScaleType(ImageView.ScaleType.CENTER);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.coverImage.setImageResource(R.drawable.ic_topic_df);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}

					@Override
					public void onLoadingStarted(String s, View view) {
						holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.coverImage.setImageResource(R.drawable.ic_topic_df);
					}

				});
				holder.coverImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any open detail screen is closed first; a new one starts only if none
						// remains in the stack afterwards.
						ActivityStack.getInstance().finishActivitiesByClass(TopicDetailActivity.class);
						if (!ActivityStack.getInstance().containsActivity(TopicDetailActivity.class)) {
							Intent intent = new Intent(context, TopicDetailActivity.class);
							intent.putExtra(TopicData.DATA, data);
							intent.putExtra("id", data.getId());
							// The host activity, or otherwise the global App.refreshFlag, is
							// flagged for refresh before the detail screen opens.
							if (context instanceof DiaryAndArticleActivity) {
								((DiaryAndArticleActivity) context).markNeedRefresh();
							} else {
								App.refreshFlag = 1;
							}
							// The transition override that follows needs context to be an
							// Activity.
							context.startActivity(intent);
							(((Activity) context)).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
						}
					}

				});
				// Returning true consumes the long press even when not editable, so it never also
				// triggers the click.
				holder.coverImage.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (editable) {
							showDeleteDialog(data.getId(), i,position);
						}
						return true;
					}
				});
			}
		} else if (itemViewType == 2) {
			// Side-by-side row: the same time, digest and pinned rules as the type 1 topic row,
			// applied to the right-hand views. It never acts as footer because getItemViewType
			// returns type 1 for the last position.
			emptyState = 1;
			final int i = position - headerCount;
			final TopicData data = getItems().get(i);
			if (i==0){
				previousTime ="";
			}else {
				TopicData previousData = getItems().get(i - 1);
				if (previousData.getIs_top().equals("1")) {
					previousTime = "";
				} else {
					previousTime = previousData.getCreate_time();
				}
			}
			String timeStr = data.getCreate_time();

			if (data.getIs_digest().equals("1")) {
				holder.digestRightText.setVisibility(View.VISIBLE);
			} else {
				holder.digestRightText.setVisibility(View.GONE);
			}
			boolean itemTop = data.getIs_top().equals("1");
			if (timeStr.equals(previousTime) || itemTop) {
				holder.topicTimeRightLayout.setVisibility(View.GONE);
			} else {
				holder.topicTimeRightLayout.setVisibility(View.VISIBLE);
				holder.topTimeRightText.setText(data.getCreate_time());
			}
			if (itemTop) {
				holder.topImage.setVisibility(View.VISIBLE);
			} else {
				holder.topImage.setVisibility(View.GONE);
			}
			holder.abreastTitleText.setText(data.getDeal_title());
			holder.abreastContentText.setText(data.getAbstract_log());
			holder.viewNumRightText.setText(data.getViews());
			holder.commentNumRightText.setText(data.getOpen_interact_num());
			ImageLoader2.displayImage(holder.abreastImage, data.getCover_img(), new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String s, View view) {
					holder.abreastImage.setScaleType(ImageView.ScaleType.CENTER);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					holder.abreastImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.abreastImage.setImageResource(R.drawable.ic_topic_df);
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					holder.abreastImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				@Override
				public void onLoadingStarted(String s, View view) {
					holder.abreastImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.abreastImage.setImageResource(R.drawable.ic_topic_df);
				}
			});
			// Here clicks are taken on the whole row, not only on the image as in type 1.
			holder.abreastLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityStack.getInstance().finishActivitiesByClass(TopicDetailActivity.class);
					if (!ActivityStack.getInstance().containsActivity(TopicDetailActivity.class)) {
						Intent intent = new Intent(context, TopicDetailActivity.class);
						intent.putExtra(TopicData.DATA, data);
						intent.putExtra("id", data.getId());
						if (context instanceof DiaryAndArticleActivity) {
							((DiaryAndArticleActivity) context).markNeedRefresh();
						} else {
							App.refreshFlag = 1;
						}
						context.startActivity(intent);
						(((Activity) context)).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				}
			});
			holder.abreastLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(editable){
						showDeleteDialog(data.getId(),i,position);
					}
					return true;
				}
			});
		}
	}

	/**
	 * The dialog receives the adapter position, and confirming hands the delete to the host with
	 * both the item index and the position. Confirm casts context to DiaryAndArticleActivity, so
	 * an editable adapter must be hosted by that activity.
	 */
	private void showDeleteDialog(final String topicId, final int index, final int position) {
		new ConfirmDialog(context, R.style.Dialog, position, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm(Object object) {
				if (editable) {
					((DiaryAndArticleActivity) context).deleteTopicFavorite(topicId,index,position);
				}
			}

			@Override
			public void onCancel() {

			}
		},R.string.enshrine_delete).show();
	}

	@Override
	public int getItemCount() {
		// Always two more than the item count, one header and one footer, even when the list is
		// empty.
		return items.size() + headerCount + footerCount;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with 2 items: the count is 4, position 0 is the header, 3 is the footer, and 1
		// and 2 are looked up at index position - 1.
		if (position == 0) {
			return 0;
		} else if (position == getItemCount() - footerCount) {
			return 1;
		} else {
			// The size check keeps an empty list from being indexed; any display type other than
			// "0" and "1" falls back to the type 1 layout.
			if (items.size() > 0) {
				if (items.get(position - headerCount).getDisplay_type().equals("0")) {
					return 1;
				} else if (items.get(position - headerCount).getDisplay_type().equals("1")) {
					return 2;
				}
			}
		}
		return 1;
	}

	@Override
	public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View item = null;
		// The header layout depends on editable, and the holder looks up only the matching views.
		// So onBindViewHolder must test editable before touching loadDataView or noDataText.
		if (viewType == 0) {
			if(editable){
				item = inflater.inflate(R.layout.diary_list_no_data,parent,false);
			}else {
				item = inflater.inflate(R.layout.trends_list_no_data, parent, false);
			}
			return new TopicViewHolder(item, viewType,editable);
		} else if (viewType == 1) {
			item = inflater.inflate(R.layout.item_topic, parent, false);
			return new TopicViewHolder(item, viewType,editable);
		} else if (viewType == 2) {
			item = inflater.inflate(R.layout.item_topic_two, parent, false);
			return new TopicViewHolder(item, viewType,editable);
		}
		// getItemViewType yields only 0, 1 or 2, so this return is not reached through it.
		return null;
	}

	/**
	 * Holds view references for all three types. Only those for the type it was created with are
	 * looked up; the rest stay null.
	 */
	static class TopicViewHolder extends RecyclerView.ViewHolder {

		public  View searchBack;
		private View noDataLayout;
		private TextView noDataText;
		private LoadDataView loadDataView;

		private TextView caseLiveText;
		private ImageView caseLiveIcon;
		private View caseLiveNoLayout;
		private View caseLiveLayoutPlaceholder;

		private View topicTimeLayout;
		private TextView topTimeText;
		private ShapeTextView digestLeftText;
		private ImageView topImage;

		private View topicTimeRightLayout;
		private TextView topTimeRightText;
		private ShapeTextView digestRightText;

		private RoundedImageView coverImage;
		private TextView topTitleText;
		private TextView titleContentText;
		private TextView viewNumText;
		private TextView commentNumText;

		public View abreastLayout;
		private TextView abreastTitleText;
		private TextView abreastContentText;
		private TextView viewNumRightText;
		private TextView commentNumRightText;
		private ImageView abreastImage;

		private boolean editable;

		public TopicViewHolder(View item, int viewType,boolean editable) {
			super(item);
			this.editable = editable;
			if (viewType == 0) {//无数据布局
				if(editable){
					noDataLayout = item.findViewById(R.id.nodata_diary_ll);
					loadDataView = (LoadDataView) item.findViewById(R.id.nodata_diary_load_data_view);
				}else{
					noDataLayout = item.findViewById(R.id.nodata_caselive_ll);
					noDataText = (TextView) item.findViewById(R.id.nodata_caselive_tv);
					ViewUtils.setSecondaryTypeface(new TextView[]{noDataText});
				}

			} else if (viewType == 1) {
				caseLiveLayoutPlaceholder = item.findViewById(R.id.outermost_layout);
				caseLiveNoLayout = item.findViewById(R.id.case_live_no_ll);
				searchBack = item.findViewById(R.id.search_back);
				caseLiveText = (TextView) item.findViewById(R.id.case_live_tv);
				caseLiveIcon = (ImageView) item.findViewById(R.id.case_live_iv);
				topicTimeLayout = item.findViewById(R.id.topic_time_rl);
				topTimeText = (TextView) item.findViewById(R.id.top_time);
				titleContentText = (TextView) item.findViewById(R.id.title_content_text);
				viewNumText = (TextView) item.findViewById(R.id.view_num_text);
				commentNumText = (TextView) item.findViewById(R.id.comment_num_text);
				coverImage = (RoundedImageView) item.findViewById(R.id.imageview);
				topTitleText = (TextView) item.findViewById(R.id.topit_title);
				digestLeftText = (ShapeTextView) item.findViewById(R.id.digest_text_left);
				topImage = (ImageView) item.findViewById(R.id.top_img);
				ViewUtils.setSecondaryTypeface(new TextView[]{digestLeftText, topTimeText, topTitleText, caseLiveText, titleContentText, viewNumText, commentNumText});

			}else if(viewType ==2){
				abreastLayout = item.findViewById(R.id.abreast_layout);
				abreastTitleText = (TextView)item.findViewById(R.id.abreast_title_text);
				abreastContentText = (TextView)item.findViewById(R.id.abreast_content_text);
				abreastImage = (ImageView)item.findViewById(R.id.abreast_image_right);
				topicTimeRightLayout = item.findViewById(R.id.topic_time_rl1);
				topTimeRightText = (TextView) item.findViewById(R.id.top_time1);
				// The side-by-side layout reuses the type 1 view ids for the counts and the pinned
				// icon.
				viewNumRightText = (TextView) item.findViewById(R.id.view_num_text);
				commentNumRightText = (TextView) item.findViewById(R.id.comment_num_text);
				digestRightText = (ShapeTextView) item.findViewById(R.id.digest_text_right);
				topImage = (ImageView) item.findViewById(R.id.top_img);
				ViewUtils.setSecondaryTypeface(new TextView[]{digestRightText, abreastTitleText, topTimeRightText, abreastContentText, viewNumRightText, commentNumRightText});
				}
			}
		}

}
