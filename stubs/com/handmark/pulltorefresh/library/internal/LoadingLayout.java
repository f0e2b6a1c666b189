/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.internal): the header or
 * footer shown while pulling and refreshing. Built in code: a spinner, a state label and an
 * optional "last updated" label.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;

public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ProgressBar mProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;
	private final boolean mIsHeader;

	public LoadingLayout(Context context, boolean isHeader) {
		super(context);
		mIsHeader = isHeader;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = dp(8);
		setPadding(pad, pad, pad, pad);

		// The library's loading views also rotate or flip an indicator image while pulling. This
		// stub has none, so only the text and spinner change.
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setIndeterminate(true);
		mProgress.setVisibility(View.INVISIBLE);
		addView(mProgress, new LayoutParams(dp(20), dp(20)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mHeaderText = new TextView(context);
		mHeaderText.setTextColor(Color.DKGRAY);
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setTextColor(Color.GRAY);
		mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mSubHeaderText.setVisibility(View.GONE);
		texts.addView(mHeaderText);
		texts.addView(mSubHeaderText);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = dp(8);
		addView(texts, lp);
		reset();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Height the layout needs while refreshing. */
	public int getContentSize() {
		// The library returns the measured size of its inner layout. This fixed 56 dp sets the
		// release threshold and the refreshing height in PullToRefreshBase.
		return dp(56);
	}

	public final void pullToRefresh() {
		mHeaderText.setText(mIsHeader ? "下拉刷新" : "上拉加载更多");
	}

	public final void releaseToRefresh() {
		mHeaderText.setText("松开刷新");
	}

	public final void refreshing() {
		mProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在加载...");
	}

	public final void reset() {
		mProgress.setVisibility(View.INVISIBLE);
		pullToRefresh();
	}

	public CharSequence getStateText() {
		return mHeaderText.getText();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		if (TextUtils.isEmpty(label)) {
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
		mSubHeaderText.setTypeface(tf);
	}
}
