/*
 * A RecyclerView adapter that lists crowd-funding entries and adds one trailing "load more" row,
 * with every row inflated from the same layout. On each bind, the adapter shows either the entry
 * section or the footer section of that row. When the footer is bound while entries exist, its
 * text and image views are stored in fields. setFooterLoading later uses those views to switch
 * between an animated loading state and idle text, and it also flips the refreshing flag that
 * canLoadMore reads. Tapping an entry opens the detail activity with the entry's id, unless that
 * activity is already on the stack.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CrowdFundingActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

/**
 * Description: 众筹列表适配类
 */

public class CrowdFundingAdapter2 extends BaseRecyclerAdapter<CrowdFundingAdapter2.CrowdFundingViewHolder, CrowdFundingData> {
                  private LayoutInflater inflater;
                  private Context context;
                  /**
                   * Holds the footer's text view only while the footer row is bound with a
                   * non-empty list, and is null otherwise; hasFooterText and setFooterLoading use
                   * null to mean there is no visible footer.
                   */
                  private TextView footerText;
                  private ImageView footerImage;
                  //底部加载更多条目数
                  private int footerCount = 1;
                  //是否正在刷新
                  private boolean refreshing = false;


                  /**
                   * The context is used for inflating rows, loading the footer animation and
                   * starting the detail screen; the click handler casts it to Activity, so it must
                   * be an Activity.
                   */
                  public CrowdFundingAdapter2(Context context) {
                                   this.context = context;
                                   this.inflater = LayoutInflater.from(context);
                  }

                  /**
                   * 格式化筹群金额
                   */
                  public String formatPrice(double price) {
                                   // 25000 gives 2.5, which is at least 1, so the result is the
                                   // formatted 2.5 followed by "万"; 8000 gives 0.8, so the
                                   // formatted 8000 is followed by "元"; exactly 10000 takes the
                                   // "万" branch.
                                   double tenThousands = price / 10000;
                                   if (tenThousands >= 1) {
                                                     return AppUtil.formatDecimal(tenThousands) + "万";
                                   } else {
                                                     return AppUtil.formatDecimal(price) + "元";
                                   }
                  }

                  /**
                   * True only after the footer row has been bound while entries existed and before
                   * a later bind with an empty list cleared it.
                   */
                  public boolean hasFooterText() {
                                   return footerText != null;
                  }

                  /**
                   * true可以加载更多
                   * false不可以加载更多
                   */
                  public boolean canLoadMore() {
                                   // Depends only on the refreshing flag, which beginRefreshing or
                                   // setFooterLoading(true) sets and endRefreshing or
                                   // setFooterLoading(false) clears.
                                   return !refreshing;
                  }

