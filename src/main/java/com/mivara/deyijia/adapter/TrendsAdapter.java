/*
 * Shows a feed of trends in a GridLayoutManager by flattening each trend into rows of items: a top
 * row (kind 0), image rows (kind 1), a bottom row (kind 2) and comment rows (kind 3). Adapter
 * positions are items indices shifted by HEADER_COUNT; position 0 is the ad row, position 1 the
 * empty-state row, and one footer row sits at the end. The constructor derives column widths that
 * the span-size lookup uses to lay out three images per grid row. Praise, collect, comment, delete
 * and load-more actions call DeyiUtils, then patch items in place or rebuild them from the
 * fragment's trend list. Static fields such as imageWidth, fullSpan and headerMode are shared by
 * every instance.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AnswerActivity;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.MyTrendsActivity;
import com.mivara.deyijia.activity.StrategyActivity;
import com.mivara.deyijia.activity.TagDetailActivity;
import com.mivara.deyijia.activity.TopicDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.fragment.TrendsListFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.OptionDialog;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TrendsAdapter extends BaseRecyclerAdapter<TrendsAdapter.ViewHolder, TrendData> {
	/**
	 * getItemViewType returns these codes. TrendData kinds 0 to 3 map to TYPE_TOP through
	 * TYPE_BOTTOM_COMMENT, positions 0 and 1 give TYPE_AD and TYPE_NO_DATA, and the last position
	 * gives TYPE_MORE.
	 */
	private static final int TYPE_TOP = 1;
	private static final int TYPE_IMAGE = 2;
	private static final int TYPE_BOTTOM = 3;
	private static final int TYPE_BOTTOM_COMMENT = 4;
	private static final int TYPE_MORE = 5;
	private static final int TYPE_AD = -1;
	private static final int TYPE_NO_DATA = 0;
	/**
	 * Number of extra comments asked for on each "more" tap: loadComments requests the shown count
	 * plus this value.
	 */
	private static final int COMMENT_PAGE_SIZE = 10;
	private LayoutInflater inflater;
	Context context;
	final TrendsListFragment listener;
	/**
	 * Row heights keyed by position. putItemHeight fills it and getItemHeight reads it, returning
	 * -1 for positions that were never stored.
	 */
	ArrayList<Integer> itemHeights = new ArrayList<Integer>();

	/**
	 * Right margin applied to each tag view created in the top row.
	 */
	private int singleImageMarginRight;
	static int singleImageHeight;
	/**
	 * Side of the square single-image view: half the screen width left after the image content
	 * margins.
	 */
	static int bigImageWidth;

	private OptionDialog operationMenu;
	private boolean topicHidden;
	private boolean tagsHidden;
	/**
	 * One footer row. getItemCount and getItemViewType both rely on it to place TYPE_MORE last.
	 */
	private int footerCount = 1;

	/**
	 * 列表头部的条目数（广告位和空数据提示）
	 */
	public static int HEADER_COUNT = 2;
	/**
	 * Side of each square grid image. The constructor sets it, and ViewHolder applies it to the
	 * first and normal image views.
	 */
	static int imageWidth;

	private boolean hasHeaderView;
	private View headerView;
	/**
	 * Per-column span sizes for the image grid. They start in pixels and are reduced by the common
	 * divisor when it is above 1.
	 */
	private int columnWidthLeft, columnWidthCenter, columnWidthRight;
	/**
	 * Span count for rows that fill the whole width. It stays at the screen width unless the gcd
	 * step replaces it with the sum of the reduced column widths.
	 */
	public static int fullSpan = App.screenWidth; // 默认值

	private FocusData focusData;

	private boolean loadingMore = false;

	/**
	 * Set to 0 by the ad row, the footer row and refreshHeaderMode when the context is a
	 * HomeActivity (the ad and footer rows also need focusData), and to 2 otherwise.
	 */
	public static int headerMode;

	public TrendsAdapter(Context context, TrendsListFragment listener) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;

		singleImageMarginRight = context.getResources().getDimensionPixelSize(R.dimen.trends_image_single_margin_right);
		singleImageHeight = context.getResources().getDimensionPixelSize(R.dimen.trends_image_sigle_height);
		int imageContentLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.trends_image_content_left_margin);
		int imageContentRightMargin = context.getResources().getDimensionPixelSize(R.dimen.trends_image_content_right_margin);
		// Example: screen width 1080 with content margins of 30 and 30 gives (1080 - 60) >> 1 =
		// 510.
		bigImageWidth = (App.screenWidth - imageContentLeftMargin - imageContentRightMargin) >> 1;

		// 对于Normal Image布局采用宫格样式，按1:1:1的比例计算每列的宽度
		float columnGap = context.getResources().getDimensionPixelSize(R.dimen.margin_right);
		float marginLeft = context.getResources().getDimensionPixelSize(R.dimen.margin_left);
		float marginRight = context.getResources().getDimensionPixelSize(R.dimen.margin_edge_right);
		// Example: screen 1080, marginLeft 30, marginRight 30, columnGap 10 give imageWidth
		// floor(1020 / 3 - 10) = 330. Then left = 330 + 30 + 10 = 370, center = 340 and right =
		// 330 + 10 + 30 = 370. The widths sum to 1080, so differ is 0 and neither branch below
		// runs.
		imageWidth = (int) Math.floor((Float.valueOf(App.screenWidth) - marginLeft - marginRight) / 3 - columnGap);
		columnWidthLeft = (int) (imageWidth + marginLeft + columnGap);
		columnWidthCenter = (int) (imageWidth + columnGap);
		columnWidthRight = (int) (imageWidth + columnGap + marginRight);

		// 最右侧栏需要减去或加上的多余间距
		float differ = (columnWidthLeft + columnWidthCenter + columnWidthRight) - App.screenWidth;
		if (differ > 0) {
			// 如果最后占比总和有余，需要减去有余部分
			columnWidthRight = (int) (imageWidth + columnGap + (marginRight - differ));
		} else if (differ < 0) {
			// 如果最后占比总和有缺，需要加上缺少部分
			columnWidthRight = (int) (imageWidth + columnGap + (marginRight + differ));
		}

		try {
			// 按最大公约数缩小span的数量
			int gcd = AppUtil.gcdRecursive(2, columnWidthLeft, columnWidthCenter, columnWidthLeft, columnWidthCenter, columnWidthRight);
			if (gcd > 1) {
				columnWidthLeft /= gcd;
				columnWidthCenter /= gcd;
				columnWidthRight /= gcd;
				fullSpan = columnWidthLeft + columnWidthCenter + columnWidthRight;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The layout manager must be a GridLayoutManager, or the cast throws. Every row except image
	 * rows takes fullSpan. An image row takes fullSpan when its trend has exactly one image;
	 * otherwise it takes a column width chosen by imageIndex % 3. So images 0, 1 and 2 share one
	 * grid row, and image 3 starts the next. Unknown view types return -1.
	 */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int viewType = getItemViewType(position);
				switch (viewType) {
					case TYPE_AD:
					case TYPE_NO_DATA:
					case TYPE_TOP:
					case TYPE_BOTTOM:
					case TYPE_BOTTOM_COMMENT:
					case TYPE_MORE:
						return fullSpan;
					case TYPE_IMAGE:
						final TrendData trendData = items.get(position - HEADER_COUNT);
						if (trendData.getHasDownloadDataSize() == 1) {
							return fullSpan;
						}
						int index = trendData.getImageIndex() % 3;
						switch (index) {
							case 0:
								return columnWidthLeft;
							case 1:
								return columnWidthCenter;
							case 2:
								return columnWidthRight;
						}
				}
				return -1;
			}
		});
	}

	/**
	 * HEADER_COUNT is the adapter position of the first items row, so only that row is redrawn.
	 */
	public void refresh() {
		notifyItemChanged(HEADER_COUNT);
	}

	/**
	 * Trends with an askTitle open StrategyActivity and store the tag text via setTagAnswer. All
	 * others open TagDetailActivity with the tag's id.
	 */
	private void onTagClick(final TrendData trendData, final String topicText, final DefData data, View v) {
		if (!TextUtils.isEmpty(trendData.askTitle)) {
			// 进入答疑专区，并设置话题名称
			context.startActivity(new Intent(context, StrategyActivity.class));
			App.userManager.setTagAnswer(topicText);
		} else {
			Intent goToTagDetail = new Intent(context, TagDetailActivity.class);
			goToTagDetail.putExtra("id", data.getId());
			context.startActivity(goToTagDetail);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	/**
	 * Opens the case-live page for a construction order. Nothing happens if a
	 * CaseLiveDetailActivity is already in ActivityStack, so repeated taps do not stack copies.
	 */
	private void openCaseLiveByDeploy(String deployOrderId, View v) {
		if (!(ActivityStack.getInstance().containsActivity((CaseLiveDetailActivity.class)))) {
			Intent goToDetail = new Intent(context, CaseLiveDetailActivity.class);
			goToDetail.putExtra("CompanyLiveCase_order_id", deployOrderId);
			context.startActivity(goToDetail);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	/**
	 * Same as openCaseLiveByDeploy but for a design order id; both pass the id under the same
	 * extra key.
	 */
	private void openCaseLiveByDesign(String designOrderId, View v) {
		if (!(ActivityStack.getInstance().containsActivity((CaseLiveDetailActivity.class)))) {
			Intent goToDetail = new Intent(context, CaseLiveDetailActivity.class);
			goToDetail.putExtra("CompanyLiveCase_order_id", designOrderId);
			context.startActivity(goToDetail);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	/**
	 * Opens the topic page unless a TopicDetailActivity is already in ActivityStack.
	 */
	private void openTopic(String topicId, View v) {
		if (!(ActivityStack.getInstance().containsActivity((TopicDetailActivity.class)))) {
			Intent goToDetail = new Intent(context, TopicDetailActivity.class);
			goToDetail.putExtra("id", topicId);
			context.startActivity(goToDetail);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	/**
	 * Opens the answer page for ask_answer_id unless an AnswerActivity is already in
	 * ActivityStack.
	 */
	private void openAnswer(TrendData trendData, View v) {
		if (!(ActivityStack.getInstance().containsActivity((AnswerActivity.class)))) {
			Intent goToAnswerDetail = new Intent(context, AnswerActivity.class);
			goToAnswerDetail.putExtra("id", trendData.ask_answer_id);
			context.startActivity(goToAnswerDetail);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	/**
	 * A guest (neither logged in nor with a user id set) goes to LoginActivity. Otherwise the
	 * fragment gets the items index, the adapter position and the bottom row's height. The blank
	 * spacer's height is subtracted from that height only while the spacer is shown.
	 */
	private void onCommentClick(final ViewHolder holder, final TrendData trendData, final int position, View v) {
		// 仅当评论按钮可见时才做此动作
		if (holder.discussText.isShown()) {
			if (!App.userManager.isLoggedIn() && !App.userManager.isUserIdSet()) {
				Intent loginIntent = new Intent(context, LoginActivity.class);
				context.startActivity(loginIntent);
				((Activity) context).overridePendingTransition(
						R.anim.slide_in_from_right, R.anim.no_ani);
			} else {
				int afterImageHeight = holder.afterImageItem
						.getHeight();
				// 留白可见时不计算在内
				if (holder.bottomSpace.isShown()) {
					afterImageHeight -= holder.bottomSpace
							.getHeight();
				}
				listener.showCommentInputAt(trendData,
						position - HEADER_COUNT,
						position,
						afterImageHeight);
			}
		}
	}

	/**
	 * 方法描述：处理收藏点击动作
	 */
	private void onCollectClick(final ViewHolder holder, final TrendData data,
								View v) {
		// Uses the same login gate as praise. setPageTitle receives is_fav as it stands once
		// toggleCollect has returned.
		if (!App.userManager.isUserIdSet() && !App.userManager.isLoggedIn()) {
			Intent loginIntent = new Intent(context, LoginActivity.class);
			context.startActivity(loginIntent);
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_from_right, R.anim.no_ani);
		} else {
			toggleCollect(holder, data);
			listener.setPageTitle(data.is_fav);
		}
	}

	/**
	 * 方法描述：处理赞点击动作
	 */
	private void onPraiseClick(final ViewHolder holder, final TrendData data,
							   View v) {
		if (!App.userManager.isUserIdSet() && !App.userManager.isLoggedIn()) {
			Intent loginIntent = new Intent(context, LoginActivity.class);
			context.startActivity(loginIntent);
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_from_right, R.anim.no_ani);
		} else {
			togglePraise(holder, data);
		}
	}

	/**
	 * Forwards directly to loadComments; the view argument is not passed on.
	 */
	private void handleLoadMore(final TrendData trendData, final int totalCount, final int insertAt,
								final int imageIndex, final View v) {
		loadComments(trendData, totalCount, insertAt, imageIndex);
	}

	/**
	 * text is the label of the option chosen in OptionDialog. "复制" copies the comment text to the
	 * clipboard. Any other label starts deletion: convert removes the comment from the fragment's
	 * trend list, onFinish drops its row, and onData and onError rebuild items from that list. The
	 * dialog is dismissed in both branches.
	 */
	private void handleCommentAction(final String content,
									 final String commentId, final int selectPosition, final String trendId,
									 final OptionDialog dialog, final View v, String text) {
		if (text.equals("复制")) {
			// 实现复制
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("copy", content);
			clipboard.setPrimaryClip(clip);
		} else {
			// 调用接口
			DeyiUtils.deleteComment(context, commentId, new DeyiUtils.ResultCallback<Boolean>() {

				@Override
				public void onData(Object data) {
					items.clear();
					addItems(listener.getTrendList());
				}

				@Override
				public void onError(HttpException error, String msg) {
					items.clear();
					addItems(listener.getTrendList());
				}

				@Override
				public void onFinish() {
					// selectPosition is an adapter position. For example, 9 removes items[7], and
					// every row from 9 to the end is then rebound.
					items.remove(selectPosition - HEADER_COUNT);
					notifyItemRemoved(selectPosition);
					notifyItemRangeChanged(selectPosition, getItemCount() - selectPosition);
				}

				@Override
				public Object convert(Boolean result) {
					DeyiUtils.removeComment(listener.getTrendList(), trendId, commentId);
					return result ? "OK" : null;
				}
			});
		}
		dialog.dismiss();
	}

	/**
	 * roleid "1" or null opens the personal trends page, and any other roleid opens the merchant
	 * page. A null uid is treated as "0", so the union id is passed on.
	 */
	private void bindUserClick(TextView textView, final String uid, final String roleid, final String unionId) {
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null roleid is checked first so that equals is never called on null.
				if (roleid == null || roleid.equals(String.valueOf(1))) {
					// 个人
					Intent intent = new Intent(context, MyTrendsActivity.class);
					// 如果是登录状态，并且在我的动态页面，则不可以还跳转到自己
					if (App.userManager.isLoggedIn()) {
						if (context instanceof MyTrendsActivity) {
							String myUid = App.userManager.getUid();
							if (myUid.equals(uid)) {
								return;
							}
						}
					}
					intent.putExtra("uid", uid);
					if (uid == null || uid.equals("0")) {
						intent.putExtra("unionid", unionId);
					}
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_from_right, R.anim.no_ani);
				} else {
					// 其他跳商家页
					if (!(ActivityStack.getInstance().containsActivity((MerchantMainDetailActivity.class)))) {
						Intent goToSeller = new Intent(context, MerchantMainDetailActivity.class);
						goToSeller.putExtra("uid", uid);
						goToSeller.putExtra("roleid", roleid);
						context.startActivity(goToSeller);
						((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				}
			}
		});
	}

	/**
	 * One OptionDialog is created lazily and reused. Its click listener is replaced on every call,
	 * before the isShowing check, so a long press while the menu is open points the open menu's
	 * actions at the newer comment.
	 */
	private void showCommentMenu(final int selectPosition, final String roleid, final String uid, final String unionId, final String trendId, final String commentId, final String content) {
		if (operationMenu == null) {
			operationMenu = new OptionDialog(context);
			operationMenu.setCanceledOnTouchOutside(true);
		}
		operationMenu.setClickListener((dialog, v, text) -> {
			handleCommentAction(content, commentId, selectPosition, trendId, dialog, v, text);
		});

		// 正在显示则不再弹出
		if (operationMenu.isShowing()) {
			return;
		}

		// "删除" is offered only on the author's own comment. For comment ids shorter than 10
		// characters, a matching third-party account also counts as the author. Longer ids need a
		// logged-in matching account. Guests only get "复制".
		if (commentId.length() < 10) {
			if ((App.userManager.isSameThirdAccount(uid, roleid, unionId))) {
				operationMenu.setOptions(1, "复制", "删除");
			} else {
				if (App.userManager.isLoggedIn()) {
					if (App.userManager.isSameAccount(uid, roleid)) {
						operationMenu.setOptions(1, "复制", "删除");
					} else {
						operationMenu.setOptions(0, "复制");
					}
				} else {
					operationMenu.setOptions(0, "复制");
				}
			}
		} else {
			if (App.userManager.isLoggedIn()) {
				if (App.userManager.isSameAccount(uid, roleid)) {
					operationMenu.setOptions(1, "复制", "删除");
				} else {
					operationMenu.setOptions(0, "复制");
				}
			} else {
				operationMenu.setOptions(0, "复制");
			}
		}
		operationMenu.show();
	}

	/**
	 * Acts only on the footer type. When attached (fresh is true), the text follows loadState from
	 * the base adapter, and the icon is shown and animated only while loading. When detached, text
	 * and icon are hidden and the animation stops.
	 */
	private void updateFooter(View view, TextView footerText, boolean fresh, int viewType) {
		if (viewType == TYPE_MORE) {
			if (fresh) {
				footerText.setVisibility(View.VISIBLE);
				switch (loadState) {
					case STATE_NORMAL:
						view.setVisibility(View.GONE);
						footerText.setText(R.string.pull_down_load_more);
						stopLoadAnimation(view);
						break;
					case STATE_LOADING:
						view.setVisibility(View.VISIBLE);
						footerText.setText(R.string.pull_down_loading);
						startLoadAnimation(context, view);
						break;
					case STATE_NO_MORE:
						view.setVisibility(View.GONE);
						footerText.setText(R.string.load_all);
						stopLoadAnimation(view);
						break;
				}
			} else {
				footerText.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				stopLoadAnimation(view);
			}
		}
	}

	public void onResume() {
	}

	/**
	 * 方法描述：将item的高度纪录下来，方便接下来使用
	 */
	private void putItemHeight(int pos, int value) {
		if (itemHeights.size() <= pos) {
			itemHeights.add(value);
		} else {
			itemHeights.add(pos, value);
		}
	}

	/**
	 * 点赞或取消点赞
	 */
	private void togglePraise(final ViewHolder holder, final TrendData trend) {
		// Nothing happens unless the praise count is visible. is_praised "0" sends a praise; any
		// other value cancels using getPraised_id(). In both callbacks, onFinish stores a copy of
		// the trend in original and applies the new count and flag. onError swaps that copy back
		// into items only if it exists. onData merges the server's trend into the fragment list
		// and replaces the matching row, or rebuilds items when no row matches.
		if (holder.praiseText.isShown()) {
			if (trend.getIs_praised()
					.equals("0")) {
				DeyiUtils.favourite(context, trend.getId(),
						"praise",
						new DeyiUtils.ResultCallback<Boolean>() {
							TrendData original = null;

							@Override
							public void onData(Object data) {
								if (data != null) {
									// data is cast to a list of trends, and only its first element
									// is used.
									ArrayList<TrendData> trendsWithOnePraised = (ArrayList<TrendData>) data;
									final TrendData trendWithOnePraised = trendsWithOnePraised
											.get(0);
									DeyiUtils.mergeTrend(true,
											listener.getTrendList(),
											trendWithOnePraised);

									int index = items
											.indexOf(trendWithOnePraised);
									if (index >= 0) {
										// Adding at index and then removing index + 1 replaces the
										// row in place. With index 4, the new trend goes to 4, and
										// the old one, shifted to 5, is removed.
										items.add(index,
												trendWithOnePraised);
										items.remove(index + 1);

										// Adding HEADER_COUNT turns the items index into the
										// adapter position.
										notifyItemChanged(index
												+ HEADER_COUNT);
									} else {
										items.clear();
										addItems(listener
												.getTrendList());
									}
								}
							}

							@Override
							public void onFinish() {
								DeyiUtils.setTextWithPulse(holder.praiseText,
										String.valueOf(trend
												.getPraises_num() + 1));
								original = new TrendData(
										trend);
								trend.setIs_praised("1");
								trend.setPraise_num(trend
										.getPraise_num() + 1);
							}

							@Override
							public void onError(HttpException error,
												String msg) {
								if (original != null) {
									int index = items.indexOf(trend);
									if (index >= 0) {
										items.add(index,
												original);
										items.remove(index + 1);
										notifyItemChanged(index
												+ HEADER_COUNT);
									}
								}
							}

							@Override
							public Object convert(Boolean result) {
								// A successful result hands the trend back as data; a failure
								// yields null, which onData ignores.
								return result ? trend : null;
							}

						});
			} else {
				DeyiUtils.cancelFavourite(context,
						trend.getPraised_id(),
						"praise",
						new DeyiUtils.ResultCallback<Boolean>() {
							TrendData original = null;

							@Override
							public void onData(Object data) {
								if (data != null) {
									ArrayList<TrendData> trendsWithOnePraised = (ArrayList<TrendData>) data;
									final TrendData trendWithOnePraised = trendsWithOnePraised
											.get(0);
									DeyiUtils.mergeTrend(true,
											listener.getTrendList(),
											trendWithOnePraised);

									int index = items
											.indexOf(trendWithOnePraised);
									if (index >= 0) {
										items.add(index,
												trendWithOnePraised);
										items.remove(index + 1);
										notifyItemChanged(index
												+ HEADER_COUNT);
									} else {
										items.clear();
										addItems(listener
												.getTrendList());
									}
								}
							}

							@Override
							public void onError(HttpException error,
												String msg) {
								if (original != null) {
									int index = items.indexOf(trend);
									if (index >= 0) {
										items.add(index,
												original);
										items.remove(index + 1);
										notifyItemChanged(index
												+ HEADER_COUNT);
									}
								}
							}

							@Override
							public void onFinish() {
								original = new TrendData(
										trend);
								// Clamped at 0, so cancelling a praise when the count is already 0
								// shows 0 rather than -1.
								int val = trend
										.getPraises_num() - 1;
								if (val < 0)
									val = 0;
								DeyiUtils.setTextWithPulse(holder.praiseText, String
										.valueOf(val));
								trend.setIs_praised("0");
								trend.setPraise_num(val);
							}

							@Override
							public Object convert(Boolean result) {
								return result ? trend : null;
							}

						});
			}
		}
	}

	/**
	 * Asks the server for the shown comment count plus COMMENT_PAGE_SIZE. convert swaps the shown
	 * comment rows for the new list off the items list. onFinish marks the trend as loading and
	 * redraws the row at insertAt. onData clears loading and redraws everything when convert
	 * returned "OK", otherwise only the trend's row. onError clears loading and redraws insertAt.
	 */
	private void loadComments(final TrendData trendData,
							  final int totalCount, final int insertAt,
							  final int imageIndex) {
		DeyiUtils.fetchComments(context,
				totalCount + COMMENT_PAGE_SIZE, trendData.getId(), new DeyiUtils.ResultCallback<CommentData>() {
					@Override
					public void onData(Object data) {
						// 这里需要通知界面刷新
						trendData.setLoading(false);
						if (data != null) {
							notifyDataSetChanged();
						} else {
							int index = items.indexOf(trendData);
							if (index >= 0) {
								notifyItemChanged(index + HEADER_COUNT);
							}
						}
					}

					@Override
					public void onError(HttpException error,
										String msg) {
						trendData.setLoading(false);
						notifyItemChanged(insertAt);
					}

					@Override
					public Object convert(CommentData cd) {
						if (cd != null) {

							// getComment_num() is the trend's total comment count; it is passed as
							// the second argument of convertComments.
							int commentCount = trendData
									.getComment_num();
							ArrayList<CommentData> initCommentList = cd
									.getData();
							String trendId = trendData.getId();

							ArrayList<TrendData> newList = DeyiUtils.convertComments(
									0, commentCount,
									initCommentList,
									trendId);

							if (newList != null) {
								int position = items
										.indexOf(trendData);
								if (position >= 0) {
									// position is the items index of the tapped comment row.
									// Subtracting its imageIndex gives the index where the removal
									// of the totalCount shown comment rows starts.
									int innerInsertAt = position
											- imageIndex;

									// 移除原先已显示的评论项
									int count = totalCount;
									while (count > 0) {
										items.remove(innerInsertAt);
										count--;
									}

									// 原先位于列表末尾时直接追加
									if (position == items.size()
											+ totalCount - 1) {
										items.addAll(newList);
									}
									// 否则在原位置插入
									else {
										items.addAll(innerInsertAt,
												newList);
									}

									return "OK";
								}
							}
						}
						return null;
					}

					@Override
					public void onFinish() {
						trendData.setLoading(true);
						notifyItemChanged(insertAt);
					}
				});
	}

	/**
	 * Mirrors togglePraise, using is_fav and fav_num. Both favourite and cancelFavourite receive
	 * trend.id with the "collect" kind. Nothing happens unless the collect count is visible.
	 */
	private void toggleCollect(final ViewHolder holder, final TrendData trend) {
		if (holder.collectText.isShown()) {
			if ("0"
					.equals(trend.is_fav)) {
				DeyiUtils.favourite(context, trend.id,
						"collect",
						new DeyiUtils.ResultCallback<Boolean>() {
							TrendData original = null;

							@Override
							public void onData(Object data) {
								if (data != null) {
									ArrayList<TrendData> trendsWithOnePraised = (ArrayList<TrendData>) data;
									final TrendData trendWithOnePraised = trendsWithOnePraised
											.get(0);
									DeyiUtils.mergeTrend(true,
											listener.getTrendList(),
											trendWithOnePraised);
									int index = items
											.indexOf(trendWithOnePraised);
									if (index >= 0) {
										items.add(index,
												trendWithOnePraised);
										items.remove(index + 1);
										notifyItemChanged(index
												+ HEADER_COUNT);
									} else {
										items.clear();
										addItems(listener
												.getTrendList());
									}
								}
							}

							@Override
							public void onFinish() {
								DeyiUtils.setTextWithPulse(holder.collectText,
										String
												.valueOf(trend.fav_num + 1));
								original = new TrendData(
										trend);
								trend.is_fav = "1";
								trend.fav_num++;
							}

							@Override
							public void onError(HttpException error,
												String msg) {
								if (original != null) {
									int index = items.indexOf(trend);
									if (index >= 0) {
										items.add(index,
												original);
										items.remove(index + 1);
										notifyItemChanged(index
												+ HEADER_COUNT);
									}
								}
							}

							@Override
							public Object convert(Boolean result) {
								return result ? trend : null;
							}

						});
			} else {
				DeyiUtils.cancelFavourite(context, trend.id,
						"collect",
						new DeyiUtils.ResultCallback<Boolean>() {
							TrendData original = null;

							@Override
							public void onData(Object data) {
								if (data != null) {
									ArrayList<TrendData> trendsWithOnePraised = (ArrayList<TrendData>) data;
									final TrendData trendWithOnePraised = trendsWithOnePraised
											.get(0);
									DeyiUtils.mergeTrend(true,
											listener.getTrendList(),
											trendWithOnePraised);
									int index = items
											.indexOf(trendWithOnePraised);
									if (index >= 0) {
										items.add(index,
												trendWithOnePraised);
										items.remove(index + 1);
										notifyItemChanged(index
												+ HEADER_COUNT);
									} else {
										items.clear();
										addItems(listener
												.getTrendList());
									}
								}
							}

							@Override
							public void onError(HttpException error,
												String msg) {
								if (original != null) {
									int index = items.indexOf(trend);
									if (index >= 0) {
										items.add(index,
												original);
										items.remove(index + 1);
										notifyItemChanged(index
												+ HEADER_COUNT);
									}
								}
							}

							@Override
							public void onFinish() {
								original = new TrendData(
										trend);
								// Clamped at 0, like the praise cancel path.
								int val = trend.fav_num - 1;
								if (val < 0)
									val = 0;
								DeyiUtils.setTextWithPulse(holder.collectText, String
										.valueOf(val));
								trend.is_fav = "0";
								trend.fav_num = val;
							}

							@Override
							public Object convert(Boolean result) {
								return result ? trend : null;
							}

						});
			}
		}
	}

	/**
	 * A trend with exactly one image uses bigImage, and tapping it opens photo 0. Otherwise,
	 * imageIndex % 3 == 0 uses firstImage, the left column with its own spacing, and indices 1 and
	 * 2 use image. The chosen view opens the photo at imageIndex. The scale type stays CENTER
	 * while loading, when cancelled and on failure, and switches to CENTER_CROP only on success.
	 */
	private void bindImage(final ViewHolder holder, final int position) {
		final TrendData trendData = items.get(position
				- HEADER_COUNT);
		if (trendData.getHasDownloadDataSize() == 1) {
			// 显示大图
			holder.firstImage.setVisibility(View.GONE);
			holder.bigImage.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
			holder.bigImage
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.openPhotoView(position
									- HEADER_COUNT, 0);
						}
					});

			ImageLoader2.displayImage(holder.bigImage,
					trendData.getItemImage(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String source, View v) {
							holder.bigImage
									.setScaleType(ImageView.ScaleType.CENTER);
						}

						@Override
						public void onLoadingComplete(String source, View v, Bitmap image) {
							holder.bigImage
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}

						@Override
						public void onLoadingFailed(String source, View v, FailReason reason) {
							holder.bigImage
									.setScaleType(ImageView.ScaleType.CENTER);
						}

						@Override
						public void onLoadingStarted(String source, View v) {
							holder.bigImage
									.setScaleType(ImageView.ScaleType.CENTER);
						}
					}, false);
		} else {
			holder.bigImage.setVisibility(View.GONE);
			final ImageView bigImage;
			int index = trendData.getImageIndex() % 3;
			switch (index) {
				case 0:
					// 左对齐，带间距
					holder.image.setVisibility(View.GONE);
					holder.firstImage.setVisibility(View.VISIBLE);
					bigImage = holder.firstImage;
					break;
				case 1:
				case 2:
					// 默认对齐
					holder.image.setVisibility(View.VISIBLE);
					holder.firstImage.setVisibility(View.GONE);
					bigImage = holder.image;
					break;
				default:
					bigImage = null;
					break;
			}
			// 绑定大图点击效果
			final int imagePosition = trendData.getImageIndex();
			bigImage.setOnClickListener((View view) -> onImageClick(position, imagePosition, view));
			ImageLoader2.displayImage(bigImage, trendData.getItemImage(), new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String source, View v) {
					bigImage.setScaleType(ImageView.ScaleType.CENTER);
				}

				@Override
				public void onLoadingComplete(String source, View v, Bitmap image) {
					bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				@Override
				public void onLoadingFailed(String source, View v, FailReason reason) {
					bigImage.setScaleType(ImageView.ScaleType.CENTER);
				}

				@Override
				public void onLoadingStarted(String source, View v) {
					bigImage.setScaleType(ImageView.ScaleType.CENTER);
				}
			}, false);
		}
	}

	/**
	 * Reused tag views get new text and a new click listener, so a recycled view never opens the
	 * previous trend's tag.
	 */
	private void bindTag(final TextView tagView, final DefData tag, final TrendData data) {
		String topicText = tag.getTitle();
		tagView.setText(topicText);
		tagView.setOnClickListener(v -> onTagClick(data, topicText, tag, v));
	}

	/**
	 * A construction (deploy) order id takes precedence over a design order id. When both are
	 * empty, the order text and live label are hidden.
	 */
	private void bindOrderInfo(final TrendData trendData, final ViewHolder holder) {
		final String designOrderId = trendData.getDesign_order_id();
		final String deploy_order_id = trendData.getDeploy_order_id();
		trendData.getTopic_id();
		if (!TextUtils.isEmpty(deploy_order_id)) {
			holder.orderNumText.setVisibility(View.VISIBLE);
			holder.liveText.setVisibility(View.VISIBLE);
			holder.orderNumText.setText("施工合同：" + deploy_order_id);
			holder.orderNumText.setOnClickListener(v -> openCaseLiveByDeploy(deploy_order_id, v));
		} else {
			if (!TextUtils.isEmpty(designOrderId)) {
				holder.liveText.setVisibility(View.VISIBLE);
				holder.orderNumText.setVisibility(View.VISIBLE);
				holder.orderNumText.setText("设计合同：" + designOrderId);
				holder.orderNumText.setOnClickListener(v -> openCaseLiveByDesign(designOrderId, v));
			} else {
				holder.orderNumText.setVisibility(View.GONE);
				holder.liveText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * DeleteConfirmListener receives this adapter, the trend id and the bottom row's adapter
	 * position. DeleteCallback reads these later to remove the rows.
	 */
	private void confirmDelete(String itemId, int position) {
		ConfirmDialog confirmDialog = new ConfirmDialog(context,
				R.style.Dialog, new DeleteConfirmListener(this, itemId, position),
				R.string.delete_sure);
		confirmDialog.show();
	}

	private void onImageClick(int position, int imagePosition, View v) {
		listener.openPhotoView(position - HEADER_COUNT, imagePosition);
	}

	/**
	 * Public entry point used by the "more" button in the last comment row. totalCount is the
	 * number of comments already shown.
	 */
	public void loadMoreComments(final TrendData data, final int totalCount,
								 final int insertAt, final int imageIndex, final View v) {
		handleLoadMore(data, totalCount, insertAt, imageIndex, v);
	}

	public void releaseResources() {

	}

	/**
	 * Which fields are bound depends on viewType; all others stay null. Bind code must therefore
	 * only touch the fields of the row type it handles. The final else branch covers TYPE_MORE.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView topImage;  // 焦点图背景图片ImageView
		private View emptyView; // 空数据布局
		private TextView emptyText; //空白TextView

		private HorizontalScrollView tagsScroll;
		public LinearLayout tagsContainer;
		private LinearLayout headerContainer;

		private View rootLayout;
		public View searchBack;

		/**
		 * 时间text
		 */
		private TextView timeText;
		/**
		 * 用户名text
		 */
		private TextView nameText;

		/**
		 * 设计、施工师、用户
		 */
		private TextView userTypeText;
		private TextView contentText;
		/**
		 * 用户头像imageview
		 */
		private ImageView avatarImage;

		/**
		 * 推荐标识
		 */
		private ImageView digestIcon;
		/**
		 * 置顶标识
		 */
		private ImageView topIcon;

		private View askLayout;
		private TextView askTitleText;
		private ImageView askImage;

		private ImageView answerIcon;

		private RelativeLayout imageContainer;
		private WeakReference<ImageView> firstImageRef;
		private ImageView firstImage;
		private WeakReference<ImageView> bigImageRef;
		private ImageView bigImage;
		private WeakReference<ImageView> imageRef;
		private ImageView image;

		private View afterImageItem;
		private View praiseListLayout;
		private View expandLayout;
		private View bottomSpace;
		/**
		 * 点过赞的人的列表text
		 */
		private TextView praiseListText;

		/**
		 * 赞textview
		 */
		private TextView praiseText;

		/**
		 * 赞icon
		 */
		private ImageView praiseIcon;
		/**
		 * 讨论textview
		 */
		private TextView discussText;
		private TextView deleteText;
		private TextView orderNumText;
		private TextView liveText;

		private TextView collectText;

		private View moreCommentLayout;
		/**
		 * 查看更多回复按钮
		 */
		private Button moreCommentButton;
		/**
		 * 查看更多回复加载下载图标
		 */
		private ImageView loadingAnim;

		/**
		 * 评论layout
		 */
		private View commentLayout;
		private View lastSpace;

		/**
		 * 评论用户名text
		 */
		private TextView commentNameText;
		/**
		 * 评论“回复”二字
		 */
		public TextView commentAtText;
		/**
		 * 评论被回复者名字
		 */
		public TextView commentAtNameText;
		/**
		 * 评论content text
		 */
		private TextView commentContentText;

		private View footerLayout;
		private TextView footerText;
		private ImageView footerIcon;

		public ViewHolder(Context context, View v, int viewType) {
			super(v);
			if (viewType == TYPE_AD) {
				topImage = (ImageView) v.findViewById(R.id.iv_top);
			} else if (viewType == TYPE_NO_DATA) {
				emptyView = v.findViewById(R.id.nodata_caselive_ll);
				emptyText = (TextView) v.findViewById(R.id.nodata_caselive_tv);
				ViewUtils.setSecondaryTypeface(new TextView[]{emptyText});
			} else if (viewType == TYPE_TOP) {
				tagsScroll = (HorizontalScrollView) v
						.findViewById(R.id.active_tags_hl);
				tagsContainer = (LinearLayout) v
						.findViewById(R.id.active_tags_ll);
				headerContainer = (LinearLayout) v
						.findViewById(R.id.header_ll);

				rootLayout = v.findViewById(R.id.outermost_layout);
				searchBack = v.findViewById(R.id.search_back);

				timeText = (TextView) v.findViewById(R.id.time_text);
				nameText = (TextView) v
						.findViewById(R.id.name_text);
				userTypeText = (TextView) v
						.findViewById(R.id.user_type);
				contentText = (TextView) v
						.findViewById(R.id.content);

				avatarImage = (ImageView) v
						.findViewById(R.id.icon_image);

				digestIcon = (ImageView) v
						.findViewById(R.id.recommend_icon);
				topIcon = (ImageView) v
						.findViewById(R.id.top_icon);
				askLayout = v.findViewById(R.id.ll_ask);
				askTitleText = (TextView) v.findViewById(R.id.tv_ask_title);
				askImage = (ImageView) v.findViewById(R.id.iv_ask_img);
				answerIcon = (ImageView) v.findViewById(R.id.iv_deyi_answer);

				ViewUtils.setSecondaryTypeface(new TextView[]{
						timeText, footerText, nameText, userTypeText, contentText, askTitleText});
			} else if (viewType == TYPE_IMAGE) {
				imageContainer = (RelativeLayout) v
						.findViewById(R.id.image_content);
				firstImageRef = new WeakReference<>((ImageView) v.findViewById(R.id.trends_image_first));
				firstImage = firstImageRef.get();
				RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) firstImage.getLayoutParams();
				// The grid image views are made square at imageWidth, and bigImage below at
				// bigImageWidth, before layout.
				l.height = l.width = imageWidth;
				bigImageRef = new WeakReference<>((ImageView) v.findViewById(R.id.trends_image_big));
				bigImage = bigImageRef.get();
				l = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
				l.height = l.width = bigImageWidth;
				imageRef = new WeakReference<>((ImageView) v.findViewById(R.id.trends_image));
				image = imageRef.get();
				l = (RelativeLayout.LayoutParams) image.getLayoutParams();
				l.height = l.width = imageWidth;
			} else if (viewType == TYPE_BOTTOM) {
				afterImageItem = v.findViewById(R.id.after_image_item);
				praiseListLayout = v.findViewById(R.id.praise_list_ll);
				expandLayout = v.findViewById(R.id.expand_layout);
				bottomSpace = v.findViewById(R.id.bottom_space);
				praiseListText = (TextView) v.findViewById(R.id.praise_list_text);
				praiseText = (TextView) v.findViewById(R.id.praise_text);
				praiseIcon = (ImageView) v.findViewById(R.id.prise_icon);
				discussText = (TextView) v
						.findViewById(R.id.discuss_text);
				deleteText = (TextView) v.findViewById(R.id.delete_text);
				orderNumText = (TextView) v.findViewById(R.id.order_num_tv);
				liveText = (TextView) v.findViewById(R.id.tv_zhibo);
				collectText = (TextView) v.findViewById(R.id.collect_text);

				ViewUtils.setSecondaryTypeface(new TextView[]{
						praiseText, discussText, deleteText, praiseListText, orderNumText});
			} else if (viewType == TYPE_BOTTOM_COMMENT) {
				moreCommentLayout = v
						.findViewById(R.id.more_comment_layout);
				moreCommentButton = (Button) v
						.findViewById(R.id.more_comment_btn);
				// 动画
				loadingAnim = (ImageView) v
						.findViewById(R.id.anim_view_more);
				commentLayout = v
						.findViewById(R.id.comment_relative);
				lastSpace = v.findViewById(R.id.last_space);
				commentNameText = (TextView) v
						.findViewById(R.id.comment_name_text);
				commentAtText = (TextView) v.findViewById(R.id.comment_name_at);
				commentAtNameText = (TextView) v.findViewById(R.id.comment_name_at_name);
				commentContentText = (TextView) v
						.findViewById(R.id.comment_content_text);
				ViewUtils.setSecondaryTypeface(new TextView[]{
						commentNameText, commentContentText, commentAtNameText, commentAtText});
			} else {
				footerLayout = v.findViewById(R.id.footer_layout);
				footerText = (TextView) v.findViewById(R.id.footer_text);
				footerIcon = (ImageView) v.findViewById(R.id.footerview_anim);
			}
		}
	}

	/**
	 * Takes an items index, not an adapter position.
	 */
	public TrendData getItem(int position) {
		return items.get(position);
	}

	public int getDataCount() {
		return items.size();
	}

	/**
	 * The checks run in a fixed order: header rows first, then the footer at getItemCount() - 1,
	 * then the kind of items[position - HEADER_COUNT]. Example: 5 items give 8 rows, position 7 is
	 * TYPE_MORE, and position 4 reads items[2]. Any other kind returns -1, which equals TYPE_AD.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_AD;
		}
		if (position - 1 == 0) {
			return TYPE_NO_DATA;
		}
		if (position == getItemCount() - footerCount) {
			return TYPE_MORE;
		}
		int kind = items.get(position - HEADER_COUNT).getDataKind();
		if (kind == 0) {
			return TYPE_TOP;
		}
		if (kind == 1) {
			return TYPE_IMAGE;
		}
		if (kind == 2) {
			return TYPE_BOTTOM;
		}
		if (kind == 3) {
			return TYPE_BOTTOM_COMMENT;
		}
		return -1;
	}

	/**
	 * Each type inflates its own layout, and ViewHolder binds only that layout's views.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		ViewHolder holder = null;
		if (type == TYPE_AD) {
			View v = inflater.inflate(R.layout.trends_list_ad, viewGroup, false);
			holder = new ViewHolder(context, v, type);
		} else if (type == TYPE_NO_DATA) {
			View v = inflater.inflate(R.layout.trends_list_no_data, viewGroup, false);
			holder = new ViewHolder(context, v, type);
		} else if (type == TYPE_TOP) {
			View v = inflater.inflate(R.layout.trends_list_top, viewGroup, false);
			holder = new ViewHolder(context, v, type);
		} else if (type == TYPE_IMAGE) {
			View v = inflater.inflate(R.layout.trends_list_image_normal, viewGroup, false);
			holder = new ViewHolder(context, v, type);
		} else if (type == TYPE_BOTTOM) {
			View v = inflater.inflate(R.layout.trends_list_bottom, viewGroup, false);
			holder = new ViewHolder(context, v, type);
		} else if (type == TYPE_BOTTOM_COMMENT) {
			View v = inflater.inflate(R.layout.trends_list_bottom_comment, viewGroup, false);
			holder = new ViewHolder(context, v, type);
		} else if (type == TYPE_MORE) {
			View v = inflater.inflate(R.layout.item_bottom_more, viewGroup, false);
			holder = new ViewHolder(context, v, type);
		}
		return holder;
	}

	/**
	 * Only the ad row at position 0 is rebound to show the new focus data.
	 */
	public void setFocusData(FocusData data) {
		this.focusData = data;
		notifyItemChanged(0);
	}

	/**
	 * Loads the animation afresh on every call and makes the view visible first.
	 */
	public void startLoadingAnim(ImageView view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.updating);
			view.startAnimation(loadingAnim);
		}
	}

	@Override
	public void onBindViewHolder(final ViewHolder vh, final int position) {
		final int viewType = getItemViewType(position);
		if (viewType == TYPE_AD) {
			// With no focus data, the ad image is hidden. With focus data, a non-empty cover URL
			// shows it, while an empty URL leaves its visibility as it was.
			if (focusData == null) {
				headerMode = 2;
				vh.topImage.setVisibility(View.GONE);
			} else {
				if (context instanceof HomeActivity) {
					headerMode = 0;
				} else {
					headerMode = 2;
				}
				String url = focusData.getCover_img();
				if (!TextUtils.isEmpty(url)) {
					vh.topImage.setVisibility(View.VISIBLE);
					ImageLoader2.displayImage(vh.topImage, url);
				}
				vh.topImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = focusData.getUrl();
						// Only app-scheme URLs react to a tap. The home top is prepared, a view
						// count is reported, and the scheme is handled in the completion callback,
						// after restoring the home top.
						if (AppUtil.isAppScheme(url)) {
							listener.prepareHomeTop();
							AppUtil.updateViewCount(context, "streampinpic", focusData.getId(),
									new AppUtil.ResultCallback() {
										@Override
										public void onComplete() {
											listener.restoreHomeTop();
											AppUtil.handleAppScheme(context, focusData.getUrl());
										}
									});
						}
					}
				});
			}
		} else if (viewType == TYPE_NO_DATA) {
			// The empty-state view is visible only when there are no trend rows.
			if (this.items.size() > 0) {
				vh.emptyView.setVisibility(View.GONE);
			} else {
				vh.emptyView.setVisibility(View.VISIBLE);
			}
		} else if (viewType == TYPE_TOP) {
			vh.rootLayout.setVisibility(View.VISIBLE);
			// The custom header view goes only into the first items row, and only after
			// setHeaderView has supplied one. Every other top row clears its container, so a
			// recycled holder does not keep the header.
			if ((position - HEADER_COUNT) == 0 && hasHeaderView) {
				vh.headerContainer.setVisibility(View.VISIBLE);
				if (vh.headerContainer
						.getChildCount() <= 0) {
					if (headerView != null) {
						LinearLayout parent = (LinearLayout) headerView
								.getParent();
						if (parent != null) {
							// 确保切换回去的时候也可以增加该view
							if (!parent
									.equals(vh.headerContainer)) {
								parent.removeView(headerView);
								vh.headerContainer
										.addView(headerView);
							}
						} else {
							vh.headerContainer
									.addView(headerView);
						}
					}
				}

			} else {
				if (vh.headerContainer
						.getChildCount() > 0) {
					if (headerView != null) {
						vh.headerContainer
								.removeAllViews();
					}
				}
				vh.headerContainer
						.setVisibility(View.GONE);
			}

			final TrendData trend = items.get(position - HEADER_COUNT);
			String topicId = trend.topic_id;
			// A topic link wins when topics are not hidden and topic_id is neither empty nor "0".
			// Otherwise an answer link is shown if ask_answer_id is set, and the block is hidden
			// when neither applies.
			if (!topicHidden && !TextUtils.isEmpty(topicId)
					&& !"0".equals(topicId)) {
				vh.askLayout.setVisibility(View.VISIBLE);
				vh.askTitleText.setText(trend.topic_text);
				ImageLoader2.displayImage(vh.askImage, trend.topic_img);
				vh.askLayout.setOnClickListener((View v) -> openTopic(topicId, v));
			} else {
				if (!TextUtils.isEmpty(trend.ask_answer_id)) {
					vh.askLayout.setVisibility(View.VISIBLE);
					vh.askImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_question));
					vh.askTitleText.setText(trend.askTitle);
					vh.askLayout.setOnClickListener((View v) -> openAnswer(trend, v));
				} else {
					vh.askLayout.setVisibility(View.GONE);
				}
			}

			vh.timeText.setText(trend.getCreate_time());
			ImageLoader2.showUserType(vh.userTypeText,
					trend.getRoleid(), trend.getSigned_order(), trend.getUsergroup());
			// 是否小编推荐
			if (trend.getIs_digest().equals("1")) {
				vh.digestIcon.setVisibility(View.VISIBLE);
			} else {
				vh.digestIcon.setVisibility(View.GONE);
			}

			// 是否置顶推荐
			if (trend.getIs_top().equals("1")) {
				vh.topIcon.setVisibility(View.VISIBLE);
			} else {
				vh.topIcon.setVisibility(View.GONE);
			}

			vh.nameText.setText(trend.getUsername());

			String avatarUrl = trend.getAvatar_url();
			vh.avatarImage
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 只有用户角色才能进入个人动态页
							if (!(trend.getRoleid()
									.equals(String.valueOf(3)))
									&& !(trend.getRoleid()
									.equals(String.valueOf(2)))) {
								// Role ids other than "2" and "3" open the personal trends page.
								Intent intent = new Intent(
										context,
										MyTrendsActivity.class);
								intent.putExtra("uid", trend.getUid());
								intent.putExtra("unionid", trend.union_id);
								context.startActivity(intent);
								((Activity) context)
										.overridePendingTransition(
												R.anim.slide_in_from_right,
												R.anim.no_ani);
							} else {
								// For role ids "2" and "3", if a merchant page is already in
								// ActivityStack, the current activity is finished instead of
								// opening another.
								if (!(ActivityStack
										.getInstance()
										.containsActivity(
												(MerchantMainDetailActivity.class)))) {
									Intent goToSeller = new Intent(
											context,
											MerchantMainDetailActivity.class);

									goToSeller.putExtra(
											"uid", trend.getUid());
									goToSeller.putExtra(
											"roleid", trend.getRoleid());
									context.startActivity(goToSeller);
									((Activity) context)
											.overridePendingTransition(
													R.anim.slide_in_from_right,
													R.anim.no_ani);
								} else {
									((Activity) context).finish();
								}
							}
						}
					});
			ImageLoader2.displayAvatar(vh.avatarImage, avatarUrl,
					trend.getRoleid());

			vh.contentText.setText(trend.getDealContent());
			DeyiUtils.bindCopyOnLongClick(context, vh.contentText, trend.getDealContent());

			// The scroll is hidden first, so a trend with no tags does not show a recycled
			// holder's tags.
			vh.tagsScroll.setVisibility(View.GONE);
			if (!tagsHidden) {
				ArrayList<DefData> tagList = trend.getTags_text();
				final int total = vh.tagsContainer.getChildCount();
				if (tagList != null && tagList.size() > 0) {
					vh.tagsScroll.setVisibility(View.VISIBLE);
					final int newTotal = tagList.size();
					// Existing tag views are reused. When there are more views than tags, the
					// extras are removed from the end and the rest rebound: 5 views and 3 tags
					// remove views 4 and 3 and rebind 2 to 0. When there are fewer, existing views
					// are rebound and new ones inflated.
					if (total > newTotal) {
						for (int i = total - 1; i >= 0; i--) {
							if (i > newTotal - 1) {
								vh.tagsContainer.removeViewAt(i);
							} else {
								bindTag((TextView) vh.tagsContainer
										.getChildAt(i), tagList.get(i), trend);
							}
						}
					} else {
						for (int i = 0; i < newTotal; i++) {
							if (i > total - 1) {
								final DefData data = tagList.get(i);
								TextView tagTv = (TextView) inflater.inflate(
										R.layout.tends_list_active_tag_item, null);
								vh.tagsContainer.addView(tagTv);
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tagTv
										.getLayoutParams();
								lp.setMargins(0, 0, singleImageMarginRight, 0);
								bindTag(tagTv, data, trend);
							} else {
								bindTag((TextView) vh.tagsContainer
										.getChildAt(i), tagList.get(i), trend);
							}
						}
					}
				}

			}

			String isAskUser = trend.is_ask_user;
			// Values other than "0" and "1" leave the answer icon as it was.
			if ("0".equals(isAskUser)) {
				vh.answerIcon.setVisibility(View.GONE);
			} else if ("1".equals(isAskUser)) {
				vh.answerIcon.setVisibility(View.VISIBLE);
			}

		} else if (viewType == TYPE_IMAGE) {
			bindImage(vh, position);
		} else if (viewType == TYPE_BOTTOM) {
			final TrendData trendData = items.get(position
					- HEADER_COUNT);
			bindOrderInfo(trendData, vh);
			// 当前用户的动态显示删除
			if (App.userManager.isSameAccount(trendData.getUid(),
					trendData.getRoleid())) {
				// INVISIBLE, used for other users' trends, keeps the delete button's space, and
				// its click listener is cleared.
				vh.deleteText.setVisibility(View.VISIBLE);
				vh.deleteText
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								confirmDelete(trendData.getId(), position);
							}
						});

			} else {
				vh.deleteText.setVisibility(View.INVISIBLE);
				vh.deleteText.setOnClickListener(null);
			}

			int discussText = trendData.getComment_num();
			int praiseText = trendData.getPraise_num();
			vh.praiseText.setText(String.valueOf(praiseText));
			vh.discussText.setText(String.valueOf(discussText));

			// 讨论按钮绑定事件
			vh.discussText
					.setOnClickListener((View v) -> onCommentClick(vh, trendData, position, v));

			// 设置赞按钮选中状态
			if ("0".equals(trendData
					.getIs_praised())) {
				vh.praiseText.setSelected(false);
			} else {
				vh.praiseText.setSelected(true);
			}

			// 设置收藏按钮选中状态
			if ("0".equals(trendData.is_fav)) {
				vh.collectText.setSelected(false);
			} else {
				vh.collectText.setSelected(true);
			}

			// 仅问答动态显示收藏
			if (TextUtils.isEmpty(trendData.ask_answer_id)) {
				vh.collectText.setVisibility(View.GONE);
			} else {
				vh.collectText.setVisibility(View.VISIBLE);
				vh.collectText.setText(String
						.valueOf(trendData.fav_num));
				vh.collectText.setOnClickListener((View v) -> onCollectClick(vh, trendData, v));
			}

			vh.praiseText.setOnClickListener((View v) -> onPraiseClick(vh, trendData, v));

			// 处理点赞查看更多icon显示
			if (praiseText == 0) {
				// With no praises, the expand area shows only if there are comments. With praises,
				// both the expand area and the praiser list show.
				vh.praiseListLayout
						.setVisibility(View.GONE);
				if (discussText == 0) {
					vh.expandLayout
							.setVisibility(View.GONE);
				} else {
					vh.expandLayout
							.setVisibility(View.VISIBLE);
				}
			} else {
				vh.expandLayout
						.setVisibility(View.VISIBLE);
				String text = trendData.getSupportsString();
				vh.praiseListText.setText(text);
				vh.praiseListLayout
						.setVisibility(View.VISIBLE);
			}

			// 当有更多评论时，取消该empty space
			if (discussText > 0) {
				// The blank spacer is shown only when the trend has no comments.
				vh.bottomSpace.setVisibility(View.GONE);
			} else {
				vh.bottomSpace
						.setVisibility(View.VISIBLE);
			}

		} else if (viewType == TYPE_BOTTOM_COMMENT) {
			// The row is the last comment when the next items row is missing or is not kind 3.
			final int itemPosition = position - HEADER_COUNT;
			final int nextItemPostion = position - HEADER_COUNT + 1;

			final TrendData trendData = items.get(itemPosition);
			final int imageCount = trendData
					.getHasDownloadDataSize();
			final int totalCount = trendData.getComment_num();
			final int imageIndex = trendData.getImageIndex();

			// 判断是否为最后一条评论
			boolean isLastComment = !(nextItemPostion < this.items
					.size() && this.items.get(nextItemPostion)
					.getDataKind() == 3);

			if (isLastComment) {
				// 加载更多需求
				int shownTotalCount = imageCount;
				// For a comment row, getHasDownloadDataSize() is the number of comments shown.
				// Example: 3 shown of 12 makes the button visible, and a tap requests 3 + 10 = 13
				// comments.
				if (shownTotalCount < totalCount) {
					vh.moreCommentLayout.setVisibility(View.VISIBLE);
					if (trendData.isLoading()) {
						startLoadingAnim(vh.loadingAnim);
					} else {
						stopLoadingAnim(vh.loadingAnim);
					}

					vh.moreCommentButton.setOnClickListener((View v) -> loadMoreComments(trendData, shownTotalCount, position, imageIndex, v));
				} else {
					vh.moreCommentLayout.setVisibility(View.GONE);
				}
				vh.lastSpace.setVisibility(View.VISIBLE);
			} else {
				vh.moreCommentLayout.setVisibility(View.GONE);
				vh.lastSpace.setVisibility(View.GONE);
			}

			StringBuffer commentNameStr = null;
			final String atName = trendData.getUsername();
			if (TextUtils.isEmpty(atName)) {
				commentNameStr = new StringBuffer();
			} else {
				commentNameStr = new StringBuffer(atName);
			}
			String uid = trendData.getReply_to_uid(); // 被回复者uid
			String roleid = trendData.getReply_to_roleid(); // 被回复者roleid
			String unionId = trendData.reply_to_unionid; // 被回复者unionid
			String commentUnionId = trendData.union_id;
			String commentUid = trendData.getUid();
			String commentRoleId = trendData.getRoleid();
			String commentContent = trendData.getContent();
			// 不是回复他人的评论
			if (TextUtils.isEmpty(unionId)
					&& (uid == null || Integer.valueOf(uid) <= 0)) {
				// This is a plain comment: no reply-to union id and no positive reply-to uid.
				commentNameStr.append(":");
				vh.commentNameText.setText(commentNameStr);
				vh.commentAtText.setVisibility(View.GONE);
				vh.commentAtNameText.setText("");
				bindUserClick(vh.commentNameText, commentUid, commentRoleId, commentUnionId);
				vh.commentAtNameText.setOnClickListener(null);
				StringBuffer nameBuilder = new StringBuffer(vh.commentNameText
						.getText());
				StringBuffer contentBuilder = new StringBuffer()
						.append(nameBuilder).append(commentContent);

				// The content text starts with the name prefix again. Color 0 is fully
				// transparent, so the prefix takes up space without being seen.
				SpannableString objectSpan = new SpannableString(contentBuilder);
				// 名字部分透明
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						0);
				objectSpan.setSpan(colorSpan, 0,
						nameBuilder.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				vh.commentContentText
						.setText(objectSpan);
			} else {
				String atRealyName = trendData
						.getReply_to_username();
				StringBuffer realNameStr = null;
				if (!TextUtils.isEmpty(atRealyName)) {
					realNameStr = new StringBuffer(atRealyName);
				} else {
					realNameStr = new StringBuffer();
				}
				realNameStr.append(":");

				vh.commentNameText.setText(atName);
				vh.commentAtText.setVisibility(View.VISIBLE);
				vh.commentAtNameText.setText(realNameStr);

				bindUserClick(vh.commentNameText, commentUid, commentRoleId, commentUnionId);
				bindUserClick(vh.commentAtNameText, uid, roleid, unionId);

				// The invisible prefix is the commenter's name, then the layout's reply label,
				// then "target:". For example, "A" replying to "B" gives "A" + label + "B:".
				commentNameStr.append(vh.commentAtText.getText());
				commentNameStr.append(vh.commentAtNameText
						.getText());
				StringBuffer contentBuilder = new StringBuffer()
						.append(commentNameStr).append(commentContent);
				SpannableString objectSpan = new SpannableString(contentBuilder);
				// 名字部分透明
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						0);
				objectSpan.setSpan(colorSpan, 0, commentNameStr.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				vh.commentContentText
						.setText(objectSpan);
			}

			vh.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 登录才能评论
					if (App.userManager.isLoggedIn() || App.userManager.isUserIdSet()) {
						// Logged-in users reply to the commenter, except on their own comment,
						// which opens a plain comment input. Users with only a user id follow the
						// same rule using the third-party account check. Guests go to
						// LoginActivity.
						if (App.userManager.isLoggedIn()) {
							if (!App.userManager.isSameAccount(
									commentUid, commentRoleId)) {
								listener.showCommentInput(trendData,
										itemPosition, position, commentRoleId, commentUid, commentUnionId,
										atName, vh.commentLayout.getHeight());
							} else {
								listener.showCommentInputAt(
										trendData, itemPosition,
										position,
										vh.commentLayout.getHeight());
							}
						} else {
							if (!App.userManager.isSameThirdAccount(commentUid,
									commentRoleId, commentUnionId)) {
								listener.showCommentInput(trendData,
										itemPosition, position, commentRoleId, commentUid, commentUnionId,
										atName, vh.commentLayout.getHeight());
							} else {
								listener.showCommentInputAt(
										trendData, itemPosition,
										position,
										vh.commentLayout.getHeight());
							}
						}
					} else {
						Intent loginIntent = new Intent(context,
								LoginActivity.class);
						context.startActivity(loginIntent);
						((Activity) context)
								.overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.no_ani);
					}
				}

			});
			vh.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showCommentMenu(position, commentRoleId, commentUid,
							commentUnionId, trendData.getId(),
							trendData.getCommentId(), commentContent);
					// Returning true consumes the long press, so the click listener does not
					// fire on release.
					return true;
				}
			});
		} else {

			// The footer branch sets headerMode like the ad row: 0 only for a HomeActivity with
			// focus data.
			if (context instanceof HomeActivity && focusData != null) {
				headerMode = 0;
			} else {
				headerMode = 2;
			}

			// 在attach和detach时设置文字显示状态
			final TextView footerText = vh.footerText;
			// A new attach-state listener is added on every bind. It refreshes the footer text and
			// icon when the icon enters or leaves the window.
			vh.footerIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					updateFooter(v, footerText, true, viewType);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					updateFooter(v, footerText, false, viewType);
				}
			});

		}
	}

	/**
	 * A null view is ignored. The header is inserted into the first top row the next time that row
	 * is bound.
	 */
	public void setHeaderView(View view) {
		if (view == null) {
			return;
		}
		hasHeaderView = true;
		headerView = view;
	}

	/**
	 * Tags are hidden from the next bind on; nothing here turns them back on.
	 */
	public void disableTags() {
		tagsHidden = true;
	}

	public void setTopicHidden(boolean topicHidden) {
		this.topicHidden = topicHidden;
	}

	public void stopLoadingAnim(ImageView loadingAnim) {
		if (loadingAnim != null) {
			loadingAnim.clearAnimation();
			loadingAnim.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// Example: 5 trend rows give 5 + 2 + 1 = 8 positions.
		return items.size() + HEADER_COUNT + footerCount; // dataset count + header + footer
	}

	/**
	 * Unlike the bind branches, this ignores whether focus data is set.
	 */
	public void refreshHeaderMode() {
		if (context instanceof HomeActivity) {
			headerMode = 0;
		} else {
			headerMode = 2;
		}
	}

	public boolean isHeaderShown() {
		return hasHeaderView;
	}

	/**
	 * Returns false only while loadState is STATE_LOADING, and true in every other state,
	 * including STATE_NO_MORE.
	 */
	public boolean hasMoreData() {
		return loadState != STATE_LOADING;
	}

	/**
	 * Returns -1 for positions that putItemHeight has not recorded.
	 */
	public int getItemHeight(int position) {
		if (itemHeights.size() > position) {
			return itemHeights.get(position);
		} else {
			return -1;
		}
	}

}
