/*
 * Shows one trend by hosting a TrendsListFragment made in single-trend mode. The fragment reads
 * the trend id, the need_mark flag and the mark-read id from this activity's getters, and it
 * toggles the progress layout through showContent and hideContent. On leaving, if marking was
 * requested and the fragment reports that marking failed, the user manager's markReadB is called.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.fragment.TrendsListFragment;
import com.mivara.deyijia.util.ViewUtils;

public class SingleTrendActivity extends BaseActivity implements View.OnClickListener{

	private String TAG = "SingleTrendActivity";

	private String trendId;
	private FragmentManager mgr;
	private TrendsListFragment trendFragment;

	private LinearLayout contentLayout;
	private TextView title;
	private ImageButton imgButton;
	private boolean needMark;
	private String markReadId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sigle_trend);
		trendId = getIntent().getStringExtra("id");
		needMark = getIntent().getBooleanExtra("need_mark", false);
		if(needMark){
			// mark_read_id is read only when need_mark is true; otherwise it stays null.
			markReadId = getIntent().getStringExtra("mark_read_id");
		}
		
		mgr = this.getSupportFragmentManager();
		FragmentTransaction ft = mgr.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		// The fragment receives this activity so it can call back into the getters and content
		// toggles.
		trendFragment = TrendsListFragment.newSingleTrendInstance(this);
		ft.add(R.id.sigle_trend_ll, trendFragment, TAG);
		ft.addToBackStack(TAG);
		ft.commit();
	
		// contentLayout is the progress view, hidden until the fragment asks for it.
		contentLayout = (LinearLayout) findViewById(R.id.progress);
		contentLayout.setVisibility(View.GONE);
		
		title = (TextView) findViewById(R.id.title);
		title.setTextColor(getResources().getColor(R.color.orange2));
		title.setVisibility(View.VISIBLE);
		title.setText("动态详情");
		
		imgButton = (ImageButton) findViewById(R.id.left_title_imgbt);
		imgButton.setVisibility(View.VISIBLE);
		imgButton.setOnClickListener(this);

		ViewUtils.setSecondaryTypeface(title);
	}
	
	public void hideContent(){
		contentLayout.setVisibility(View.GONE);
	}
	public void showContent(){
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	public String getTrendId(){
		return trendId;
	}
	
	public boolean isNeedMark(){
		return this.needMark;
	}
	
	public String getMarkReadId(){
		return this.markReadId;
	}
	
	
	@Override
	public void finish() {
		// Runs the user manager's markReadB only when marking was requested and the fragment says
		// marking failed.
		if((this.needMark)&&(trendFragment.isMarkReadFailed())){
			App.userManager.markReadB();
		}
		super.finish();
		// 设置跳转动画
		this.overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);			
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_imgbt:
			finish();
			break;
		default:
			break;
		}
		
	}
}
