package com.mivara.deyijia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.DiaryData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.SlideCutListView;

import java.util.ArrayList;

/**
 * The diary rows of DiaryActivity's ListView (DiaryAdapter is the RecyclerView form that
 * DiaryFragment uses). Each row shows the entry's image, the author's avatar, its text and time
 * from item_diary. A long press offers deletion, like DiaryAdapter, and a confirmed deletion is
 * reported to the listener as a left slide of that row. Paging is started by the screen's own
 * last-item listener.
 */
public class DiaryListAdapter extends BaseListAdapter<DiaryData> {

	private final Context context;
	private final LayoutInflater inflater;
	private SlideCutListView.SlideCutListener listener;

	public DiaryListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setListener(SlideCutListView.SlideCutListener listener) {
		this.listener = listener;
	}

	@Override
	protected View createItemView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_diary, parent, false);
			// The row layout also holds the empty-state footer of the RecyclerView form.
			convertView.findViewById(R.id.case_live_no_ll).setVisibility(View.GONE);
			convertView.findViewById(R.id.no_data).setVisibility(View.GONE);
			ViewUtils.setSecondaryTypeface(new TextView[]{(TextView) convertView.findViewById(R.id.describe),
					(TextView) convertView.findViewById(R.id.diary_time)});
		}
		final DiaryData data = getItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		ImageView headIcon = (ImageView) convertView.findViewById(R.id.head_icon);
		ImageLoader2.displayImage(image, data.getImage_url());
		ImageLoader2.displayAvatar(headIcon, data.getAvatar_url(), String.valueOf(1));
		((TextView) convertView.findViewById(R.id.describe)).setText(data.getContent());
		((TextView) convertView.findViewById(R.id.diary_time)).setText(data.getAdd_time());

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(data.getImage_url());
				Intent intent = new Intent(context, PhotoViewActivity.class);
				DataPhotoView view = new DataPhotoView();
				view.setImageLists(imageUrls);
				view.setIsHide(true);
				intent.putExtra("DataPhotoViewDatas", view);
				context.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new ConfirmDialog(context, R.style.Dialog, Integer.valueOf(position), new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(Object object) {
						if (listener != null) {
							listener.removeItem(SlideCutListView.SlideDirection.LEFT, position);
						}
					}

					@Override
					public void onCancel() {
					}
				}, R.string.message_delete).show();
				return true;
			}
		});
		return convertView;
	}

	@Override
	protected void onLastItemShown() {
	}
}
