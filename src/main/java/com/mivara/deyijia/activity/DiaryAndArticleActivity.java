/*
 * Shows the user's favorites in three tabs inside a lockable `ViewPager`: pictures
 * (`DiaryFragment`), articles (`TopicListFragment`) and Q&A (`AnswerListFragment`). The adapter
 * stores each fragment as it is created or restored, so the activity can call into it by tab
 * index. When a swipe settles on a tab whose list is empty, the activity asks that fragment to
 * load. Public methods send cancel-favorite requests and remove the matching list item when the
 * server answers exactly "[1]". `showLoading`/`hideLoading` lock and unlock swiping around the
 * topic delete, and `needRefresh` makes `onResume` reload the current tab.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.fragment.AnswerListFragment;
import com.mivara.deyijia.fragment.DiaryFragment;
import com.mivara.deyijia.fragment.TopicListFragment;
import com.mivara.deyijia.widget.LockViewPager;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 收藏夹
 */
public class DiaryAndArticleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab indexes match the order of the adapter's titles. The Q&A tab has no constant and is
	 * written as index 2 throughout.
	 */
	public static final int TAB_PICTURE = 0;
	public static final int TAB_ARTICLE = 1;
	public static final String EXTRA_POSITION = "position";

	private PagerSlidingTabStrip tabStrip;
	private ImageButton backButton;
	private TextView titleView;
	public LockViewPager pager;

	private int currentTab = TAB_PICTURE;
	private DiaryPagerAdapter adapter;

	private FragmentManager fragmentManager;

	private View rootView;
	/**
	 * Once `markNeedRefresh` sets it, each later `onResume` reloads the current tab; nothing in
	 * this class clears it.
	 */
	private boolean needRefresh = false;
	private LinearLayout loadingView, errorView;
	private Button retryButton;
	/**
	 * Set through `setResultPosition` and read in `onActivityResult` to remove that item from the
	 * Q&A list.
	 */
	private int resultPosition;

	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabss);
		backButton = (ImageButton) findViewById(R.id.title_button);
		titleView = (TextView) findViewById(R.id.title);
		// These views are looked up through `rootView`, so `onCreate` must inflate and assign it
		// before calling `initViews`.
		loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
		errorView = (LinearLayout) rootView.findViewById(R.id.error);
		retryButton = (Button) rootView.findViewById(R.id.bt_retry);
		pager = (LockViewPager) findViewById(R.id.pager);

		// The starting tab comes from the launching intent and defaults to the picture tab when
		// the extra is absent.
		currentTab = getIntent().getIntExtra(EXTRA_POSITION, TAB_PICTURE);

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
		adapter = new DiaryPagerAdapter(fragmentManager, currentTab);

		pager.setAdapter(adapter);

		tabStrip.setTypeface(App.fallbackTypeface, Typeface.NORMAL);
		tabStrip.setViewPager(pager);
		// Set after the tab strip is bound to the pager, so the strip also shows the requested
		// starting tab.
		pager.setCurrentItem(currentTab);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Acts only when a swipe has fully settled. For example, landing on index 1 with
				// an empty topic list calls `loadTopics(false, true, null)` through
				// `refreshCurrentTab`.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					currentTab = pager.getCurrentItem();
					if (currentTab == TAB_PICTURE) {
						// Each fragment type exposes its own emptiness check. The casts depend on
						// the fixed order 0 = `DiaryFragment`, 1 = `TopicListFragment`, 2 =
						// `AnswerListFragment`.
						boolean isEmpty = ((DiaryFragment) adapter.getFragments()[TAB_PICTURE]).isEmpty();
						if (isEmpty)
							refreshCurrentTab();
					} else if (currentTab == TAB_ARTICLE) {
						boolean isEmpty = ((TopicListFragment) adapter.getFragments()[TAB_ARTICLE]).isListEmpty();
						if (isEmpty)
							refreshCurrentTab();
					} else {
						boolean isEmpty = ((AnswerListFragment) adapter.getFragments()[2]).isEmptyData();
						if (isEmpty)
							refreshCurrentTab();
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("收藏夹");
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Starts a load in whichever fragment `currentTab` points at. It is used for empty tabs after
	 * a swipe and for `needRefresh` on resume.
	 */
	private void refreshCurrentTab() {
		if (currentTab == TAB_PICTURE) {
			((DiaryFragment) adapter.getFragments()[TAB_PICTURE]).loadDiaries(false);
		} else if (currentTab == TAB_ARTICLE) {
			((TopicListFragment) adapter.getFragments()[TAB_ARTICLE]).loadTopics(false, true, null);
		} else {
			((AnswerListFragment) adapter.getFragments()[2]).loadData(false);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	/**
	 * 取消收藏，并从列表中删除
	 */
	public void cancelFavorite(String id, final int position) {
		// Id	String	是	收藏夹记录id
		// Roleid	String	是	用户组id
		// Uid	String	是	用户id
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		params.addBodyParameter("uid", App.userManager.getUid());// 用户新id
		// Unlike the topic delete, this request also sends the union id saved by the balance
		// screen's fetch.
		params.addBodyParameter("union_id", App.userManager.getUnionId());

		BaseApplication.httpUtils.send(DiaryAndArticleActivity.this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/stream/cancelfav", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException response, String content) {
				loadingView.setVisibility(View.GONE);
				// The generic failure toast is always shown first, then a second toast with the
				// cause.
				new MessageToast(DiaryAndArticleActivity.this, getResources().getString(R.string.del_enshrine_failed), Toast.LENGTH_SHORT);
				// An unknown host or a timeout in `content` gets the connect-failure message. Any
				// other failure tries to show the server's `ErrorData` message.
				if (content.contains("java.net.UnknownHostException") || content.contains("timed out")) {
					new MessageToast(DiaryAndArticleActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
				} else {
					Gson parser = new Gson();
					Type type = new TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData errorJson = parser.fromJson(response.getResult(), type);
						new MessageToast(DiaryAndArticleActivity.this, errorJson.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(DiaryAndArticleActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onResult(Object result) {
				if (result != null) {
					// Only a body of exactly "[1]" counts as success. Then the item at `position`
					// is removed from the Q&A list, once that fragment exists.
					if ("[1]".equals(result.toString())) {
						new MessageToast(DiaryAndArticleActivity.this, getResources().getString(R.string.del_enshrine_success), Toast.LENGTH_SHORT);
						if (adapter.getFragments() != null && adapter.getFragments().length > 1 && adapter.getFragments()[2] != null) {
							((AnswerListFragment) adapter.getFragments()[2]).removeItem(position);
						}
					} else {
						new MessageToast(DiaryAndArticleActivity.this, getResources().getString(R.string.del_enshrine_failed), Toast.LENGTH_SHORT);
					}

				}

			}

			@Override
			public Object parseResponse(ResponseInfo<String> mResponse) {

				// The raw body is passed unchanged to onResult, which does the "[1]" comparison.
				return mResponse.result;
			}

		});
	}

	/**
	 * 删除话题收藏
	 */
	public void deleteTopicFavorite(String id, final int position, final int groupPosition) {
		// Removes a topic favorite. `position` and `groupPosition` locate the item in the topic
		// list, which is updated only when the server answers "[1]".
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		params.addBodyParameter("uid", App.userManager.getUid());// 用户新id
		BaseApplication.httpUtils.send(DiaryAndArticleActivity.this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/topics/delfav", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException response, String content) {
				new MessageToast(DiaryAndArticleActivity.this, getResources().getString(R.string.del_enshrine_failed), Toast.LENGTH_SHORT);
				hideLoading();
			}

			@Override
			public void onSuccess(ResponseInfo<String> mResponse) {
				if (mResponse.result.equals("[1]")) {
					new MessageToast(DiaryAndArticleActivity.this, getResources().getString(R.string.del_enshrine_success), Toast.LENGTH_SHORT);
					// Removal needs both indexes because the topic list is addressed by group and
					// by position within it.
					if (adapter.getFragments() != null && adapter.getFragments().length > 1 && adapter.getFragments()[TAB_ARTICLE] != null) {
						((TopicListFragment) adapter.getFragments()[TAB_ARTICLE]).removeTopic(position, groupPosition);
					}
				} else {
					new MessageToast(DiaryAndArticleActivity.this, getResources().getString(R.string.del_enshrine_failed), Toast.LENGTH_SHORT);
				}
				hideLoading();
			}

			@Override
			public void onStart() {
				// onStart runs before the request; it shows loading and locks the pager, and both onFailure and
				// h undo this through hideLoading.
				showLoading();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return removes the answer at the position stored earlier through
		// `setResultPosition`.
		if (resultCode == RESULT_OK) {
			((AnswerListFragment) adapter.getFragments()[2]).removeItem(resultPosition);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click here closes the
		// screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand so `rootView` is kept for the lookups in `initViews`.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_diary_article, null);
		setContentView(rootView);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			refreshCurrentTab();
		}
	}

	public class DiaryPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The number of titles sets the tab count (three), and each title's index is its tab
		 * index.
		 */
		private final String[] titles = { "美图", "好文", "问答" };
		/**
		 * Filled by `getItem` and `instantiateItem`; an entry stays null until the pager has
		 * created or restored that page.
		 */
		private Fragment[] fragments = new Fragment[titles.length];
		private int startTab = TAB_PICTURE;

		public DiaryPagerAdapter(FragmentManager fm, int startTab) {
			super(fm);
			this.startTab = startTab;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the fragment manager has no fragment for this position; each new
			// fragment is also recorded in `fragments`.
			switch (position) {
			case TAB_PICTURE:
				DiaryFragment fragment = new DiaryFragment();
				fragments[TAB_PICTURE] = fragment;
				return fragment;
			case TAB_ARTICLE:
				TopicListFragment topicFragment = TopicListFragment.newInstance(0);
				fragments[TAB_ARTICLE] = topicFragment;
				((TopicListFragment) adapter.getFragments()[TAB_ARTICLE]).setFavoritesOnly(true);
				return topicFragment;

			default:
				AnswerListFragment answerFragment = new AnswerListFragment();
				fragments[2] = answerFragment;
				return answerFragment;
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// `super` may return a fragment restored by the fragment manager without calling
			// `getItem`. Storing it here keeps `fragments` pointing at the live instance.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}

		public Fragment[] getFragments() {
			return fragments;
		}
	}

	/**
	 * Also unlocks the pager that `showLoading` locked, so paging works again after a delete
	 * finishes or fails.
	 */
	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
		pager.setLocked(false);
	}

	public void setResultPosition(int position) {
		this.resultPosition = position;
	}

	public void markNeedRefresh() {
		this.needRefresh = true;
	}

	public void showLoading() {
		// Locks swiping so the tab cannot change while a delete request is running.
		pager.setLocked(true);
		loadingView.setVisibility(View.VISIBLE);
	}
}
