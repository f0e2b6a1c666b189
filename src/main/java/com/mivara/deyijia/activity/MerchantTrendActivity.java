/*
 * Screen that hosts a TrendFragment under a title bar with a back button, passing on the uid and
 * roleid extras it was started with. The fragment is added once in initViews. Both closing paths
 * end in finish(), which plays the slide-out transition.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseFragmentActivity;
import com.mivara.deyijia.fragment.TrendFragment;
import com.mivara.deyijia.util.ViewUtils;

public class MerchantTrendActivity extends BaseFragmentActivity {
	private ImageButton backButton;
	private TextView titleView;
	private FragmentManager fragmentManager;
	private TrendFragment trendFragment;
	private String fragmentTag = "merchant_trend";
	
	@Override
	public void finish(){
		// The transition is set after super.finish() so that it applies to this close.
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_trend);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("最新动态");
		ViewUtils.setSecondaryTypeface(new TextView[]{titleView});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		// The first constructor argument is passed as true; uid and roleid are null if their
		// extras are missing.
		trendFragment = new TrendFragment(true, getIntent().getStringExtra("uid"), getIntent().getStringExtra("roleid"));
		transaction.replace(R.id.merchant_trend_ll, trendFragment, fragmentTag);
		// The fragment transaction is put on the back stack under the same tag.
		transaction.addToBackStack(fragmentTag);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() pops the fragment transaction first; the finish() after it closes
		// the activity in the same press instead of leaving the container empty.
		super.onBackPressed();
		finish();
	}
	

}
