/*
 * Builds the last page of a prototype room in code. It shows a horizontal strip of square
 * thumbnails, the room title, a note when the room has no detail pages, and the booking count
 * followed by one line per booking. All inputs come from the arguments set by newInstance.
 * lastDetail must not be null; caseData and the subtitle may be. The pager calls onShown to bring
 * the page back to its top each time it is swiped in.
 */
package com.mivara.deyijia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivara.deyijia.data.PrototypeDetailData;
import com.mivara.deyijia.data.PrototypeLastDetailData;
import com.mivara.deyijia.data.SubtitleData;
import com.mivara.deyijia.util.ImageLoader2;

/**
 * Last page of a prototype room: the cover and page images in a strip, the room's title, and the
 * bookings made on it. With no detail pages it is the only page and says so.
 */
public class SubtitleFragment extends Fragment {
	private PrototypeLastDetailData lastDetail;
	private PrototypeDetailData caseData;
	private boolean onlyPage;
	/**
	 * Kept as a field only so onShown can scroll it; it is null until the view is built, and until
	 * then onShown does nothing.
	 */
	private ScrollView scrollView;

	public static SubtitleFragment newInstance(PrototypeLastDetailData lastDetail, boolean onlyPage, PrototypeDetailData caseData) {
		SubtitleFragment fragment = new SubtitleFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("last", lastDetail);
		bundle.putBoolean("only", onlyPage);
		bundle.putSerializable("case", caseData);
		fragment.setArguments(bundle);
		return fragment;
	}

	/** Called when the page is swiped into view: the list starts again from its top. */
	public void onShown() {
		if (scrollView != null) {
			scrollView.fullScroll(View.FOCUS_UP);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lastDetail = (PrototypeLastDetailData) getArguments().getSerializable("last");
		onlyPage = getArguments().getBoolean("only");
		caseData = (PrototypeDetailData) getArguments().getSerializable("case");
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		// Thumbnails are 80 dp squares, for example 240 px at a density of 3, spaced by half of
		// the 12 dp padding.
		int thumb = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

		scrollView = new ScrollView(getActivity());
		scrollView.setBackgroundColor(Color.BLACK);
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(pad, pad, pad, pad);
		scrollView.addView(content);

		HorizontalScrollView strip = new HorizontalScrollView(getActivity());
		LinearLayout images = new LinearLayout(getActivity());
		strip.addView(images);
		content.addView(strip);
		// getImgs returns a final list that is never null, so the loop needs no check; empty
		// entries are skipped and get no image view.
		for (String url : lastDetail.getImgs()) {
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumb, thumb);
			lp.rightMargin = pad / 2;
			images.addView(image, lp);
			ImageLoader2.displayImage(image, url);
		}

		if (caseData != null) {
			addText(content, caseData.getTitle(), 18);
		}
		if (onlyPage) {
			addText(content, "该样板间暂无详情图片", 14);
		}
		SubtitleData subtitle = lastDetail.getSubtitle();
		if (subtitle != null) {
			// The count comes from total_nums, not from the size of data, so it need not match the
			// number of lines listed below.
			addText(content, "已有" + subtitle.getTotal_nums() + "人预约", 16);
			if (subtitle.getData() != null) {
				for (SubtitleData item : subtitle.getData()) {
					// Joins the non-empty name, title and time with single spaces. A booking with
					// all three empty gives an empty line, which addText skips.
					StringBuilder line = new StringBuilder();
					if (!TextUtils.isEmpty(item.getUser_name())) {
						line.append(item.getUser_name()).append(" ");
					}
					if (!TextUtils.isEmpty(item.getTitle())) {
						line.append(item.getTitle()).append(" ");
					}
					if (!TextUtils.isEmpty(item.getCreate_time())) {
						line.append(item.getCreate_time());
					}
					addText(content, line.toString().trim(), 14);
				}
			}
		}
		return scrollView;
	}

	private void addText(LinearLayout parent, String text, int sp) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		TextView view = new TextView(getActivity());
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setText(text);
		view.setPadding(0, parent.getPaddingTop() / 2, 0, 0);
		parent.addView(view);
	}
}
