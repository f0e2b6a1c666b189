/*
 * Shows the order images of a payment-detail screen as image cells and opens a full-screen photo
 * viewer when one is tapped. Items are URL strings, and NULL_URL marks a placeholder that keeps an
 * empty, unclickable cell. Tapping a real image turns its adapter position into an index in the
 * list returned by the hosting DealDetailsActivity, using the positions stored by
 * setPhotoPositions.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.DealDetailsActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.util.ImageLoader2;

/**
 * 回款详情 图片adapter
 */
public class DealImageAdapter extends BaseRecyclerAdapter<DealImageAdapter.DealImageViewHolder, String> {


    private Context context;
    /**
     * Placeholder item value; its cell is kept but left blank and unclickable.
     */
    static public final String NULL_URL = "null_url";
    private LayoutInflater inflater;
    /**
     * Adapter position after which indices are remapped; the default -1, like 0, turns remapping
     * off.
     */
    private int insertPosition = -1;
    private int trailingCount;
    private FundDetailData fundDetail;
    private boolean showPlaceholder;

    public DealImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(DealImageViewHolder holder, final int position) {
        // INVISIBLE rather than GONE keeps the placeholder's space in the layout, and the listener
        // is cleared because a recycled holder may carry one from a real image.
        if (items.get(position).equals(NULL_URL)) {
            holder.dealImage.setVisibility(View.INVISIBLE);
            holder.dealImage.setOnClickListener(null);
        } else {
            holder.dealImage.setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(holder.dealImage, items.get(position));
            holder.dealImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int viewPagePos = position;
                    //插入位置之后的图片，换算成大图浏览中的下标
                    if (insertPosition > 0 && position > insertPosition) {
                        if (position > items.size() - trailingCount) {
                            viewPagePos = insertPosition + 1;
                        } else {
                            viewPagePos = insertPosition;
                        }
                    }
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    DataPhotoView dataPhotoView = new DataPhotoView();
                    // The images come from the hosting activity rather than from this adapter's
                    // items, so the context must be a DealDetailsActivity.
                    dataPhotoView.setImageLists(((DealDetailsActivity) context).getOrderImages());
                    dataPhotoView.setPosition(viewPagePos);
                    dataPhotoView.setIsHide(true);
                    intent.putExtra("DataPhotoViewDatas", dataPhotoView);
                    context.startActivity(intent);

                }
            });
        }
    }


    @Override
    public DealImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_deal_deatail_image, parent, false);
        return new DealImageViewHolder(view, viewType);
    }

    /**
     * refundPosition becomes insertPosition, and trailingCount sets how many last positions map
     * one past it in the viewer.
     */
    public void setPhotoPositions(int trailingCount, int refundPosition) {
        this.trailingCount = trailingCount;
        insertPosition = refundPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class DealImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView dealImage;


        public DealImageViewHolder(View view, int type) {
            super(view);
            dealImage = (ImageView) view.findViewById(R.id.deal_img);
        }
    }

}