                  @Override
                  public void onBindViewHolder(final CrowdFundingViewHolder holder, final int position) {
                                   // Because getItemCount adds footerCount, the footer sits at
                                   // position items.size(); with 5 entries, positions 0 to 4 are
                                   // entries and position 5 is the footer.
                                   if (position == getItemCount() - footerCount) {
                                                     // With no entries, the footer row is hidden
                                                     // completely and the stored references are dropped,
                                                     // so setFooterLoading does nothing until entries
                                                     // arrive.
                                                     if (items.size() == 0) {
                                                                       footerText = null;
                                                                       footerImage = null;
                                                                       holder.itemLayout.setVisibility(View.GONE);
                                                                       holder.moreLayout.setVisibility(View.GONE);
                                                     } else {
                                                                       // Holders are recycled, so these references point to
                                                                       // whichever holder most recently bound the footer
                                                                       // position.
                                                                       footerText = holder.moreText;
                                                                       footerImage = holder.moreImage;
                                                                       holder.itemLayout.setVisibility(View.GONE);
                                                                       holder.moreLayout.setVisibility(View.VISIBLE);
                                                     }
                                   } else {
                                                     // Both sections are set on every bind because a
                                                     // recycled holder may last have shown the footer.
                                                     holder.moreLayout.setVisibility(View.GONE);
                                                     holder.itemLayout.setVisibility(View.VISIBLE);
                                                     // This branch is reached only for positions below
                                                     // items.size(), so the index is within the list.
                                                     final CrowdFundingData data = getItems().get(position);
                                                     String imageUrl = data.getImage();
                                                     // An empty URL skips loading, and a recycled image
                                                     // view keeps whatever image it showed before.
                                                     if (!TextUtils.isEmpty(imageUrl)) {
                                                                       ImageLoader2.displayImage(holder.imageView, imageUrl);
                                                     }
                                                     holder.titleText.setText(data.getName());
                                                     holder.priceText.setText(data.getLeast_price());
                                                     holder.peopleCountText.setText(data.getTotal_user() + "人");
                                                     // The total price string is parsed as a double, so a
                                                     // non-numeric value throws NumberFormatException
                                                     // here.
                                                     holder.iconPriceText.setText(formatPrice(Double.valueOf(data.getTotal_price())));
                                                     // Joins the first two elements of the remaining-time
                                                     // list, so that list must have at least two entries.
                                                     holder.timeText.setText(data.getResttime().get(0) + data.getResttime().get(1));
                                                     holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(View v) {
                                                                                         // Skips the launch if the detail activity is already
                                                                                         // on the stack, so repeated taps don't open a second
                                                                                         // copy.
                                                                                         if (!ActivityStack.getInstance().containsActivity(CrowdFundingActivity.class)) {
                                                                                                           Intent intent = new Intent(CrowdFundingAdapter2.this.context, CrowdFundingActivity.class);
                                                                                                           // The detail screen receives the entry's id under
                                                                                                           // the CrowdFundingData.ID_DATA key.
                                                                                                           intent.putExtra(CrowdFundingData.ID_DATA, data.getId());
                                                                                                           CrowdFundingAdapter2.this.context.startActivity(intent);
                                                                                                           ((Activity) CrowdFundingAdapter2.this.context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                                                                         }
                                                                       }
                                                     });
                                   }
                  }

                  @Override
                  public CrowdFundingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                                   // Entries and the footer share this single layout; passing
                                   // false lets the RecyclerView attach the view itself.
                                   View view = inflater.inflate(R.layout.item_crowd_funding_list, parent, false);
                                   CrowdFundingViewHolder viewHolder = new CrowdFundingViewHolder(view);
                                   return viewHolder;
                  }

                  /** 设置更新底部文字 */
                  public void setFooterLoading(boolean loading) {
                                   // When no footer is stored, the call changes nothing, including
                                   // the refreshing flag.
                                   if (footerText != null) {
                                                     if (loading) {
                                                                       footerImage.setImageResource(R.drawable.uploading1);
                                                                       footerImage.setVisibility(View.VISIBLE);
                                                                       // The rotation animation is loaded again on each
                                                                       // loading call and is stopped by clearAnimation in
                                                                       // the idle branch.
                                                                       Animation addAni = AnimationUtils.loadAnimation(context, R.anim.updating);
                                                                       footerImage.startAnimation(addAni);
                                                                       footerText.setText("正在刷新...");
                                                                       // Setting the flag here makes canLoadMore return
                                                                       // false until the idle branch or endRefreshing
                                                                       // clears it.
                                                                       beginRefreshing();
                                                     } else {
                                                                       footerImage.clearAnimation();
                                                                       footerImage.setVisibility(View.GONE);
                                                                       footerText.setText(R.string.pull_down_load_more);
                                                                       endRefreshing();
                                                     }
                                   }
                  }

                  /** 刷新结束，允许再次加载 */
                  public void endRefreshing() {
                                   refreshing = false;
                  }

                  /** 正在刷新的时候，不让其上刷 */
                  public void beginRefreshing() {
                                   refreshing = true;
                  }


                  @Override
                  public int getItemCount() {
                                   // Always one more than the entry count, so an empty list still
                                   // yields one footer row.
                                   return items.size() + footerCount;
                  }

                  /**
                   * Non-static inner class; one holder carries the views for both the entry
                   * section and the footer section, since the adapter decides per position which
                   * one to show.
                   */
                  public class CrowdFundingViewHolder extends RecyclerView.ViewHolder {
                                   private View itemLayout, moreLayout;
                                   private ImageView imageView, moreImage;
                                   private TextView titleText, qiText, priceText, timeText, iconPriceText, peopleCountText, moreText;


                                   public CrowdFundingViewHolder(View itemView) {
                                                     super(itemView);
                                                     // Both sections are found within the same inflated
                                                     // row, and onBindViewHolder toggles their
                                                     // visibility.
                                                     itemLayout = itemView.findViewById(R.id.crowd_list_layout);
                                                     imageView = (ImageView) itemView.findViewById(R.id.image);
                                                     titleText = (TextView) itemView.findViewById(R.id.title_text);
                                                     priceText = (TextView) itemView.findViewById(R.id.price_text);
                                                     peopleCountText = (TextView) itemView.findViewById(R.id.people_number_text);
                                                     iconPriceText = (TextView) itemView.findViewById(R.id.icon_price_text);
                                                     timeText = (TextView) itemView.findViewById(R.id.time_text);
                                                     qiText = (TextView) itemView.findViewById(R.id.qi_text);
                                                     moreImage = (ImageView) itemView.findViewById(R.id.more_image);
                                                     moreLayout = itemView.findViewById(R.id.more_layout);
                                                     moreText = (TextView) itemView.findViewById(R.id.more_text);
                                                     // The secondary typeface is applied once when the
                                                     // holder is created, so it persists across rebinds
                                                     // of the recycled holder.
                                                     ViewUtils.setSecondaryTypeface(timeText, titleText, priceText, iconPriceText, peopleCountText, qiText, moreText);

                                   }
                  }

}
