/*
 * Drives a fixed-order RecyclerView screen: position 0 is a banner carousel, 1 an entry grid, 2 a
 * row of three recommend images, then one row per welfare item, then a budget-calculator row and a
 * final contact row. The row layout is derived from welfareCount alone, so getItemCount and
 * getItemViewType must agree with it, and setWelfares is what shifts every row after the welfare
 * block. Clicks on shared views all go through onClick, which dispatches on view id; welfare rows
 * use their own per-item listeners instead. Most navigation first sets HomeActivity's skipTabClick
 * flag, and several targets are opened only when ActivityStack does not already hold that
 * activity.
 */
package com.mivara.deyijia.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ChatMessageActivity;
import com.mivara.deyijia.activity.DecorateBudgetActivity;
import com.mivara.deyijia.activity.DepAndDesActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.NewStrategyActivity;
import com.mivara.deyijia.activity.WelfareDetailWhiteActivity;
import com.mivara.deyijia.activity.WelfareJunActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.LocalityCaseData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.fragment.LiveCaseFragment;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.widget.BannerImageLoader;
import com.mivara.deyijia.widget.BannerTitleLoader;
import com.mivara.deyijia.widget.StateButton;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class LocalityCaseAdapter extends BaseRecyclerAdapter<LocalityCaseAdapter.ViewHolder, LocalityCaseData> implements View.OnClickListener {

	/**
	 * Public alias whose value equals TYPE_ENTRY, so code outside that compares against it matches
	 * the entry row.
	 */
	public static final int TYPE_SIX = 1;
	protected static final int TYPE_BANNER = 0;
	protected static final int TYPE_ENTRY = 1;
	protected static final int TYPE_SECOND = 2;
	protected static final int TYPE_THIRD = 3;
	protected static final int TYPE_FORTH = 4;
	/**
	 * Used directly as the view type of the last row; its value only needs to differ from the
	 * other row types.
	 */
	protected static final int TYPE_TEN = 7;
	/**
	 * Height in pixels given to the subscribe image in the entry row, a third of the screen width.
	 */
	private int gridHeight;
	/**
	 * Widths in pixels passed to the image loader for the recommend row. For a 1080 px screen,
	 * wideWidth is 1080 / 9 * 5 = 600 and narrowWidth is 1080 - 600 - spacing.
	 */
	private final float wideWidth;
	private final float narrowWidth;
	private LayoutInflater inflater;
	private ArrayList<FocusData> bannerList = new ArrayList<FocusData>();
	private ArrayList<FocusData> recommendList = new ArrayList<FocusData>();
	/**
	 * Held as the caller's own list object after setCompanyLiveCases, not a copy.
	 */
	private ArrayList<MerchatDetailData.CompanyLiveCase> companyLiveCases = new ArrayList<MerchatDetailData.CompanyLiveCase>();
	private ArrayList<FocusData> entryList = new ArrayList<>();
	private ArrayList<GWDatas> welfareList = new ArrayList<>();
	private Context context;
	/**
	 * Number of welfare rows, kept equal to welfareList.size() by setWelfares; every row index
	 * after position 2 is offset by it.
	 */
	private int welfareCount = 0;
	/**
	 * The hosting fragment, used for the loading indicator, the find-home action and as the owner
	 * of the permission request.
	 */
	private LiveCaseFragment listener;
	private TextView titleView;

	public LocalityCaseAdapter(Context context, LiveCaseFragment listener) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
		context.getResources().getDisplayMetrics();
		final float spacing = context.getResources().getDimensionPixelSize(R.dimen.normal_line);
		final int screenWidth = App.screenWidth;
		wideWidth = screenWidth / 9f * 5f;
		narrowWidth = screenWidth - wideWidth - spacing;
		gridHeight = screenWidth / 3;
	}

	/**
	 * The banner reports a position one greater than the list index, so a click at position 1
	 * opens bannerList.get(0). The loading indicator is switched on before the address is opened.
	 */
	private void openBanner(int pos) {
		if (!bannerList.isEmpty()) {
			HomeActivity.getInstance().skipTabClick = true;
			listener.setLoading(true);
			FocusData item = bannerList.get(pos - 1);
			AppUtil.openFocusAddress(context, item);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	private void onWelfareGetClick(GWDatas gwDatas, View v) {
		openWelfareDetail(gwDatas);
	}

	private void onWelfareItemClick(GWDatas gwDatas, View v) {
		openWelfareDetail(gwDatas);
	}

	private void openWelfareList(View v) {
		HomeActivity.getInstance().skipTabClick = true;
		Intent i = new Intent(context, WelfareJunActivity.class);
		context.startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	/**
	 * Prefers the item's jump_url and falls back to its link only when jump_url is null or empty;
	 * either string goes to AppUtil.handleAppScheme.
	 */
	private void openRecommendUrl(int pos) {
		String goodId = recommendList.get(pos).getJump_url();
		HomeActivity.getInstance().skipTabClick = true;
		if (TextUtils.isEmpty(goodId)) {
			AppUtil.handleAppScheme(context, recommendList.get(pos).getLink());
		} else {
			AppUtil.handleAppScheme(context, goodId);
		}
	}

	/**
	 * Returns early while the fragment already shows loading, so repeated taps do not start a
	 * second view-count update. The URL opens only from the onComplete callback, after the count
	 * update for the item's id under "home_recommends".
	 */
	private void trackAndOpenRecommend(int pos) {
		if (listener.isLoadingShown()) {
			return;
		}
		listener.setLoading(true);
		AppUtil.updateViewCount(context, "home_recommends", recommendList.get(pos).getId(), new AppUtil.ResultCallback() {
			@Override
			public void onComplete() {
				openRecommendUrl(pos);
			}
		});
	}

	/**
	 * Opens the detail screen with the item's id under the GWDatas_id key, and does nothing if a
	 * WelfareDetailWhiteActivity is already on the activity stack.
	 */
	private void openWelfareDetail(GWDatas item) {
		HomeActivity.getInstance().skipTabClick = true;
		boolean isShown = ActivityStack.getInstance().containsActivity(WelfareDetailWhiteActivity.class);
		if (!isShown) {
			Intent i = new Intent(context, WelfareDetailWhiteActivity.class);
			Bundle b = new Bundle();
			b.putString(GWDatas.GWDatas_id, item.getId());
			i.putExtras(b);
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	/**
	 * Reports the stored banner list size; the banner row itself is always counted in
	 * getItemCount, even when this is zero.
	 */
	public int getBannerCount() {
		return bannerList.size();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.case_order_num_icon:
				trackAndOpenRecommend(0);
				break;
			case R.id.case_second_icon:
				trackAndOpenRecommend(1);
				break;
			case R.id.img_subscribe:
				DeyiUtils.openWebPage(context, "https://home.example/tool/zxzt", "四大装修服务极速预约", true);
				break;
			case R.id.tv_authentication_businesses:
				HomeActivity.getInstance().skipTabClick = true;
				Intent depAndDesIntent = new Intent(context, DepAndDesActivity.class);
				depAndDesIntent.putExtra("position", 0);
				context.startActivity(depAndDesIntent);
				break;
			case R.id.tv_beautiful_photo:
				if (listener != null) {
					listener.openFindMyHome();
				}
				break;
			case R.id.tv_call:
				// Asks for both permissions as one combined result delivered to the consumer
				// below; the request is tied to the fragment held in listener.
				RxPermissions rxPermissions = new RxPermissions(listener);
				rxPermissions
					.requestEachCombined(Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.CALL_PHONE)
					.subscribe(new Consumer<Permission>() {
						@Override
						public void accept(Permission permission) throws Exception {
							// The call starts only when the permission result's granted flag is set. The
							// help dialog appears only when both granted and the rationale flag are unset.
							if (permission.granted) {
								HomeActivity.getInstance().skipTabClick = true;
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + App.servicePhone));
								context.startActivity(intent);
								MobclickAgent.onEvent(context, "call");
							} else if (!permission.shouldShowRequestPermissionRationale) {
								AppUtil.showHelpDialog(LocalityCaseAdapter.this.context);
							}
						}
					});
				break;
			case R.id.tv_consult:
				// A logged-in user goes to the chat screen with the service role id and uid;
				// anyone else goes to login. Each target is opened only when it is not already on
				// the activity stack.
				if (App.userManager.isLoggedIn()) {
					boolean isShown = ActivityStack.getInstance().containsActivity(ChatMessageActivity.class);
					if (!isShown) {
						HomeActivity.getInstance().skipTabClick = true;
						Intent chatIntent = new Intent(context, ChatMessageActivity.class);
						chatIntent.putExtra("roleid", App.serviceRoleId);
						chatIntent.putExtra("uid", App.serviceUid);
						context.startActivity(chatIntent);
					}
				} else {
					boolean isShown = ActivityStack.getInstance().containsActivity(LoginActivity.class);
					if (!isShown) {
						HomeActivity.getInstance().skipTabClick = true;
						Intent intentLogin = new Intent(context, LoginActivity.class);
						context.startActivity(intentLogin);
					}
				}
				break;
			case R.id.tv_easy_group: {
				boolean isShown = ActivityStack.getInstance().containsActivity(WelfareJunActivity.class);
				if (!isShown) {
					HomeActivity.getInstance().skipTabClick = true;
					Intent i = new Intent(context, WelfareJunActivity.class);
					context.startActivity(i);
				}
			}
				break;
			case R.id.tv_scan_code:
				listener.setLoading(true);
				HomeActivity.getInstance().skipTabClick = true;
				DeyiUtils.openWebPage(context, AppUtil.urlDecorationGuanjia, "微信管家", true);
				break;
			// 打开人才测评
			case R.id.tv_talent_evaluation:
				Intent strategyIntent = new Intent(context, NewStrategyActivity.class);
				context.startActivity(strategyIntent);
				break;
			case R.id.iv_calculate:
				Intent intent = new Intent(context, DecorateBudgetActivity.class);
				context.startActivity(intent);
				break;
			default:
				trackAndOpenRecommend(2);
				break;
		}
		((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	/**
	 * 获取列表总数
	 */
	@Override
	public int getItemCount() {
		// One banner, one entry, one recommend, one calculator and one contact row, plus one row
		// per welfare item; with welfareCount 2 this gives 7 rows.
		return welfareCount + 5;
	}

	/**
	 * 绑定数据
	 */
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Each branch only touches the holder fields that ViewHolder filled in for the same view
		// type; the others are null.
		final int viewType = getItemViewType(position);
		if (viewType == TYPE_BANNER) {
			// With banners, the carousel replaces the static image. The indicator gravity set here
			// runs after the value set in the ViewHolder constructor, so it is the one that
			// remains.
			if (!bannerList.isEmpty()) {
				holder.bannerImage.setVisibility(View.GONE);
				holder.bannerView.setVisibility(View.VISIBLE);
				holder.bannerView.setImages(bannerList);
				holder.bannerView.setIndicatorGravity(6);
				holder.bannerView.setOnBannerClickListener(bannerPosition -> openBanner(bannerPosition));
				holder.bannerView.start();
				// Auto-play starts when the carousel is attached to the window and stops when it
				// is detached, so it does not keep cycling off screen.
				holder.bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
						if (viewType == TYPE_BANNER) {
							holder.bannerView.startAutoPlay();
						}
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						holder.bannerView.stopAutoPlay();
					}
				});
			} else {
				// With no banners a default drawable is shown and the carousel is hidden.
				holder.bannerImage.setVisibility(View.VISIBLE);
				holder.bannerView.setVisibility(View.GONE);
				holder.bannerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.banner_defaule_icon));
			}
		} else if (viewType == TYPE_ENTRY) {
			holder.beautyPhotoText.setOnClickListener(this);
			holder.easyGroupText.setOnClickListener(this);
			holder.talentEvalText.setOnClickListener(this);
			holder.businessAuthText.setOnClickListener(this);
			holder.subscribeImage.setOnClickListener(this);
			// Gives the subscribe image the full row width and a height of gridHeight.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight);
			holder.subscribeImage.setLayoutParams(layoutParams);
		} else if (viewType == TYPE_SECOND) {
			if (recommendList != null && recommendList.size() > 2) {
				// This reads entries 0 to 2, so the row is filled only when recommendList holds at
				// least three items. The first uses the narrow width and the other two use the
				// wide width.
				String url1 = recommendList.get(0).getCover_img();
				String url2 = recommendList.get(1).getCover_img();
				String url3 = recommendList.get(2).getCover_img();
				ImageLoader2.displayImage(holder.orderNumIcon, url1, (int) narrowWidth);
				ImageLoader2.displayImage(holder.secondIcon, url2, (int) wideWidth);
				ImageLoader2.displayImage(holder.thirdIcon, url3, (int) wideWidth);
				// All three icons use this adapter as listener; onClick maps their ids to
				// recommend indices 0, 1 and, through the default branch, 2.
				holder.orderNumIcon.setOnClickListener(this);
				holder.secondIcon.setOnClickListener(this);
				holder.thirdIcon.setOnClickListener(this);
			}
		} else if (viewType == TYPE_THIRD) {
			// Welfare rows start at position 3, so position 3 reads welfareList.get(0); only that
			// first row shows the section header layout.
			final int idx = position - TYPE_THIRD;
			final GWDatas item = welfareList.get(idx);
			if (idx == 0) {
				holder.easyLayout.setVisibility(View.VISIBLE);
			} else {
				holder.easyLayout.setVisibility(View.GONE);
			}
			// getIs_new() and getIs_official() must not be null, since equals is called on them;
			// any value other than "1" hides the badge.
			if (item.getIs_new().equals("1")) {
				holder.newImage.setVisibility(View.VISIBLE);
			} else {
				holder.newImage.setVisibility(View.GONE);
			}
			if (item.getIs_official().equals("1")) {
				holder.officialImage.setVisibility(View.VISIBLE);
			} else {
				holder.officialImage.setVisibility(View.GONE);
			}
			holder.welfareTitle.setText(item.getTitle());
			String welfareImageUrl = item.cover_img_transverse;
			// Only onLoadingComplete, which receives a Bitmap, stretches the image with FIT_XY. The other
			// callbacks keep CENTER so a placeholder is not distorted.
			ImageLoader2.displayImage(holder.welfareImage, welfareImageUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String s, View view) {
					if (view != null) {
						ImageView iv = (ImageView) view;
						iv.setScaleType(ImageView.ScaleType.CENTER);
					}
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					if (view != null) {
						ImageView iv = (ImageView) view;
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					if (view != null) {
						ImageView iv = (ImageView) view;
						iv.setScaleType(ImageView.ScaleType.CENTER);
					}
				}

				@Override
				public void onLoadingStarted(String s, View view) {
					if (view != null) {
						ImageView iv = (ImageView) view;
						iv.setScaleType(ImageView.ScaleType.CENTER);
					}
				}
			}, false);
			// max_nums arrives as a string and must parse as an integer or parseInt throws.
			// Example: max_nums "10" and num 3 show "剩余7份".
			int num = Integer.parseInt(item.getMax_nums()) - item.getNum();
			holder.prePriceText.setText("剩余" + num + "份");
			// Sold out disables the button as "已抢光". Otherwise an is_released_to_user of 0 enables
			// it as "报名领取", and any other value disables it as "已领取".
			if (item.getSold_out() == 1) {
				holder.getButton.setText("已抢光");
				holder.getButton.setEnabled(false);
			} else {
				if (item.getIs_released_to_user() == 0) {
					holder.getButton.setText("报名领取");
					holder.getButton.setEnabled(true);
				} else {
					holder.getButton.setEnabled(false);
					holder.getButton.setText("已领取");
				}
			}
			// The listeners are set again on every bind so they refer to the item now shown in
			// this recycled holder. The button and the whole row both open the same detail screen.
			holder.getButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onWelfareGetClick(item, v);
				}
			});
			holder.welfareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onWelfareItemClick(item, v);
				}
			});
			// The "more" text is in the header layout, which is visible only on the first welfare
			// row.
			holder.moreText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openWelfareList(v);
				}
			});
		} else if (viewType == TYPE_FORTH) {
			holder.calculateImage.setOnClickListener(this);
		} else if (viewType == TYPE_TEN) {
			holder.consultText.setOnClickListener(this);
			holder.callText.setOnClickListener(this);
			holder.scanCodeText.setOnClickListener(this);
		}
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = -1;
		if (position == 0) {
			viewType = TYPE_BANNER;
		} else if (position == 1) {
			viewType = TYPE_ENTRY;
		} else if (position == 2) {
			viewType = TYPE_SECOND;
		} else if (position < welfareCount + 3) {
			viewType = TYPE_THIRD;
		} else if (position == welfareCount + 3) {
			viewType = TYPE_FORTH;
		} else {
			viewType = TYPE_TEN;
		}
		return viewType;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		ViewHolder holder = null;
		if (viewType == TYPE_BANNER) {
			View itemView = inflater.inflate(R.layout.item_live_case_second, parent, false);
			holder = new ViewHolder(context, itemView, viewType);
		} else if (viewType == TYPE_ENTRY) {
			View itemView = inflater.inflate(R.layout.item_live_case_third, parent, false);
			holder = new ViewHolder(context, itemView, viewType);
		} else if (viewType == TYPE_SECOND) {
			View itemView = inflater.inflate(R.layout.item_live_case_forth, parent, false);
			holder = new ViewHolder(context, itemView, viewType);
		} else if (viewType == TYPE_THIRD) {
			View itemView = inflater.inflate(R.layout.item_live_case_six, parent, false);
			holder = new ViewHolder(context, itemView, viewType);
		} else if (viewType == TYPE_FORTH) {
			View itemView = inflater.inflate(R.layout.item_live_case_seven, parent, false);
			holder = new ViewHolder(context, itemView, viewType);
		} else if (viewType == TYPE_TEN) {
			View itemView = inflater.inflate(R.layout.item_live_case_ten, parent, false);
			holder = new ViewHolder(context, itemView, viewType);
		}
		return holder;
	}

	/**
	 * Copies the given banners; the list refreshes only when the new list is non-empty, so an
	 * empty list clears the data without redrawing the banner row.
	 */
	public void setBanners(ArrayList<FocusData> mBanners) {
		bannerList.clear();
		bannerList.addAll(mBanners);
		if (bannerList.size() > 0) {
			notifyDataSetChanged();
		}
	}

	/**
	 * The entry row sits at position 1, the same number as TYPE_ENTRY, so that constant is used as
	 * the position to refresh.
	 */
	public void setEntries(ArrayList<FocusData> list) {
		entryList.clear();
		entryList.addAll(list);
		if (entryList.size() > 0) {
			notifyItemChanged(TYPE_ENTRY);
		}
	}

	/**
	 * With isReset the previously held list is emptied before the reference is replaced. Without
	 * it the old list is simply dropped, so the two modes differ only in what happens to that old
	 * list object.
	 */
	public void setCompanyLiveCases(ArrayList<MerchatDetailData.CompanyLiveCase> list, boolean isReset) {
		if (isReset) {
			companyLiveCases.clear();
		}
		companyLiveCases = list;
	}

	/**
	 * Like setBanners, an empty list is stored but does not trigger a refresh. The recommend row
	 * needs at least three entries to draw.
	 */
	public void setRecommends(ArrayList<FocusData> mRecommends) {
		recommendList.clear();
		recommendList.addAll(mRecommends);
		if (recommendList.size() > 0) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Always refreshes, because changing welfareCount moves the calculator and contact rows and
	 * changes the item count.
	 */
	public void setWelfares(ArrayList<GWDatas> list) {
		welfareList.clear();
		welfareList.addAll(list);
		welfareCount = welfareList.size();
		notifyDataSetChanged();
	}

	/**
	 * Looks up only the views used by its own view type, so the same class serves every row layout
	 * and the fields of other types stay null.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView orderNumIcon;
		private ImageView secondIcon;
		private ImageView thirdIcon;
		private ImageView bannerImage;
		private TextView moreText;
		private TextView easyText;
		private TextView beautyPhotoText;
		private TextView titleText;
		private ImageView welfareImage;
		private TextView welfareTitle;
		private StateButton getButton;
		private TextView priceText;
		private TextView prePriceText;
		private Banner bannerView;
		private RelativeLayout welfareLayout;
		private TextView easyGroupText;
		private TextView talentEvalText;
		private TextView businessAuthText;
		private ImageView subscribeImage;
		private ImageView officialImage;
		private ImageView newImage;
		private RelativeLayout easyLayout;
		private TextView consultText;
		private TextView callText;
		private TextView scanCodeText;
		private ImageView calculateImage;
		private DesignAdapter designAdapter;

		public ViewHolder(Context context, View itemView, int viewType) {
			super(itemView);
			if (viewType == TYPE_BANNER) {
				bannerView = (Banner) itemView.findViewById(R.id.banner);
				bannerImage = (ImageView) itemView.findViewById(R.id.img);
				//设置banner样式
				bannerView.setBannerStyle(4);
				//设置指示器位置（当banner模式中有指示器时）
				bannerView.setIndicatorGravity(7);
				// The loader is built with the full screen width and the carousel height read at
				// construction time.
				bannerView.setImageLoader(new BannerImageLoader(App.screenWidth, bannerView.getHeight()));
				//设置标题集合（当banner样式有显示title时）
				bannerView.setBannerTitleLoader(new BannerTitleLoader());
				bannerView.setBannerAnimation(Transformer.DepthPage);
				bannerView.setBannerTitleTypeface(App.fallbackTypeface);
				//设置自动轮播
				bannerView.isAutoPlay(true);
				//设置轮播时间
				bannerView.setDelayTime(2000);
			} else if (viewType == TYPE_ENTRY) {
				beautyPhotoText = (TextView) itemView.findViewById(R.id.tv_beautiful_photo);
				easyGroupText = (TextView) itemView.findViewById(R.id.tv_easy_group);
				businessAuthText = (TextView) itemView.findViewById(R.id.tv_authentication_businesses);
				talentEvalText = (TextView) itemView.findViewById(R.id.tv_talent_evaluation);
				subscribeImage = (ImageView) itemView.findViewById(R.id.img_subscribe);
				ViewUtils.setSecondaryTypeface(new TextView[]{beautyPhotoText, easyGroupText, businessAuthText, talentEvalText});
			} else if (viewType == TYPE_SECOND) {
				orderNumIcon = (ImageView) itemView.findViewById(R.id.case_order_num_icon);
				secondIcon = (ImageView) itemView.findViewById(R.id.case_second_icon);
				thirdIcon = (ImageView) itemView.findViewById(R.id.case_third_icon);
			} else if (viewType == TYPE_THIRD) {
				easyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_weal_easy);
				easyText = (TextView) itemView.findViewById(R.id.tv_weal_easy);
				moreText = (TextView) itemView.findViewById(R.id.tv_weal_more);
				welfareLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_welfare);
				welfareImage = (ImageView) itemView.findViewById(R.id.image);
				officialImage = (ImageView) itemView.findViewById(R.id.iv_official);
				newImage = (ImageView) itemView.findViewById(R.id.iv_new);
				welfareTitle = (TextView) itemView.findViewById(R.id.title);
				getButton = (StateButton) itemView.findViewById(R.id.get);
				priceText = (TextView) itemView.findViewById(R.id.price);
				prePriceText = (TextView) itemView.findViewById(R.id.pre_price);
				// The price view is hidden for every welfare row; only the remaining count in
				// prePriceText is shown.
				priceText.setVisibility(View.GONE);
				ViewUtils.setSecondaryTypeface(new TextView[]{easyText, welfareTitle, moreText});
				ViewUtils.setPrimaryTypeface(new TextView[]{prePriceText, priceText});

			} else if (viewType == TYPE_FORTH) {
				calculateImage = (ImageView) itemView.findViewById(R.id.iv_calculate);
			} else if (viewType == TYPE_TEN) {
				consultText = (TextView) itemView.findViewById(R.id.tv_consult);
				callText = (TextView) itemView.findViewById(R.id.tv_call);
				scanCodeText = (TextView) itemView.findViewById(R.id.tv_scan_code);
				ViewUtils.setSecondaryTypeface(new TextView[]{consultText, callText, scanCodeText});
			}
		}
	}
}
