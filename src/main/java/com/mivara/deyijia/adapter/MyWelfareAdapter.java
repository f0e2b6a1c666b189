/*
 * Shows the user's claimed welfare items in a RecyclerView with three row types: an empty-state
 * row at position 0, one row per item, and a load-more footer at the end. getItemCount adds two to
 * the item count, and getItemViewType maps positions to these types, so item rows read items at
 * position minus one. Item rows pick their text and their detail action from the item's type. The
 * call and share buttons go to the fragment and the hosting activity. As in the other adapters,
 * the footer follows the inherited loadState through attach callbacks on its image view.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MyWelfareActivity;
import com.mivara.deyijia.activity.WelfareDetailWhiteActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.MyWelfareData;
import com.mivara.deyijia.fragment.MyWelfareFragment;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LoadDataView;

public class MyWelfareAdapter extends BaseRecyclerAdapter<MyWelfareAdapter.MyWelfareViewHolder, MyWelfareData> {
    private Context context;
    /**
     * Receives phone-call requests from item rows. The call is skipped when it is null.
     */
    private MyWelfareFragment listener;
    private LayoutInflater inflater;
    /**
     * Static and public, so it is shared across instances. It is written while row 0 binds: 0 when
     * there are no items, 1 otherwise.
     */
    public static int hasItems;

    public MyWelfareAdapter(Context context, MyWelfareFragment listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public MyWelfareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        MyWelfareViewHolder holder = null;
        // The type numbers match getItemViewType: 0 is the empty-state row, 1 an item row, 2 the
        // footer.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.load_no_data_welfare, parent, false);
            holder = new MyWelfareViewHolder(view, viewType);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.item_my_welfare, parent, false);
            holder = new MyWelfareViewHolder(view, viewType);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.item_bottom_more, parent, false);
            holder = new MyWelfareViewHolder(view, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MyWelfareViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        // The empty-state row is always position 0. Its loading view shows only when there are no
        // items.
        if (viewType == 0) {
            if (items.size() == 0) {
                holder.loadingView.setVisibility(View.VISIBLE);
                hasItems = 0;
            } else {
                hasItems = 1;
                holder.loadingView.setVisibility(View.GONE);
            }
        } else if (viewType == 1) {
            // Item rows start at position 1 because row 0 is the empty-state row, so position 1
            // binds item 0.
            final MyWelfareData item = getItems().get(position - 1);
            holder.titleView.setText(item.getTitle());
            String type = item.getType();
            holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_welfare, 0, 0, 0);
            // The claim time gets a suffix only when it is a valid date-time. Otherwise the text
            // is cleared for recycled rows.
            if (!DateUtils.isEmptyOrInvalidDateTime(item.getCreate_time())) {
                holder.timeView.setText(item.getCreate_time() + " 领取");
            } else {
                holder.timeView.setText("");
            }
            String address = item.getAddress();
            String meet_time = item.getMeet_time();
            //公益
            if (type.equals(MyWelfareData.TYPE_BENEFIT)) {
                if (TextUtils.isEmpty(address)) {
                    holder.addressView.setVisibility(View.GONE);
                } else {
                    holder.addressView.setVisibility(View.VISIBLE);
                    holder.addressView.setText("集合地点： " + item.getAddress());
                }
                if (TextUtils.isEmpty(meet_time)) {
                    holder.meetTimeView.setVisibility(View.GONE);
                } else {
                    holder.meetTimeView.setVisibility(View.VISIBLE);
                    holder.meetTimeView.setText("集合时间： " + item.getMeet_time());
                }
                // Benefit items open the native detail screen, passing the parent id, title and
                // value fields in a bundle. The other types open a web page.
                holder.detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WelfareDetailWhiteActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.getParent_id());
                        bundle.putString("title", item.getTitle());
                        bundle.putString("valued", item.getValued());
                        bundle.putString("rights", item.getRights());
                        bundle.putString("releaseNum", item.getReleaseNum());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
            } else {
                // Non-benefit items have no meeting time. The address view is reused to show the
                // item's content text instead.
                holder.meetTimeView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getContent())) {
                    holder.addressView.setVisibility(View.VISIBLE);
                    holder.addressView.setText(item.getContent());
                } else {
                    holder.addressView.setVisibility(View.GONE);
                }
                if (type.equals(MyWelfareData.TYPE_CHECK)) {
                    holder.detailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeyiUtils.openWebPage(context, "https://home.example/tool/check", context.getString(R.string.public_benifit_one_title), true);

                        }
                    });
                } else if (type.equals(MyWelfareData.TYPE_DECORATION
                )) {
                    holder.detailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeyiUtils.openWebPage(context, "https://home.example/tool/guarantee", context.getString(R.string.security_content), true);
                        }
                    });
                } else if (type.equals(MyWelfareData.TYPE_GIFT)
                        ) {
                    holder.detailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The gift page is the only one that takes the current user's id as a
                            // query parameter.
                            DeyiUtils.openWebPage(context, "https://home.example/tool/gift?uid=" + App.userManager.getUid(), context.getString(R.string.start_content), true);
                        }
                    });
                } else if (type.equals(MyWelfareData.TYPE_LOAN)
                ) {
                    holder.detailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeyiUtils.openWebPage(context, "https://home.example/tool/loan", context.getString(R.string.decorate_payment_content), true);
                        }
                    });
                    //免费量房保障
                } else if (type.equals(MyWelfareData.TYPE_MEASURE)
                ) {
                    holder.detailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeyiUtils.openWebPage(context, "https://home.example/tool/measure", context.getString(R.string.free_content), true);
                        }
                    });
                } else if (type.equals(MyWelfareData.TYPE_MY)
                ) {
                    holder.detailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeyiUtils.openWebPage(context, "https://home.example/tool/apply", context.getString(R.string.i_decorate_content), true);
                        }
                    });
                }
            }
            // The call button shows only when there is a contact phone. Its listener is still set
            // either way, and a tap passes the phone to the fragment.
            if (!TextUtils.isEmpty(item.getContact_phone())) {
                holder.callButton.setVisibility(View.VISIBLE);
            } else {
                holder.callButton.setVisibility(View.GONE);
            }

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.callPhone(item.getContact_phone());
                }
            });
            // Sharing requires the adapter's context to be a MyWelfareActivity.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyWelfareActivity) context).share(item);
                }
            });

        } else if (viewType == 2) {
            // The footer row is always counted, but it stays hidden when there are no items, so an
            // empty list shows only the empty-state row.
            if (items.size() == 0) {
                holder.footerView.setVisibility(View.GONE);
            } else {
                holder.footerView.setVisibility(View.VISIBLE);
            }
            final TextView footerText = holder.footerText;
            holder.footerImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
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

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so it is the empty-state row even when the list is empty.
        // With no items the count is 2: position 0 is the empty-state row and position 1 the
        // footer. With 3 items, positions 1 to 3 are items and 4 is the footer.
        if (position == 0) {
            return 0;
        }
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // Always at least 2: the empty-state row and the footer surround the items.
        return items.size() + 2;
    }

    public boolean isNotLoading() {
        return loadState != STATE_LOADING;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    /**
     * Runs from the footer image's attach listener, with that image as view. It shows the spinner
     * image and animation only while loading and picks the footer text from loadState. On detach
     * it hides the text and image and stops the animation.
     */
    private void updateFooter(View view, TextView footerText, boolean attached, int viewType) {
        if (viewType == 2) {
            if (attached) {
                footerText.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    view.setVisibility(View.GONE);
                    footerText.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(view);
                } else if (loadState == STATE_LOADING) {
                    view.setVisibility(View.VISIBLE);
                    footerText.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, view);
                } else if (loadState == STATE_NO_MORE) {
                    view.setVisibility(View.GONE);
                    footerText.setText(R.string.load_all);
                    stopLoadAnimation(view);
                }
            } else {
                footerText.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                stopLoadAnimation(view);
            }

        }
    }

    static class MyWelfareViewHolder extends RecyclerView.ViewHolder {
        private View detailView;
        private TextView footerText;
        private View footerView;
        private ImageView footerImage;
        private ImageView callButton;
        private ImageView shareButton;
        private TextView addressView;
        private TextView timeView;
        private TextView titleView;
        private TextView meetTimeView;
        private LoadDataView loadingView;

        /**
         * Looks up only the views of its own row type. Any type other than 0 or 1 is treated as
         * the footer.
         */
        public MyWelfareViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                loadingView = (LoadDataView) itemView.findViewById(R.id.nodata_wel_tv);
            } else if (viewType == 1) {
                titleView = (TextView) itemView.findViewById(R.id.title);
                timeView = (TextView) itemView.findViewById(R.id.time);
                addressView = (TextView) itemView.findViewById(R.id.arrive_address);
                meetTimeView = (TextView) itemView.findViewById(R.id.arrive_time);
                callButton = (ImageView) itemView.findViewById(R.id.welfare_call);
                shareButton = (ImageView) itemView.findViewById(R.id.welfare_share);
                detailView = itemView.findViewById(R.id.go_to_content);
                ViewUtils.setSecondaryTypeface(new TextView[]{timeView, titleView, meetTimeView, addressView});
            } else {
                //页脚
                footerView = itemView.findViewById(R.id.get_more_rl);
                footerText = (TextView) itemView.findViewById(R.id.item_need_loading_tv);
                footerImage = (ImageView) itemView.findViewById(R.id.item_need_loading_iv);
                footerText.setTypeface(App.fallbackTypeface);
            }
        }
    }
}
