/*
 * Backs a photo picker grid in which each cell shows a thumbnail, a select toggle and a mask over
 * selected photos. Tapping the toggle flips the photo's flag, updates selectedCount and
 * selectedPhotos, reports the new count to the hosting PhotoChooseActivity and rebinds that cell.
 * Once maxCount is reached, selecting is refused and the activity's max dialog is shown. Tapping a
 * thumbnail asks the activity to open a preview at that position. The context must be a
 * PhotoChooseActivity, since every callback casts it.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PhotoChooseActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class PhotoChooseAdapter3 extends BaseRecyclerAdapter<PhotoChooseAdapter3.PhotoViewHolder, PhotoChooseData> {

    private LayoutInflater inflater;

    private Context context;

    /**
     * selectedCount starts at 0 and only addItemFirst and toggle taps change it; photos passed in
     * already flagged are not counted.
     */
    private int selectedCount; // 已经选择的图片
    private int maxCount;      // 最多选择图片数量

    /**
     * Kept in step with selectedCount by the same code paths. getSelectedPhotos returns this list
     * itself, so callers see later changes.
     */
    private ArrayList<PhotoChooseData> selectedPhotos = new ArrayList<>();

    public PhotoChooseAdapter3(Context context, ArrayList<PhotoChooseData> photos, int maxCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.maxCount = maxCount;

        addItems(photos);
    }

    @Override
    public void addItems(List<PhotoChooseData> itemList) {
        if (itemList == null) {
            selectedPhotos.clear();
            return;
        }
        if (itemList.size() == 0) {
            selectedPhotos.clear();
            return;
        }
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void addItemFirst(PhotoChooseData data) {
        if (data == null) {
            return;
        }
        items.add(0, data);
        if (data.isSelect()) {
            selectedCount++;
            selectedPhotos.add(data);
        } else {
            selectedPhotos.remove(data);
        }
        notifyDataSetChanged();
    }

    public ArrayList<PhotoChooseData> getSelectedPhotos() {
        return selectedPhotos;
    }

    @Override
    public void onBindViewHolder(final PhotoChooseAdapter3.PhotoViewHolder holder, final int position) {
        final PhotoChooseData photo = items.get(position);
        String filePath = photo.getFilePath();
        // selected is read once at bind and the click handler tests this value; the rebind from
        // notifyItemChanged reads it again after each toggle.
        final boolean selected = photo.isSelect();
        ImageLoader2.displayImage(holder.imageView, filePath,true);
        if (selected) {
            holder.selectView.setImageResource(R.drawable.photo_selected_bg);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setImageResource(R.drawable.photo_unselected_bg);
            holder.maskView.setVisibility(View.GONE);
        }

        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected) {
                    photo.setSelect(false);
                    selectedCount--;
                    selectedPhotos.remove(photo);
                    ((PhotoChooseActivity)context).setSelectedCount(selectedCount);
                    notifyItemChanged(position);
                } else {
                    // Example: with maxCount 9 and 9 selected, tapping an unselected photo shows
                    // the max dialog and changes nothing.
                    if (selectedCount >= maxCount) {
                        ((PhotoChooseActivity)context).showMaxDialog();
                        return;
                    }
                    photo.setSelect(true);
                    selectedCount++;
                    selectedPhotos.add(photo);

                    ((PhotoChooseActivity)context).setSelectedCount(selectedCount);
                    notifyItemChanged(position);
                }
            }
        });
        // The preview opens at the position this cell had when it was bound.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoChooseActivity)context).openPreview(position);
            }
        });
    }


    @Override
    public PhotoChooseAdapter3.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.photo_choose_grid_item, parent, false);

        PhotoChooseAdapter3.PhotoViewHolder holder = new PhotoChooseAdapter3.PhotoViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final View maskView;
        private final ImageView selectView;
        private final View selectButtonView;

        public PhotoViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            maskView = view.findViewById(R.id.mask);
            selectView = (ImageView) view.findViewById(R.id.select);
            selectButtonView = view.findViewById(R.id.select_btn);
        }
    }
}
