/*
 * Shows the activity's details as one block of text in a scroll view, rebuilt from the data of the
 * host ActiveDetailActivityOld each time the page resumes. bindInfo joins the non-empty fields in
 * a fixed order: title and description first, then labelled lines for time, address, phone and how
 * to take part. While scrolling, the page tells a host that implements OnTopStateListener whether
 * it is at its top, keyed by its page index.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivara.deyijia.activity.ActiveDetailActivityOld;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.GWDatas;

/**
 * First page of the old activity detail: the activity's description, time, address, phone and
 * how to take part, read from the host's groupon data.
 */
public class ActiveInfoFragment extends BaseFragment {
	private static final String ARG_INDEX = "page_index";

	private int pageIndex;
	private ScrollView scrollView;
	private TextView infoText;

	public static ActiveInfoFragment newInstance(int pageIndex) {
		ActiveInfoFragment fragment = new ActiveInfoFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageIndex = getArguments() != null ? getArguments().getInt(ARG_INDEX) : 0;
		scrollView = new ScrollView(getActivity());
		infoText = new TextView(getActivity());
		// Converts 12 dp to pixels for the current screen, for example 36 px at a density of 3.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		infoText.setPadding(padding, padding, padding, padding);
		infoText.setLineSpacing(0, 1.3f);
		scrollView.addView(infoText);
		// Fires on every scroll change in the view tree; the page counts as at its top when
		// scrollY is 0.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
			if (getActivity() instanceof OnTopStateListener) {
				((OnTopStateListener) getActivity()).onTopStateChanged(pageIndex, scrollView.getScrollY() == 0);
			}
		});
		return scrollView;
	}

	@Override
	public void onResume() {
		super.onResume();
		bindInfo();
	}

	private void bindInfo() {
		if (!(getActivity() instanceof ActiveDetailActivityOld) || infoText == null) {
			return;
		}
		GWDatas data = ((ActiveDetailActivityOld) getActivity()).getGoodsData();
		if (data == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		append(text, null, data.getTitle());
		append(text, null, data.getDesc_content());
		append(text, "活动时间：", data.getActivity_time());
		append(text, "活动地址：", data.getActivity_address());
		append(text, "联系电话：", data.getActivity_phone());
		append(text, "参与方式：", data.getHow_to_use());
		// Each entry ends in a blank line and trim drops the last one, so title A and description
		// B give "A\n\nB".
		infoText.setText(text.toString().trim());
	}

	private static void append(StringBuilder text, String label, String value) {
		// An empty or null value adds nothing, not even its label.
		if (TextUtils.isEmpty(value)) {
			return;
		}
		if (label != null) {
			text.append(label);
		}
		text.append(value).append("\n\n");
	}
}
