/*
 * Shows a search screen where the user picks one of several search types, types a keyword and
 * posts it to the URL for that type, while keeping a keyword history for each type. onCreate
 * builds the views, slides the content panel down and loads the stored history. Typing switches
 * the right-hand button between cancel and search. Searching records the keyword, shows the
 * loading view and sends the request. selectedType indexes historyData, urls and searchTypes
 * together. isAnimating keeps two slide animations from overlapping. finish saves the history.
 */
package com.mivara.deyijia.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.SearchResultAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.SearchHistoryData;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.SearchTypePopup;
import com.mivara.deyijia.widget.WrapLinearLayoutManager;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		PopupWindow.OnDismissListener, SearchTypePopup.OnSearchTypeListener
{

	private RelativeLayout rightRelativeLayout;
	/** 无搜索记录*/
	private LinearLayout searchNullLayout;
	/** 无搜索结果*/
	LinearLayout searchNullResultLayout;

	View searchContentLayout;
	private CheckBox searchTypeCheckBox;
	EditText searchEditText;
	private View imageBtnLayout;
	private Button cancelButton;
	private TextView toTopView;

	private TextView startTitleView;
	private TextView startAView;
	private TextView startMView;
	private TextView startEView;

	/** 弹出菜单*/
	private SearchTypePopup typePopup;

	RecyclerView recyclerView;

	/** 保存历史搜索记录*/
	private SearchHistoryData[] historyData = new SearchHistoryData[3];

	SearchResultAdapter adapter;

	/** 搜索的类型*/
	private ArrayList<String> searchTypes = SearchHistoryData.SERACH_TYPES;

	/** 搜索请求url*/
	private String[] urls = { "https://shop.example/apiv1/mall-goods/list",
			"https://shop.example/apiv1/mall-suppliers/list", "https://shop.example/apiv1/groupon/list" };

	/** 当前选中的搜索类型*/
	int selectedType = 0;

	/** 页面切换的动画*/
	boolean isAnimating;

	/** 加载界面*/
	View loadingView;

	private boolean hasPendingSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		initViews();
		// Returns at once if a slide is already running or the panel is already visible.
		slideInContent();

		// Replaces the placeholder three-slot array with the stored history, then picks between
		// the history list and the empty placeholder.
		loadHistory();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Closes the type menu so it does not stay attached to a window that is being paused.
		if (typePopup != null && typePopup.isShowing())
			typePopup.dismiss();

		hasPendingSearch = false;
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so Back only starts the slide-out; it does nothing while another
		// slide is running or the panel is hidden.
		slideOutContent();
	}

	@Override
	public void finish()
	{
		if (HomeActivity.getInstance().isHomeMainShown())
			HomeActivity.getInstance().hideHomeMain();

		// Saves before super.finish so keywords added during this visit are kept, including any a
		// later clearHistory removed.
		App.userManager.saveSearchHistory(historyData);
		super.finish();
		// Called after finish so the default exit animation is replaced by a quick fade.
		overridePendingTransition(R.anim.no_ani, R.anim.quickly_fade_out);
	}

	private void initViews()
	{
		loadingView = findViewById(R.id.load);
		// Stays hidden until performSearch shows it.
		loadingView.setVisibility(View.GONE);

		searchContentLayout = findViewById(R.id.search_content_rl);

		rightRelativeLayout = (RelativeLayout) findViewById(R.id.right_relativelayout);
		searchNullLayout = (LinearLayout) findViewById(R.id.search_null);
		searchNullResultLayout = (LinearLayout) findViewById(R.id.search_null_result);

		searchTypeCheckBox = (CheckBox) findViewById(R.id.search_type);
		searchEditText = (EditText) findViewById(R.id.search_content);
		imageBtnLayout = findViewById(R.id.layout_image_btn);
		cancelButton = (Button) findViewById(R.id.search_cancel_btn);
		toTopView = (TextView) findViewById(R.id.to_top);

		startTitleView = (TextView) findViewById(R.id.search_start_title);
		startAView = (TextView) findViewById(R.id.search_start_a);
		startMView = (TextView) findViewById(R.id.search_start_m);
		startEView = (TextView) findViewById(R.id.search_start_e);

		recyclerView = (RecyclerView) findViewById(R.id.search_recyclerview);
		WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// The list switches between history and results, so its size is not fixed.
		recyclerView.setHasFixedSize(false);

		adapter = new SearchResultAdapter(this);
		recyclerView.setAdapter(adapter);

		// 触摸列表或空白页时隐藏键盘
		recyclerView.setOnTouchListener(this);
		// Taps on either placeholder also close the keyboard.
		searchNullLayout.setOnTouchListener(this);
		searchNullResultLayout.setOnTouchListener(this);

		ViewUtils.setSecondaryTypeface(new TextView[] { searchTypeCheckBox, searchEditText, cancelButton, toTopView, startTitleView,
				startAView, startMView, startEView });

		searchTypeCheckBox.setOnClickListener(this);

		cancelButton.setOnClickListener(this);
		imageBtnLayout.setOnClickListener(this);
		toTopView.setOnClickListener(this);

		// The watcher keeps the button label and the visible panel in step with the input.
		searchEditText.addTextChangedListener(new SearchTextWatcher());
		searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
	}

	private void loadHistory()
	{
		historyData = App.userManager.getSearchHistory();
		updateListVisibility(selectedType);
	}

	/**
	 * Every caller passes the current selectedType field, so the emptiness check and the data
	 * copied below use the same history slot.
	 */
	private void updateListVisibility(int selectedType)
	{
		if (historyData[selectedType].isEmpty())
		{
			recyclerView.setVisibility(View.GONE);
			searchNullResultLayout.setVisibility(View.GONE);
			searchNullLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			recyclerView.setVisibility(View.VISIBLE);

			// Clears the adapter first so entries from another type or an earlier search do not
			// remain.
			adapter.clearDatas();
			adapter.addDatas(historyData[this.selectedType].getDatas());
			adapter.setItemType(3);

			searchNullResultLayout.setVisibility(View.GONE);
			searchNullLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.search_cancel_btn:
			// The label reads "搜索" only while the input is non-empty, as afterTextChanged sets it;
			// otherwise the button cancels.
			if (cancelButton.getText().equals("搜索"))
			{
				hideKeyboard();
				performSearch(searchEditText.getText().toString());

				// 搜索之后要滚到recyclerView顶端
				recyclerView.scrollToPosition(0);
				// Returning here keeps the search path from also running the slide-out below.
				return;
			}
			slideOutContent();
			break;

		case R.id.search_type:
			// Created on first use and reused, so later taps only toggle it.
			if (typePopup == null)
				typePopup = new SearchTypePopup(this, searchTypeCheckBox, searchTypes, this, this);
			typePopup.showOrDismiss(searchTypeCheckBox);
			break;

		case R.id.layout_image_btn:
			// Emptying the text fires afterTextChanged, which resets the button to cancel and
			// shows the history again.
			searchEditText.setText("");
			break;
		}
	}

	@Override
	public void onSearchTypeSelected(String type)
	{
		searchTypeCheckBox.setText(type);
		int index = searchTypes.indexOf(type);
		// Picking the type that is already selected changes the label but leaves the list as it
		// is.
		if (selectedType != index)
		{
			selectedType = index;
			updateListVisibility(selectedType);
		}
	}

	@Override
	public void onDismiss()
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		hideKeyboard();
		// Returning false lets the touch continue, so scrolling and item clicks still work.
		return false;
	}

	// /////////////////////////////////////////////////
	// 供相应的类调用接口
	// ////////////////////////////////////////////////
	public void clearHistory()
	{
		// Empties the current type's slot in memory; the change is written out when finish saves
		// the history.
		historyData[selectedType].clearDatas();

		updateListVisibility(selectedType);
	}

	public void searchKeyword(String word)
	{
		// 根据用户点击的关键词来进行搜索
		hideKeyboard();
		// setText runs the watcher synchronously, so the button reads "搜索" before the request
		// starts.
		searchEditText.setText(word);
		performSearch(word);
	}

	// ///////////////////////////////////////////////
	// 供内部类调用的方法
	// //////////////////////////////////////////////
	final void performSearch(String keyword)
	{
		loadingView.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		// The keyword is recorded before the request is sent, whether or not the request succeeds.
		historyData[selectedType].addData(keyword);

		// Goods filter by goods_name; every other type filters by title.
		if (selectedType == SearchHistoryData.HISTORY_GOODS)
			params.addBodyParameter("goods_name", keyword);
		else
			params.addBodyParameter("title", keyword);

		// roleid and uid are sent only for a logged-in user; guests send only the keyword.
		if (App.userManager.isLoggedIn())
		{
			params.addBodyParameter("roleid", App.userManager.getRoleId());
			params.addBodyParameter("uid", App.userManager.getUid());
		}

		// urls is indexed by selectedType like historyData, so each of the three URLs matches one
		// history slot.
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, urls[selectedType], params, new SearchResponseCallback(this));
	}

	final void showResultViews()
	{
		// The isShown checks skip changes that are already in effect.
		if (!recyclerView.isShown())
			recyclerView.setVisibility(View.VISIBLE);

		if (searchNullLayout.isShown())
			searchNullLayout.setVisibility(View.GONE);

		if (searchNullResultLayout.isShown())
			searchNullResultLayout.setVisibility(View.GONE);
	}

	/**
	 * Named inner class so it can read the activity's views and selectedType.
	 */
	class SearchTextWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (TextUtils.isEmpty(s))
			{
				imageBtnLayout.setVisibility(View.GONE);
				cancelButton.setText("取消");
			}
			else
			{
				imageBtnLayout.setVisibility(View.VISIBLE);
				cancelButton.setText("搜索");
			}

			// 如果当前并不是显示的历史记录，就不用改变显示界面
			if (searchNullResultLayout.isShown() || searchNullLayout.isShown() || TextUtils.isEmpty(s))
				updateListVisibility(selectedType);
		}

	}

	private void slideInContent()
	{
		// Nothing in this file resets isAnimating; the listener passed below receives the
		// animation's events.
		if (isAnimating || searchContentLayout.isShown())
			return;

		isAnimating = true;

		// The panel starts shifted up by the screen height less the title bar, so the bar stays
		// visible; with a 1920 px screen and a 144 px bar it moves from -1776 to 0 in 500 ms.
		PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("translationY", -App.screenHeight + getResources().getDimensionPixelSize(R.dimen.title_bar_height), 0);
		ObjectAnimator translationAnimator = ObjectAnimator.ofPropertyValuesHolder(searchContentLayout, pvh);
		translationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		translationAnimator.addListener(new ShowAnimationListener(this));
		translationAnimator.setDuration(500).start();
	}

	private void slideOutContent()
	{
		if (isAnimating || !searchContentLayout.isShown())
			return;

		isAnimating = true;

		// Reverses the slide-in, moving from 0 back up to minus screen height plus title bar
		// height.
		PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("translationY", 0, -App.screenHeight + getResources().getDimensionPixelSize(R.dimen.title_bar_height));
		ObjectAnimator translationAnimator = ObjectAnimator.ofPropertyValuesHolder(searchContentLayout, pvh);
		translationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		translationAnimator.addListener(new HideAnimationListener(this));
		translationAnimator.setDuration(500).start();
	}
}
