/*
 * Builds one page of a prototype room in code: a black scrolling column with the page picture, the
 * title and the designer, builder and owner reviews, above a fixed orange bar showing the room's
 * prices. page supplies this page's content and caseData the whole room's prices; both come from
 * the arguments set by newInstance. showBottom may be called before or after the view exists.
 * bottomShown records the choice and onCreateView applies it, so the bar's state carries over into
 * a newly built view.
 */
package com.mivara.deyijia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivara.deyijia.data.PrototypeDetailData;
import com.mivara.deyijia.util.ImageLoader2;

/**
 * One page of a prototype room: its picture, title and the reviews of designer, builder and owner.
 * Its own bottom bar, with the room's display prices, shows only while the activity's bar is hidden
 * (on the last detail page).
 */
public class CaseDetailFragment extends Fragment {
	private PrototypeDetailData page;
	private PrototypeDetailData caseData;
	private TextView bottomView;
	private boolean bottomShown;

	public static CaseDetailFragment newInstance(PrototypeDetailData page, PrototypeDetailData caseData) {
		CaseDetailFragment fragment = new CaseDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("page", page);
		bundle.putSerializable("case", caseData);
		fragment.setArguments(bundle);
		return fragment;
	}

	public void showBottom(boolean show) {
		bottomShown = show;
		if (bottomView != null) {
			bottomView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must exist and page must be set, because page is dereferenced below;
		// caseData may be null.
		page = (PrototypeDetailData) getArguments().getSerializable("page");
		caseData = (PrototypeDetailData) getArguments().getSerializable("case");
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(pad, pad, pad, pad);
		scroll.addView(content);
		// A height of 0 with weight 1 lets the scroll area take all the space the bar leaves,
		// which keeps the bar pinned at the bottom.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		ImageView image = new ImageView(getActivity());
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Prefers the before image and falls back to the cover; with neither, the image view stays
		// blank.
		String img = !TextUtils.isEmpty(page.getBefore_img()) ? page.getBefore_img() : page.getCover_img();
		if (!TextUtils.isEmpty(img)) {
			ImageLoader2.displayImage(image, img);
		}
		addText(content, page.getTitle(), 18);
		addText(content, page.getDesigner_content(), 14);
		addText(content, page.getDeployer_content(), 14);
		addText(content, page.getUser_content(), 14);

		bottomView = new TextView(getActivity());
		bottomView.setPadding(pad, pad, pad, pad);
		bottomView.setGravity(Gravity.CENTER);
		bottomView.setTextColor(Color.WHITE);
		bottomView.setBackgroundColor(Color.rgb(0xff, 0x63, 0x00));
		StringBuilder prices = new StringBuilder();
		if (caseData != null) {
			if (!TextUtils.isEmpty(caseData.getDes_display_price())) {
				prices.append("设计 ¥").append(caseData.getDes_display_price()).append("  ");
			}
			if (!TextUtils.isEmpty(caseData.getDep_display_price())) {
				prices.append("施工 ¥").append(caseData.getDep_display_price());
			}
		}
		// With only a design price of 100, trim cuts the two trailing spaces. With no price at
		// all, the bar shows the booking text instead.
		bottomView.setText(prices.length() > 0 ? prices.toString().trim() : "预约样板间");
		root.addView(bottomView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		showBottom(bottomShown);
		return root;
	}

	private void addText(LinearLayout parent, String text, int sp) {
		// Empty text is skipped, so a missing review leaves no gap.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		TextView view = new TextView(getActivity());
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setText(text);
		// The top padding is half the column's padding, 6 dp out of 12, which spaces the text
		// blocks apart.
		view.setPadding(0, parent.getPaddingTop() / 2, 0, 0);
		parent.addView(view);
	}
}
