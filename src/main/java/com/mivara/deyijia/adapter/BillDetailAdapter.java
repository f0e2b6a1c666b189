/*
 * Feeds a RecyclerView that shows one category's bills as a header row followed by a list of dated
 * rows. Position 0 always binds the header, with the category name, total and an add button. Every
 * later position binds a bill row from items, shifted down by one. When items is empty, a single
 * extra row shows a no-data message instead. Header text and every button action go through the
 * hosting AccountBookBillActivity, so the Context passed to the constructor must be that activity.
 * Row clicks share selectedPosition and selectedView, so opening one row's edit layout hides the
 * one opened before.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountBookBillActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.BillJson;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BillDetailAdapter extends BaseRecyclerAdapter<BillDetailAdapter.BillDetailViewHolder, BillJson> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means no row's edit layout is open; otherwise it holds the adapter position (not the list
     * index) of the open row.
     */
    private int selectedPosition = -1;
    /**
     * The edit layout of the open row; it is hidden when another row is clicked or when the same
     * row is clicked again.
     */
    private View selectedView;
    /**
     * Recomputed on every bind from the row above, so it carries no meaning between binds.
     */
    private String previousBuyTime;

    public BillDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(final BillDetailViewHolder holder, final int position) {
        // Holder fields are filled only for their own view type, so each branch touches only the
        // views its layout provides.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            holder.nameTopText.setText(((AccountBookBillActivity) context).getCategoryName());
            holder.priceTopText.setText(((AccountBookBillActivity) context).getCategoryPrice());
            // The header background depends on whether any bill rows follow it.
            if (items.size() == 0) {
                holder.addExpendImage.setBackgroundResource(R.drawable.btn_account_select_bg);
            } else {
                holder.addExpendImage.setBackgroundResource(R.drawable.btn_account_select_tail_bg);
            }
            holder.addExpendImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((AccountBookBillActivity) context).openAddBill();
                }
            });
        } else if (viewType == 1) {
            // getItemCount reports 2 for an empty list, so this row exists only to carry the
            // no-data message.
            if (items.size() == 0) {
                holder.itemLayout.setVisibility(View.GONE);
                holder.noDataText.setVisibility(View.VISIBLE);
                holder.noDataText.setText(context.getString(R.string.exoebd_detail_string, ((AccountBookBillActivity) context).getCategoryName()));
            } else {
                // Position 0 is the header, so bill rows are shifted by one
                final int index = position - 1;
                final BillJson json = items.get(index);
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.noDataText.setVisibility(View.GONE);

                String buyTime = json.getBuytime();

                if (TextUtils.isEmpty(buyTime)) {
                    // Fall back to the creation time, given in seconds
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    // Createtime is in seconds; multiplying by 1000 gives the milliseconds that
                    // format expects. The result has the same yyyy-MM-dd shape as buytime, so the
                    // two compare as plain strings.
                    long createTime = Long.valueOf(json.getCreatetime()) * 1000;
                    buyTime = sf.format(createTime);
                }
                // The first bill has no row above it, and the empty string makes its date always
                // differ and show.
                if (index == 0) {
                    previousBuyTime = "";
                } else {
                    // The row above is normalized the same way, so a bill that has only a creation
                    // time still groups with neighbours from the same day.
                    BillJson billInfoPrevious = items.get(index - 1);
                    previousBuyTime = billInfoPrevious.getBuytime();
                    if (TextUtils.isEmpty(previousBuyTime)) {
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        long createTime = Long.valueOf(billInfoPrevious.getCreatetime()) * 1000;
                        previousBuyTime = sf.format(createTime);
                    }

                }
                if (buyTime.equals(previousBuyTime)) {
                    // INVISIBLE rather than GONE keeps the space the date takes, so rows under one
                    // date line up.
                    holder.timeText.setVisibility(View.INVISIBLE);
                } else {
                    holder.timeText.setVisibility(View.VISIBLE);
                    // The first four characters are the year in the yyyy-MM-dd form.
                    String buyYear = buyTime.substring(0, 4);

                    // Drop the year when it matches the previous row's year
                    if (index != 0) {
                        if (TextUtils.isEmpty(previousBuyTime) || previousBuyTime.substring(0, 4).equals(buyYear)) {
                            // substring(5) drops the "yyyy-" prefix and leaves "MM-dd". Because of
                            // the index check, the first row keeps its full date.
                            buyTime = buyTime.substring(5);
                        }
                    }

                    holder.timeText.setText(buyTime);
                }
                String tagName = json.getTag();
                // Bills without a tag hide the name view entirely.
                if (TextUtils.isEmpty(tagName)) {
                    holder.nameText.setVisibility(View.GONE);
                } else {
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(tagName);
                }
                holder.priceText.setText(AppUtil.formatDecimal(json.getPrice()));

                // Bill rows occupy positions 1 to items.size(), so equality marks the last bill,
                // which hides its bottom line. For example, with 3 bills the bottom line is hidden
                // at position 3.
                if (position == items.size()) {
                    holder.bottomLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
                String remark = json.getRemark();
                if (TextUtils.isEmpty(remark)) {
                    holder.remarkText.setVisibility(View.GONE);
                } else {
                    holder.remarkText.setVisibility(View.VISIBLE);
                    holder.remarkText.setText(remark);
                }

                holder.topLine.setVisibility(View.VISIBLE);

                // Toggles the edit layout; only one row shows it at a time
                View.OnClickListener click = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // No row open: open this one. Same row clicked again: close it. Another
                        // row: close the old layout, then open this row's layout.
                        if (selectedPosition < 0) {
                            selectedPosition = position;
                            selectedView = holder.editLayout;
                            selectedView.setVisibility(View.VISIBLE);
                        } else {
                            if (selectedPosition == position) {
                                selectedPosition = -1;
                                if (selectedView != null) {
                                    selectedView.setVisibility(View.GONE);
                                }
                            } else {
                                selectedPosition = position;
                                if (selectedView != null) {
                                    selectedView.setVisibility(View.GONE);
                                }
                                selectedView = holder.editLayout;
                                selectedView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };
                // The same toggle listener is set on all four text views, so tapping any of them
                // opens or closes the edit layout.
                holder.timeText.setOnClickListener(click);
                holder.remarkText.setOnClickListener(click);
                holder.nameText.setOnClickListener(click);
                holder.priceText.setOnClickListener(click);

                // Editing identifies the bill by its bill id.
                holder.editImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((AccountBookBillActivity) context).openEditBill(json.getBillid());
                    }
                });
                // Deleting passes the list index (position - 1) together with the bill id.
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AccountBookBillActivity) context).confirmDelete(index, json.getBillid());
                    }
                });
            }
        }
    }

    @Override
    public BillDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Stays null for view types other than 0 and 1; getItemViewType returns only those two.
        BillDetailViewHolder viewHolder = null;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_expend_detail_top, parent, false);
            viewHolder = new BillDetailViewHolder(view, viewType);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.item_expend_detail, parent, false);
            viewHolder = new BillDetailViewHolder(view, viewType);
        }
        return viewHolder;
    }

    /**
     * Only the fields for the holder's own view type are looked up; the rest stay null.
     */
    public class BillDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTopText;
        private TextView priceTopText;
        private ImageView addExpendImage;
        private ImageView topImage;
        private RelativeLayout itemLayout;
        private View topLine;
        private View bottomLine;
        private ImageView circleImage;
        private TextView timeText;
        private TextView remarkText;
        private TextView nameText;
        private TextView priceText;
        public ImageView editImage;
        public ImageView deleteImage;
        private View editLayout;
        private TextView noDataText;

        public BillDetailViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                nameTopText = (TextView) itemView.findViewById(R.id.name_top_text);
                priceTopText = (TextView) itemView.findViewById(R.id.price_top_text);
                addExpendImage = (ImageView) itemView.findViewById(R.id.add_expend_img);
                topImage = (ImageView) itemView.findViewById(R.id.top_img);
                // Header texts get the secondary typeface.
                ViewUtils.setSecondaryTypeface(new TextView[]{nameTopText, priceTopText});
            } else if (viewType == 1) {
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_expend_layout);
                circleImage = (ImageView) itemView.findViewById(R.id.circle_image);

                editLayout = itemView.findViewById(R.id.edit_layout);
                editImage = (ImageView) itemView.findViewById(R.id.edit_img);
                deleteImage = (ImageView) itemView.findViewById(R.id.del_img);
                topLine = itemView.findViewById(R.id.line_top);
                bottomLine = itemView.findViewById(R.id.line_bottom);
                timeText = (TextView) itemView.findViewById(R.id.time_text);
                nameText = (TextView) itemView.findViewById(R.id.name_text);
                priceText = (TextView) itemView.findViewById(R.id.price_text);
                remarkText = (TextView) itemView.findViewById(R.id.remark_text);

                // The no-data text lives in the bill row layout beside itemLayout, and binding
                // shows one or the other.
                noDataText = (TextView) itemView.findViewById(R.id.nodata_text);

                ViewUtils.setSecondaryTypeface(new TextView[]{timeText, nameText, priceText, remarkText, noDataText});
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 bills give 4 rows. 0 bills give 2 rows, the header plus the no-data row.
        if (items.size() > 0) {
            return items.size() + 1;
        }
        return 2;
    }
}
