/*
 * Shows the detail screen for one tag whose id arrives in the launching Intent. It hosts a
 * TrendsListFragment in tag-detail mode and fetches the tag's data over HTTP. The result either
 * fills the fragment's header or refreshes its feed, and the tag's title replaces the default one.
 * The tagId and tagData fields are the state shared between the lifecycle callbacks, the request
 * callbacks, the getters and the share button. Every reload first reports a view of the tag and
 * fetches the detail only after that report completes.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.TagData;
import com.mivara.deyijia.fragment.TrendsListFragment;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.ShareAction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 标签详情
 */
public class TagDetailActivity extends BaseActivity implements View.OnClickListener {

	private View rootView;// 当前的视图
	private LinearLayout progressLayout;// 加载进度
	private TextView titleView;// 标题
	private ImageButton backButton;// 退回按钮
	private ImageButton shareButton;// 分享 箭头 按钮
	private ShareAction shareAction;// 分享
	private SharePopupWindow shareHelper;// 分享

	/**
	 * Set from the "id" extra in onCreate and replaced in onNewIntent; each request sends the
	 * current value.
	 */
	private String tagId;// 标签Id
	/**
	 * Stays null until a response parses, and is reset to null at the start of each parse, so a
	 * failed parse clears the previous detail.
	 */
	private TagData tagData;// 标签详情
	private FragmentManager fragmentManager;// Fragment控制
	private TrendsListFragment tagFragment;// 关联的帖子Fragment
	/**
	 * Used both as the fragment's tag and as its back-stack entry name.
	 */
	private String fragmentTag = "TagDetailActivity";// 关联的帖子Fragment的Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_tag_detail, null);
		setContentView(rootView);
		tagId = getIntent().getStringExtra("id");
		// finish() only schedules closing, so initViews below still runs when the id is missing.
		if (TextUtils.isEmpty(tagId)) {
			finish();
		}
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String id = intent.getStringExtra("id");
		// Reloads only for a non-empty id that differs from the shown one; reopening the same tag
		// keeps the current screen as it is.
		if (!TextUtils.isEmpty(id) && !tagId.equals(id)) {
			tagId = id;
			reloadTag(true, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only request code 8 with RESULT_OK triggers a reload; any other result is ignored.
			if (requestCode == 8) {
				reloadTag(true, false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Closes directly instead of popping the fragment's back-stack entry, which would leave an
		// empty container.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the slide-out animation on every close path: the back button, the system back
		// key and a missing id.
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		tagFragment = TrendsListFragment.newTagDetailInstance(this);
		// The fragment fills R.id.tag_ll and receives this activity at creation, which is how it
		// reaches the getters below.
		ft.add(R.id.tag_ll, tagFragment, fragmentTag);
		ft.addToBackStack(fragmentTag);
		ft.commit();
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		progressLayout.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("标签详情");
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		// The header view with id my_welfare is given the share icon and acts as the share button
		// here.
		shareButton = (ImageButton) findViewById(R.id.my_welfare);
		shareButton.setImageResource(R.drawable.ic_share);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);
		ViewUtils.setSecondaryTypeface(new TextView[] { titleView });
	}

	public void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * 加载标签详情
	 * 
	 * @param toShowHeader 是否显示加载进度
	 * @param scrollToTop 为true时更新头部，否则刷新列表
	 */
	public void reloadTag(final boolean toShowHeader, final boolean scrollToTop) {
		if (toShowHeader) {
			showProgress();
		}
		// The detail request starts only in onComplete, after the view count is reported. For
		// example, reloadTag(true, false) shows the progress bar, reports the view, then calls
		// loadTagDetail(false), which refreshes the feed instead of the header.
		AppUtil.updateViewCount(this, "topic_tags", tagId, new AppUtil.ResultCallback() {
			@Override
			public void onComplete() {
				loadTagDetail(scrollToTop);
			}
		});
	}

	private void loadTagDetail(final boolean toShowHeader) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", tagId);
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/topic-tags/read", params, new RequestCallBack<String>() {
			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				final Type type = new TypeToken<TagData>() {
				}.getType();
				// Clearing first makes onResult see null when parsing throws, so nothing on screen
				// is updated.
				tagData = null;
				try {
					tagData = DataUtil.fromJson(response.result, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return tagData;
			}

			@Override
			public void onResult(Object object) {
				// Reads the field set in parseResponse rather than the passed object; both hold
				// the same parsed value.
				if (tagData != null) {
					if (toShowHeader) {
						hideProgress();
						tagFragment.updateTagHeader(tagData);
					}else{
						tagFragment.refreshFeed();
					}
					titleView.setText(tagData.getTitle());
				}
			}

			@Override
			public void onFailure(HttpException response, String msg) {
				hideProgress();
				// A null message, an unknown host or a timeout is treated as a connection failure;
				// any other failure is expected to carry an ErrorData JSON body.
				if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
					new MessageToast(TagDetailActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				} else {
					final Gson parser = new Gson();
					final Type type = new TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData errorData = parser.fromJson(response.getResult(), type);
						new MessageToast(TagDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						// Shown when the body is not valid ErrorData or lacks its error object.
						new MessageToast(TagDetailActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				}
			}
		});
	}

	/**
	 * 获取当前的标签详情
	 * 
	 * @return 标签详情
	 */
	public TagData getTagData() {
		return tagData;
	}

	/**
	 * 获取当前的标签的Id
	 * 
	 * @return 标签Id
	 */
	public String getTagId() {
		return tagId;
	}

	/**
	 * 获取当前的标签的名字
	 * 
	 * @return 标签名字
	 */
	public String getTagTitle() {
		// Callers must wait until a detail has loaded, because tagData is null before that.
		return tagData.getTitle();
	}

	@Override
	public void onClick(View viewClicked) {
		switch (viewClicked.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.my_welfare:
			// 标签详情尚未加载完成时无法分享
			if (tagData == null) {
				break;
			}
			// The ShareAction and popup are built on the first share tap and reused for later
			// taps.
			if (shareAction == null) {
				shareAction = new ShareAction(this);
			}
			if (shareHelper == null) {
				shareHelper = new SharePopupWindow(this, shareAction, rootView);
			}
			shareHelper.showShare(rootView, tagData.getCover_img_small(), null, null, null, tagData.getId(), null, tagData.getDescription(),
					15);
			break;
		}
	}
}
