/*
 * Shows the strategy topic list. It places a TopicListFragment, created with 1, in the content
 * frame and hands the fragment this activity. Through that reference the fragment calls
 * hideBottomLayout and showBottomLayout, which toggle the progress layout. The back button and
 * finish close the screen with a slide-out animation.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.fragment.TopicListFragment;
import com.mivara.deyijia.util.ViewUtils;

public class StrategyActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton imgButton;
	private TextView title;
	private FrameLayout flContent;
	private LinearLayout ll_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy_one);
		// 初始化View
		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		this.imgButton = (ImageButton) findViewById(R.id.left_title_imgbt);
		this.title = (TextView) findViewById(R.id.title);
		this.flContent = (FrameLayout) this.findViewById(R.id.fl_content);
		this.ll_progress = (LinearLayout) this.findViewById(R.id.progress);

		ViewUtils.setSecondaryTypeface(title);

		this.title.setText("攻略");
		this.title.setVisibility(View.VISIBLE);
		this.imgButton.setVisibility(View.VISIBLE);
		imgButton.setOnClickListener(this);

		// 初始化Fragment
		TopicListFragment fragment = TopicListFragment.newInstance(1);
		// Gives the fragment a reference to this activity so it can show and hide the progress
		// layout.
		fragment.setStrategyActivity(this);
		// replace swaps out anything already in the content frame for this fragment.
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, fragment).commit();
	}

	/**
	 * 隐藏加载进度
	 */
	public void hideBottomLayout() {
		this.ll_progress.setVisibility(View.GONE);
	}

	/**
	 * 显示加载进度
	 */
	public void showBottomLayout() {
		this.ll_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void finish() {
		super.finish();
		// 设置跳转动画
		this.overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back button is handled; other views fall through with no action.
		switch (v.getId()) {
			case R.id.left_title_imgbt:
				finish();
				break;
		}
	}

}
