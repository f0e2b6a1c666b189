/*
 * Full-screen side panel that filters trends by author role, progress stage and topic, each shown
 * as a tag group. A caller may first pass an earlier filter to restoreState. showAt then animates
 * the panel in and setLoading(true) posts for the topic list. When the reply parses, applyTopics
 * rebuilds all three groups with the stored selections. onTagClick keeps the filter fields current
 * and swaps the stage group to match the author. OK reports the fields to the listener and
 * dismisses with a slide-out, during which animating ignores clicks.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.TrendsHotpoint;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrendsFilterPopup extends PopupWindow
		implements View.OnClickListener, TagViewLite.OnTagClickListener {
	private RelativeLayout rootLayout;
	private View rootView;
	private View loadingView;
	private Context context;
	private TextView authorText;
	private TextView progressText;
	private TextView activeText;
	private TagListView authorTags;
	private TagListView progressTags;
	private TagListView activeTags;
	private Button resetButton;
	private Button okButton;
	/**
	 * Index in authorRoles of the last tapped author; starts at 0 and is not set by restoreState.
	 */
	private int authorIndex = 0;
	private String[] authorRoles = { "全部", "设计师", "施工方", "用户", "业主" };
	private String[] designStages = { "全部", "设计定金", "初步设计", "设计终稿", "定稿" };
	private String[] constructionStages = { "全部", "施工定金", "水电工程", "泥工木工", "油漆安装", "毕业照" };
	/**
	 * allStages is designStages followed by constructionStages without its leading entry, 10 tags
	 * in all; onTagClick uses the counts 5, 6 and 10 to tell which stage group is showing.
	 */
	private String[] allStages = { "全部", "设计定金", "初步设计", "设计终稿", "定稿", "施工定金",
		"水电工程", "泥工木工", "油漆安装", "毕业照" };
	/**
	 * Maps topic title to id, with the first entry mapped to 0; filled while parsing the topic
	 * reply, where a repeated title keeps the later id.
	 */
	private Map<String, Integer> topicIdMap = new HashMap<String, Integer>();
	private FilterConfirmListener listener;
	private boolean animating = false;

	/**
	 * 0 for the first author tag, then 2, 3, 5 and 4 for authorRoles indexes 1 to 4; applyTopics
	 * maps it back to a tag index.
	 */
	private int filterType = 0;
	/**
	 * Position in the stage group for the current filterType; allStages positions 5 to 9 are
	 * stored as 1 to 5 with isDesignStage false.
	 */
	private int subFilterIndex = 0;
	// 默认选中了“全部"
	private int selectedTopicIndex;
	/**
	 * Topic id passed on confirm; 0 is the id mapped to the first topic tag.
	 */
	private int selectedTopicId = 0;
	/**
	 * Written as a side effect of resolveSubIndex and by restoreState; not changed when an author
	 * switch resets subFilterIndex.
	 */
	private boolean isDesignStage = false;

	public TrendsFilterPopup(Context context, View anchor,
			FilterConfirmListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.menu_trends_popwindow, null);
		loadingView = rootView.findViewById(R.id.loading_bar);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.ll_base);
		authorText = (TextView) rootView.findViewById(R.id.menu_author);
		progressText = (TextView) rootView.findViewById(R.id.menu_progress);
		activeText = (TextView) rootView.findViewById(R.id.menu_active);
		authorTags = (TagListView) rootView.findViewById(R.id.aurhor_tags);
		progressTags = (TagListView) rootView.findViewById(R.id.progress_tags);
		activeTags = (TagListView) rootView.findViewById(R.id.active_tags);
		resetButton = (Button) rootView.findViewById(R.id.menu_reset);
		okButton = (Button) rootView.findViewById(R.id.menu_ok);
		authorTags.setCanOnlySelectOne(true);
		authorTags.setMustSelectOne(true);
		progressTags.setCanOnlySelectOne(true);
		progressTags.setMustSelectOne(true);
		activeTags.setCanOnlySelectOne(true);
		activeTags.setMustSelectOne(true);
		authorTags.addTagsFromArray(authorRoles, true, 0, this,
				R.layout.item_trends_filter_tag, -1, -1);
		// The stage group starts with all ten stages and the topic group with a single tag until
		// topics load.
		progressTags.addTagsFromArray(allStages, true, 0, this,
				R.layout.item_trends_filter_tag, -1, -1);
		activeTags.addTagWithAll("全部", true, this,
				R.layout.item_trends_filter_tag, -1, -1);
		ViewUtils.setSecondaryTypeface(new TextView[] { authorText,
				progressText, activeText, resetButton, okButton });
		rootLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(rootView);
	}

	/**
	 * 立即隐藏PopWindow
	 */
	private void dismissImmediately() {
		super.dismiss();
	}

	/**
	 * Text that matches no role falls back to index 0.
	 */
	private int indexOfAuthor(String str) {
		for (int i = 0; i < authorRoles.length; i++) {
			if (str.equals(authorRoles[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Looks the tag text up in the stage group for type and also sets isDesignStage. With
	 * allStages, index 4 stays 4 with isDesignStage true, while index 5 becomes 1 with
	 * isDesignStage false. With type 2 or 3 the index is returned as is. Text not found returns 0.
	 */
	private int resolveSubIndex(int type, String str) {
		// 第二个标签组，0代表全部，设计阶段返回1-4，施工阶段返回1-5
		// 同时isDesignStage=true代表是设计阶段，否则是施工阶段
		String stages[] = null;
		boolean isAllStages = false;
		// 根据一级筛选类型选择二级标签组
		switch (type) {
			case 2:
				stages = designStages;
				isDesignStage = true;
				break;
			case 3:
				stages = constructionStages;
				isDesignStage = false;
				break;
			default:
				stages = allStages;
				isAllStages = true;
				break;
		}
		for (int i = 0; i < stages.length; i++) {
			if (str.equals(stages[i])) {
				if (isAllStages) {
					if (i < 5) {
						isDesignStage = true;
						return i;
					} else {
						isDesignStage = false;
						return i - 4;
					}
				} else {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * 加载热门话题（免费话题列表）
	 */
	private void loadTopics() {
		// 缺省参数
		RequestParams params = new RequestParams();
		// POST with empty parameters; the loading view is hidden again in both onFailure and
		// onResult.
		BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST,
				"https://home-api.example/apiv1/topic-tags/listFree", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String content) {
						setLoading(false);
						// A null body or a host or timeout error counts as no connection. Any
						// other body is parsed as ErrorData, and a parse failure or a missing
						// error field shows the JSON error text instead.
						if (content == null
								|| content
										.contains("java.net.UnknownHostException")
								|| content.contains("timed out")) {
							// 显示连接失败信息
							new MessageToast(context, context.getResources()
									.getString(
											R.string.failed_service_connect),
									Toast.LENGTH_LONG);
						} else {
							// 尝试解析错误信息
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData errorData = (ErrorData) parser
										.fromJson(error.getResult(), type);
								new MessageToast(context, errorData.error
										.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								// 解析失败
								new MessageToast(
										context,
										context.getResources()
												.getString(
														R.string.failed_service_json_error),
										Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						Type type = new TypeToken<TrendsHotpoint>() {
						}.getType();
						// Stays null, which onResult reports as an error, when the list is empty
						// or parsing throws before the array is built.
						String[] topics = null;
						try {
							TrendsHotpoint data = DataUtil.fromJson(
									response.result, type);
							// 赋值
							if (data == null || data.getData() == null
									|| data.getData().size() <= 0)
								return null;
							// Example: topics with ids 7 and 9 and a stored selectedTopicId of 9
							// give three tags and selectedTopicIndex 2. An id not in the list
							// leaves the index at 0 but keeps selectedTopicId.
							ArrayList<TrendsHotpoint> list = data.getData();
							topics = new String[list.size() + 1];
							topics[0] = "全部";
							selectedTopicIndex = 0;
							topicIdMap.put(topics[0], 0);
							for (int i = 0; i < topics.length - 1; i++) {
								topics[i + 1] = list.get(i).getTitle();
								int id = list.get(i).getId();
								topicIdMap.put(topics[i + 1], id);
								if (selectedTopicId == id) {
									selectedTopicIndex = i + 1;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return topics;
					}

					@Override
					public void onResult(Object data) {
						if (data != null) {
							// 加载成功后立即显示
							applyTopics((String[]) data);
						} else {
							new MessageToast(
									context,
									context.getResources()
											.getString(
													R.string.failed_service_json_error),
									Toast.LENGTH_LONG);
						}
						setLoading(false);
					}
				});
	}

	/**
	 * 为热门话题赋值
	 */
	private void applyTopics(String[] topics) {
		// 恢复上次的筛选状态
		int tempAuthorIndex = filterType == 0 ? 0 : filterType == 4 ? 4 : filterType == 5 ? 3 : filterType-1;
		// filterType maps back to the author tag: 0 to 0, 4 to 4, 5 to 3, and 2 or 3 to 1 or 2 by
		// subtracting one.
		authorTags.selectTag(tempAuthorIndex);
		// Rebuilds the stage group that belongs to the stored filterType with subFilterIndex
		// selected, then the topic group with selectedTopicIndex selected.
		if(filterType==2){
			progressTags.removeAllViews();
			progressTags.addTagsFromArray(designStages, true, subFilterIndex,
					this, R.layout.item_trends_filter_tag, -1, -1);
		}else if(filterType==3){
			progressTags.removeAllViews();
			progressTags.addTagsFromArray(constructionStages, true, subFilterIndex,
					this, R.layout.item_trends_filter_tag, -1, -1);
		}else{
			progressTags.removeAllViews();
			progressTags.addTagsFromArray(allStages, true, subFilterIndex,
					this, R.layout.item_trends_filter_tag, -1, -1);
		}
		activeTags.removeAllViews();
		activeTags.addTagsFromArray(topics, true, selectedTopicIndex, this,
				R.layout.item_trends_filter_tag, -1, -1);
	}

	@Override
	public void onTagClick(View v, String text, boolean selected) {
		// Only selection events matter; v carries the id of the tapped group.
		if (!selected)
			return;
		switch (v.getId()) {
			case R.id.aurhor_tags:
				// A new author swaps the stage group only when the wrong one is showing, judged by
				// tag count, and then resets subFilterIndex to 0. Picking the same author changes
				// nothing.
				if (text.equals(authorRoles[authorIndex])) {
					// 没有变化不做处理
				} else if (text.equals(authorRoles[1])) {
					// 设计师
					// 标签为全部和施工阶段，重新添加设计阶段标签
					if (progressTags.getTagCount() >= 6) {
						// A count of 6 or 10 means construction or all stages are showing.
						progressTags.removeAllViews();
						progressTags.addTagsFromArray(designStages, true, 0,
								this, R.layout.item_trends_filter_tag, -1, -1);
						subFilterIndex = 0;
					}
					filterType = 2;
				} else if (text.equals(authorRoles[2])) {
					// 施工方
					// 设计阶段未切换到施工阶段标签
					if (progressTags.getTagCount() == 5
							|| progressTags.getTagCount() == 10) {
						// A count of 5 or 10 means design or all stages are showing.
						progressTags.removeAllViews();
						progressTags.addTagsFromArray(constructionStages, true,
								0, this, R.layout.item_trends_filter_tag, -1,
								-1);
						subFilterIndex = 0;
					}
					filterType = 3;
				} else {
					// 用户和业主和全部
					// 切换为全部标签
					if (progressTags.getTagCount() <= 6) {
						// A count of 5 or 6 means a narrowed group is showing.
						progressTags.removeAllViews();
						progressTags.addTagsFromArray(allStages, true, 0, this,
								R.layout.item_trends_filter_tag, -1, -1);
						subFilterIndex = 0;
					}
					// The first, fifth and fourth author tags set filterType 0, 4 and 5.
					if (text.equals(authorRoles[0])) {
						filterType = 0;
					} else if (text.equals(authorRoles[4])) {
						filterType = 4;
					} else {
						filterType = 5;
					}
				}
				authorIndex = indexOfAuthor(text);
				break;
			case R.id.progress_tags:
				// Also updates isDesignStage through resolveSubIndex.
				subFilterIndex = resolveSubIndex(filterType, text);
				break;
			case R.id.active_tags:
				// 话题
				selectedTopicId = topicIdMap.get(text);
				// Taken from the group's own selection and clamped to 0 when it reports none.
				selectedTopicIndex = activeTags.getSelectedPosition();
				if (selectedTopicIndex < 0) {
					selectedTopicIndex = 0;
				}
				break;
		}
	}

	@Override
	public void dismiss() {
		// animating is set only once the slide-out starts. After it ends, the hide is posted to a
		// Handler on the current thread's looper.
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_to_left);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 停止动画后立即隐藏
						dismissImmediately();
					}
				});
			}
		});
		rootView.startAnimation(animation);
	}

	/**
	 * Stored values reach the tag groups only through applyTopics, so call this before showAt;
	 * authorIndex is left as is.
	 */
	public void restoreState(int filterType, int subFilterIndex,
			boolean isDesignStage, int selectedTopicId) {
		this.filterType = filterType;
		this.subFilterIndex = subFilterIndex;
		this.isDesignStage = isDesignStage;
		this.selectedTopicId = selectedTopicId;
	}

	/**
	 * Showing the loader also starts a new topic request each time.
	 */
	public void setLoading(boolean show) {
		if (show) {
			// 加载数据
			loadTopics();
			loadingView.setVisibility(View.VISIBLE);
			Animation updateAnim = AnimationUtils.loadAnimation(context,
					R.anim.updating);
			loadingView.startAnimation(updateAnim);
		} else {
			// 隐藏视图
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Plays the entry animations, shows the panel centred, then starts loading topics.
	 */
	public void showAt(View anchor) {
		rootView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.popwindow_fade_in));
		rootLayout.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.slide_in_from_left));
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
		update();
		// 设置加载视图
		setLoading(true);
	}

	@Override
	public void onClick(View v) {
		// 防止动画中重复触发
		if (animating)
			return;
		switch (v.getId()) {
			// Tapping the background layout closes the panel.
			case R.id.ll_base:
				dismiss();
				break;
			case R.id.menu_reset:
				// 重置筛选条件
				// 选中第一个
				authorTags.selectTag(0);
				// Selects the first tag in each of the three groups.
				progressTags.selectTag(0);
				activeTags.selectTag(0);
				break;
			// Calls the listener without a null check, so the constructor must get a non-null one,
			// and then closes the panel.
			case R.id.menu_ok:
				// 用户确定，返回当前filterType，subFilterIndex，selectedTopicId
				listener.onConfirm(filterType, subFilterIndex, isDesignStage,
						selectedTopicId);
				dismiss();
				break;
		}
	}

	/**
	 * filterType follows the mapping noted on the field, subFilterIndex is a position in the
	 * matching stage group, and topicId is 0 for the first topic tag.
	 */
	public interface FilterConfirmListener {
		/**
		 * 用户确定筛选框，返回筛选条件
		 * 
		 * @param filterType
		 *            筛选条件：0全部
		 * @param subFilterIndex
		 *            筛选条件
		 * @param isDesignStage
		 *            是否为设计阶段
		 * @param topicId
		 *            热门话题ID
		 */
		void onConfirm(int filterType, int subFilterIndex,
				boolean isDesignStage, int topicId);
	}
}
