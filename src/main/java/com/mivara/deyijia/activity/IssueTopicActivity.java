/*
 * Lets the user write a post with text, a grid of photos and chosen topic tags, and sends it to
 * the server. The DataIssue in the launching intent's "issue_type" extra picks the title, header
 * text and visible sections. onCreate sizes the photo cells and wires the views, then
 * applyIssueType reads the intent, may build the stage pager, and starts the tag request that
 * fills joinTagsView and tagIdMap. On publish, photo paths go to ImageCompressor first; its
 * callback collects the returned URLs and then calls submitIssue, which posts text, order fields,
 * tag ids and image URLs. Photo lists returned by the chooser and preview screens come back
 * through onActivityResult and redraw the grid.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CasePagerAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.TopicData;
import com.mivara.deyijia.data.out.DataIssue;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PagerSlidingTabStripIcon;
import com.mivara.deyijia.widget.ResizeRelativeLayout;
import com.mivara.deyijia.widget.TagListView;
import com.mivara.deyijia.widget.TagViewLite;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 动态话题
 */
public class IssueTopicActivity extends BaseActivity implements View.OnClickListener, TagViewLite.OnTagClickListener, ConfirmDialog.ConfirmListener {

    private TextView cancelText, confirmText, titleText, extraText, leftText;
    private PullToRefreshScrollView scrollView;
    private ResizeRelativeLayout resizeLayout;
    private LinearLayout realPagerContent, fakePagerContent;
    private RelativeLayout issueLayout, photoLayout, fakeTitleLayout, topLayout, bottomLayout, topicNameLayout;
    private EditText contentEdit;
    private TextView stageContentText, decorationStageText, contractNumberText, joinTopicText;

    private TagListView tagsView, joinTagsView;

    private DataIssue issueData;
    private TopicData topicData;
    /**
     * Zero-based page of the stage pager, taken from the one-based order_progress_id; it is -1
     * until applyIssueType sets it.
     */
    private int orderProgressIndex = -1;
    private View footerView;
    private LayoutInflater layoutInflater;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Photos drawn in the grid. While there are fewer than App.maxSelectCount, showPhotoGrid
     * appends addPhotoPlaceholder at the end, so code that needs only real photos goes through
     * copyPhotoList or skips the "add_icon" path.
     */
    private ArrayList<PhotoChooseData> photoList = new ArrayList<>();
    private int maxPhotoNum = App.maxSelectCount;
    private int pageSize = App.pageSize;
    /**
     * Never changed in this class, so every tag request asks for page 1; a refresh widens rpp
     * instead of moving to the next page.
     */
    private int pageNum = 1;
    /**
     * Tag title to tag id, filled from every tag list response. submitIssue turns the titles shown
     * in tagsView back into ids through this map. A repeated title keeps the id seen last.
     */
    private Map<String, String> tagIdMap = new HashMap<>();
    /**
     * One fixed view id per grid cell, so each cell's RelativeLayout rules can point at the cell
     * before it or above it; the grid has room for nine cells.
     */
    private int[] photoViewIds = new int[]{R.id.trends_id0, R.id.trends_id1, R.id.trends_id2, R.id.trends_id3, R.id.trends_id4, R.id.trends_id5, R.id.trends_id6, R.id.trends_id7, R.id.trends_id8};
    private int imageSize = 0;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private String orderType;
    private HackyViewPager viewPager;
    private PagerSlidingTabStripIcon tabStrip;
    private CasePagerAdapter pagerAdapter;
    private boolean keyboardOpen = false;
    private ConfirmDialog exitDialog;
    /**
     * Receives the keyboard-state messages posted by the resize listener and runs handleResize on
     * them.
     */
    private Handler resizeHandler = new Handler(message -> handleResize(message));

    private String pendingText;

    /**
     * One shared object with path "add_icon" that stands for the add button in photoList; the same
     * instance is added and removed each time.
     */
    PhotoChooseData addPhotoPlaceholder = new PhotoChooseData("add_icon");
    /**
     * Null until a publish with photos starts; it is then a new list that onResponse fills with
     * one URL per server reply, and submitIssue reads it.
     */
    private ArrayList<String> uploadedImageUrls;
    private LoadingDialog loadingDialog;
    private ArrayList<String> tagNames;
    /**
     * Passed to ImageCompressor.uploadImages. It shows the loading dialog, records the "url" of
     * each reply and, on success, calls submitIssue, which reuses the same loadingDialog and only
     * changes its text.
     */
    private ImageCompressor.UploadCallback uploadCallback = new ImageCompressor.UploadCallback() {
        @Override
        public void onStart() {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(IssueTopicActivity.this, R.style.Dialog);
            }

            loadingDialog.show();
            loadingDialog.setState("正在上传图片…");
        }

        @Override
        public boolean onResponse(String responseStr) {
            // Parses one reply as JSON and appends its "url" to uploadedImageUrls. It returns true
            // when a URL was read, and false after a parse-error toast.
            try {
                JSONObject responseJson = new JSONObject(responseStr);
                String imgUrl = responseJson.getString("url");
                uploadedImageUrls.add(imgUrl);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                new MessageToast(IssueTopicActivity.this, getString(R.string.pars_data_error), Toast.LENGTH_LONG);
            }
            return false;
        }

        @Override
        public void onFailure() {
            loadingDialog.dismiss();
            new MessageToast(IssueTopicActivity.this, getString(R.string.upload_failed), Toast.LENGTH_LONG);
        }

        @Override
        public void onProgress(long current, long count, boolean isUploading) {

        }

        @Override
        public void onSuccess() {
            // Creates the post with whatever URLs onResponse collected.
            submitIssue();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_topic);
        // Four cells per row: the screen width minus 63dp for margins and gaps, divided by 4. On a
        // 1080px screen at density 3, 63dp is 189px, so (1080 - 189) / 4 = 222.75, truncated to
        // 222px.
        imageSize = (int) ((App.screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, getResources().getDisplayMetrics())) / 4);
        // Each cell gets a 10dp right margin and a 6dp bottom margin in showPhotoGrid.
        horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        // Must run before applyIssueType, which writes to titleText, contractNumberText and the
        // layouts found here.
        initViews();

        applyIssueType();
    }

    private void applyIssueType() {

        // The extra is dereferenced at once, so the launching intent must carry a DataIssue under
        // "issue_type".
        issueData = (DataIssue) getIntent().getSerializableExtra("issue_type");
        String progressId = issueData.getOrder_progress_id();
        if (!TextUtils.isEmpty(progressId)) {
            // Converts the one-based stage id to a pager index: "3" gives index 2. An empty or
            // missing id gives 0, and a non-numeric one throws NumberFormatException.
            orderProgressIndex = Integer.valueOf(progressId) - 1;
        } else {
            orderProgressIndex = 0;
        }

        // topic_type and homerec_type show the topic title and the tag area. my_bill_type and
        // case_live_type also show the stage pager and the contract number. tag_type shows its
        // single fixed tag. answer_type only changes the title and hint. Any other type keeps the
        // layout defaults.
        if (issueData.getIssue_type().equals("topic_type") || issueData.getIssue_type().equals("homerec_type")) {
            titleText.setText("我要说");
            if (issueData.getTopic_id() != null) {
                contractNumberText.setVisibility(View.VISIBLE);
                contractNumberText.setText("话题：" + issueData.getTags_title());
            }
            bottomLayout.setVisibility(View.VISIBLE);
            loadTopicTags(false);
        } else if (issueData.getIssue_type().equals("my_bill_type") || issueData.getIssue_type().equals("case_live_type")) {
            titleText.setText("发布装修日记");
            topLayout.setVisibility(View.VISIBLE);
            contractNumberText.setVisibility(View.VISIBLE);
            contractNumberText.setText("合同号：" + issueData.getOrder_id());
            bottomLayout.setVisibility(View.VISIBLE);
            initFlowPager();
            loadTopicTags(false);

        } else if (issueData.getIssue_type().equals("tag_type")) {
            titleText.setText("我要说");
            contractNumberText.setVisibility(View.VISIBLE);
            contractNumberText.setText("标签：" + issueData.getTags_title());

            // tag_type sends only its fixed tag and never loads the tag list, so pull-to-load is
            // turned off.
            scrollView.setMode(PullToRefreshBase.Mode.DISABLED);

        } else if (issueData.getIssue_type().equals("answer_type")) {
            titleText.setText("我来解答");
            contentEdit.setHint("请写下您的见解");
        }

        // clear is false and the list is null, so the first grid is built from the intent's
        // "imgList" extra, or empty with just the add cell.
        refreshPhotos(false, null);

    }

    /**
     * clear=true replaces photoList with the returned list (preview results); clear=false appends
     * to it (chooser results).
     */
    private void refreshPhotos(boolean clear, ArrayList<PhotoChooseData> photoDatas) {

        if (clear)
            photoList.clear();

        if (photoDatas == null) {
            // A null list falls back to the intent's "imgList" extra, including when a chooser
            // result carries no list.
            photoDatas = (ArrayList<PhotoChooseData>) getIntent().getSerializableExtra("imgList");
        }

        // The placeholder is removed before addAll so it does not end up between photos;
        // showPhotoGrid puts it back at the end. With no list at all and clear false, the grid is
        // emptied.
        if (photoDatas != null) {
            photoList.remove(addPhotoPlaceholder);
            photoList.addAll(photoDatas);
        } else if (!clear)
            photoList.clear();

        showPhotoGrid(photoList);

    }

    /**
     * Runs only for my_bill_type and case_live_type. It reads order_type and parses
     * order_progress_id, so both must be set.
     */
    private void initFlowPager() {
        fakeTitleLayout = findViewById(R.id.fake_title);
        viewPager = findViewById(R.id.flow_pager);
        tabStrip = findViewById(R.id.tabs_flow);

        pagerAdapter = new CasePagerAdapter(getSupportFragmentManager(), viewPager, tabStrip);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        orderType = issueData.getOrder_type();
        // An order_type of "2" passes stage set 1 to updateStages; any other value passes 0. The
        // parsed progress id goes along in both cases.
        if (orderType.equals(String.valueOf(2)))//Design_type
        {
            pagerAdapter.updateStages(1, Integer.parseInt(issueData.getOrder_progress_id()));
        } else//Deploy_type
        {
            pagerAdapter.updateStages(0, Integer.parseInt(issueData.getOrder_progress_id()));
        }
        // Opens the pager on the page of the current stage, using the index computed in
        // applyIssueType.
        viewPager.setCurrentItem(orderProgressIndex);
    }

    private void initViews() {
        cancelText = findViewById(R.id.cancel);
        confirmText = findViewById(R.id.ensure);
        titleText = findViewById(R.id.title);

        scrollView = findViewById(R.id.main_scroll);
        resizeLayout = findViewById(R.id.create_parent);
        realPagerContent = findViewById(R.id.real_pager_content);
        fakePagerContent = findViewById(R.id.fake_pager_content);

        issueLayout = findViewById(R.id.issue_layout);
        photoLayout = findViewById(R.id.add_photo_layonut);
        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.issue_topic_bottom);
        topicNameLayout = findViewById(R.id.topic_name_layout);

        contentEdit = findViewById(R.id.issue_content_et);

        stageContentText = findViewById(R.id.stage_content_text);
        decorationStageText = findViewById(R.id.decoration_stage_text);
        contractNumberText = findViewById(R.id.contract_number_text);
        joinTopicText = findViewById(R.id.join_topic_text);

        leftText = findViewById(R.id.left_text);
        tagsView = findViewById(R.id.tags_text_view);
        joinTagsView = findViewById(R.id.join_tags_view);

        // Applies the shared secondary typeface to the header and content text views in one call.
        TextView[] views = new TextView[]{cancelText, confirmText, titleText, contentEdit, stageContentText, decorationStageText, contractNumberText, joinTopicText, extraText, leftText};
        ViewUtils.setSecondaryTypeface(views);

        cancelText.setVisibility(View.VISIBLE);
        confirmText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);

        // This row only displays the chosen tags; selection changes come from joinTagsView through
        // onTagClick.
        tagsView.setEnabled(false);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        // 根据布局高度变化判断软键盘状态
        resizeLayout.setOnResizeListener((int lengthN, int heightN, int lengthO, int heightO) -> {
            // A drop of more than 200px in layout height gives state 2 and a rise of more than
            // 200px gives state 1; smaller changes give 0. For example, 1800 to 1000px is a drop
            // of 800, so state 2.
            int msgState = 0;
            if (heightO - heightN > 200) {
                msgState = 2;
            } else if (heightN - heightO > 200) {
                msgState = 1;
            }

            Message message = new Message();
            message.what = 1;
            message.arg1 = msgState;
            resizeHandler.sendMessage(message);
        });

        // Pulling past the bottom of the scroll view calls loadTopicTags(true).
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadTopicTags(true);
            }
        });
        scrollView.setScrollViewListener(new PullToRefreshScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {

                // Scrolling more than 200px down hides the soft keyboard.
                if (y > 200) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Posts one page of topic tags. parseResponse records the ids and hands back the list, and
     * onResult appends only the entries beyond those already shown in joinTagsView.
     */
    private void loadTopicTags(boolean refresh) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("showall", "");
        params.addBodyParameter("page", "" + pageNum);

        // A refresh asks page 1 for pageSize plus the number of known tags, so it returns every
        // tag already shown plus one more page. With pageSize 10 and 10 known tags, rpp is 20 and
        // onResult appends entries 10 to 19.
        if (refresh)
            params.addBodyParameter("rpp", String.valueOf(pageSize + tagIdMap.size()));
        else
            params.addBodyParameter("rpp", "" + pageSize);
        params.addBodyParameter("is_top", "");
        params.addBodyParameter("title", "");
        params.addBodyParameter("description", "");
        params.addBodyParameter("is_deleted", "");
        params.addBodyParameter("no_top", "");
        params.addBodyParameter("order_by", "");

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/topic-tags/list", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpException, String s) {

                // A null message, UnknownHostException or "timed out" shows the connection toast.
                // Otherwise the error body is parsed as ErrorData to show the server's own
                // message, and a parse failure falls back to the JSON-error toast.
                if (s == null || s.contains("java.net.UnknownHostException") || s.contains("timed out")) {
                    new MessageToast(IssueTopicActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();

                    try {
                        ErrorData errorData = gson.fromJson(httpException.getResult(), type);
                        new MessageToast(IssueTopicActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(IssueTopicActivity.this, IssueTopicActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {

                ArrayList<TopicData> datas = null;
                Type type = new com.google.gson.reflect.TypeToken<TopicData>() {
                }.getType();

                try {
                    // The response is parsed into a TopicData whose getData list holds the tags;
                    // each title and id goes into tagIdMap before the list is returned.
                    topicData = DataUtil.fromJson(responseInfo.result, type);
                    if (topicData != null) {
                        datas = topicData.getData();
                        for (int i = 0; i < datas.size(); i++) {
                            tagIdMap.put(datas.get(i).getTitle(), datas.get(i).getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stays null when parsing fails or no data comes back; onResult then only stops the
                // refresh indicator.
                return datas;
            }

            @Override
            public void onResult(Object obj) {

                super.onResult(obj);
                if (obj != null) {
                    ArrayList<TopicData> datas = (ArrayList<TopicData>) obj;
                    // Starts at the number of tags already shown, so the rows a refresh fetches
                    // again are not added twice; this relies on the server returning the same
                    // order.
                    for (int i = joinTagsView.getTagCount(); i < datas.size(); i++) {
                        joinTagsView.addTagWithStyles(datas.get(i).getTitle(), false, IssueTopicActivity.this, -1, -1);
                    }
                    // At most three join tags can be selected at once.
                    joinTagsView.setMaxSelected(3);
                }

                // Runs whether or not data came back, so the pull indicator always stops and shows
                // the time of this attempt.
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateUtils.currentMinuteString());
                scrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Called directly when there are no photos, or from uploadCallback.onSuccess after the
     * uploads. It reuses the upload dialog when it is already showing and only changes its text.
     */
    private void submitIssue() {

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.Dialog);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        loadingDialog.setState("正在创建动态…");

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("content", contentEdit.getText().toString());
        // Order fields are sent only with an order id. orderType is assigned only in
        // initFlowPager, so this branch relies on order ids arriving only with my_bill_type or
        // case_live_type. Type "2" uses the design_ keys, anything else the deploy_ keys.
        if (!TextUtils.isEmpty(issueData.getOrder_id())) {
            if (orderType.equals(String.valueOf(2)))//Design_type
            {
                params.addBodyParameter("design_order_id", issueData.getOrder_id());
                params.addBodyParameter("design_order_progress", issueData.getOrder_progress());
                params.addBodyParameter("design_order_progress_id", issueData.getOrder_progress_id());
            } else//Deploy_type
            {
                params.addBodyParameter("deploy_order_id", issueData.getOrder_id());
                params.addBodyParameter("deploy_order_progress", issueData.getOrder_progress());
                params.addBodyParameter("deploy_order_progress_id", issueData.getOrder_progress_id());
            }
        }

        // tag_type sends its fixed tag id as tags[0]. Other types send one tags[i] per title in
        // tagsView, mapped back through tagIdMap: titles "A" and "B" become tags[0] and tags[1]
        // with their ids.
        if (issueData.getIssue_type().equals("tag_type")) {
            params.addBodyParameter("tags[0]", issueData.getTag_id());
        } else {
            for (int i = 0; i < tagsView.getTagCount(); i++) {
                params.addBodyParameter("tags[" + i + "]", tagIdMap.get(tagsView.getTitleAt(i)));
            }
        }
        if (!TextUtils.isEmpty(issueData.getTopic_id()))
            params.addBodyParameter("topic_id", issueData.getTopic_id());
        params.addBodyParameter("must_have_image", "0");

        // Sends one images[i] per collected URL, in the order the replies were added.
        if (uploadedImageUrls != null) {
            for (int i = 0, size = uploadedImageUrls.size(); i < size; i++) {
                params.addBodyParameter("images[" + i + "]", uploadedImageUrls.get(i));
            }
        }

        // Answers also carry the id of the question being answered.
        if (issueData.getIssue_type().equals("answer_type")) {
            params.addBodyParameter("ask_answer_id", issueData.ask_answer_id);
            params.addBodyParameter("union_id", App.userManager.getUnionId());
        }
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/stream/create", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpException, String s) {

                loadingDialog.dismiss();
                if (s == null || s.contains("java.net.UnknownHostException") || s.contains("timed out")) {
                    new MessageToast(IssueTopicActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();

                    try {
                        ErrorData errorData = gson.fromJson(httpException.getResult(), type);
                        new MessageToast(IssueTopicActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(IssueTopicActivity.this, IssueTopicActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                loadingDialog.dismiss();
                // The server reports success only with the exact body "[1]". Any other body is
                // shown as a toast and the screen stays open for another attempt.
                if ("[1]".equals(responseInfo.result)) {
                    new MessageToast(IssueTopicActivity.this, getString(R.string.update_rec_success), Toast.LENGTH_LONG);
                    // Each listed type returns RESULT_OK, and all of them except homerec_type also
                    // set the trends-fresh flag. Other types finish without setting a result.
                    if (issueData.getIssue_type().equals("homerec_type")) {
                        IssueTopicActivity.this.setResult(Activity.RESULT_OK);
                    } else if (issueData.getIssue_type().equals("topic_type")) {
                        IssueTopicActivity.this.setResult(Activity.RESULT_OK);
                        App.userManager.setTrendsFresh(true);
                    } else if (issueData.getIssue_type().equals("my_bill_type")) {
                        IssueTopicActivity.this.setResult(Activity.RESULT_OK);
                        App.userManager.setTrendsFresh(true);
                    } else if (issueData.getIssue_type().equals("case_live_type")) {
                        IssueTopicActivity.this.setResult(Activity.RESULT_OK);
                        App.userManager.setTrendsFresh(true);
                    } else if (issueData.getIssue_type().equals("tag_type")) {
                        IssueTopicActivity.this.setResult(Activity.RESULT_OK);
                        App.userManager.setTrendsFresh(true);
                    } else if (issueData.getIssue_type().equals("answer_type")) {
                        IssueTopicActivity.this.setResult(Activity.RESULT_OK);
                        App.userManager.setTrendsFresh(true);
                    }

                    finish();
                } else {
                    new MessageToast(IssueTopicActivity.this, responseInfo.result, Toast.LENGTH_LONG);
                }

            }
        });

    }

    /**
     * 处理resize事件
     */
    private boolean handleResize(Message message) {
        // Only messages with what 1 change the flag. arg1 of 1 (the layout grew by more than
        // 200px) clears keyboardOpen; 2 or 0 sets it. Returning true marks the message as handled.
        if (message.what == 1) {
            if (message.arg1 != 1) {
                keyboardOpen = true;
            } else {
                keyboardOpen = false;
            }
        }

        return true;
    }

    /**
     * Hides the keyboard first. In the case below it leaves at once; otherwise it shows the lazily
     * created ConfirmDialog, whose confirm goes to onConfirm.
     */
    private void confirmExit() {

        hideKeyboard();

        // 内容为空且已有上传的图片时，直接退出
        if (TextUtils.isEmpty(contentEdit.getText()) && uploadedImageUrls != null && uploadedImageUrls.size() != 0) {
            uploadedImageUrls.clear();
            finish();
            return;
        }

        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, R.style.Dialog, this);
        }

        exitDialog.show();
    }

    /**
     * Lays out the cells in rows of four with RelativeLayout rules. It appends addPhotoPlaceholder
     * to the list it is given (photoList itself) while below App.maxSelectCount, so the add cell
     * is always last.
     */
    private void showPhotoGrid(ArrayList<PhotoChooseData> photoList) {

        int size = photoList.size();
        boolean addAdded = false;
        if (photoList.size() < App.maxSelectCount) {
            photoList.add(addPhotoPlaceholder);
            addAdded = true;
            size++;
        }

        photoLayout.removeAllViews();

        for (int i = 0; i < size; i++) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.issue_topic_image, null);
            imageView.setLayoutParams(layoutParams);
            imageView.setId(photoViewIds[i]);

            // 右间距和下间距
            layoutParams.setMargins(0, 0, horizontalSpacing, verticalSpacing);
            // i % 4 == 0 starts a row: cell 0 sits top-left, cell 4 below 0 and cell 8 below 4.
            // Every other cell aligns its top with the previous cell and sits to its right; for
            // example, cell 6 is right of 5, which is right of 4.
            switch (i % 4) {
                // 第1个位置
                case 0:
                    if (i == 4) {
                        layoutParams.addRule(RelativeLayout.BELOW, photoViewIds[0]);
                    } else if (i == 8) {
                        layoutParams.addRule(RelativeLayout.BELOW, photoViewIds[4]);
                    }

                    break;
                // 第2，3，4个位置
                case 1:
                case 2:
                case 3:
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, photoViewIds[i - 1]);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, photoViewIds[i - 1]);
                    break;

            }


            // 添加到图片布局上
            photoLayout.addView(imageView);
            // When the placeholder was added, the last cell becomes the add button instead of a
            // photo.
            if (i == size - 1 && addAdded) {
                // 展示添加按钮
                imageView.setImageResource(R.drawable.publish_add_bg);
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only while the placeholder is still the last entry, so a click on a
                        // stale cell after the list has grown does nothing.
                        if (photoList.size() == position + 1) {
                            // The child count includes the add cell: with 9 allowed and 3 photos
                            // plus the add cell (4 children), 9 - 4 + 1 = 6 more may be picked.
                            // The 9 is the request code that onActivityResult handles for chooser
                            // results.
                            choosePhotos(maxPhotoNum - photoLayout.getChildCount() + 1, 9, copyPhotoList(photoList));
                        }
                    }
                });
            } else {
                PhotoChooseData pd = photoList.get(i);
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Sends the preview a copy without the placeholder, the tapped index and
                        // the maximum; its result comes back under request code 15.
                        Intent intent = new Intent(IssueTopicActivity.this, PreViewActivity.class);
                        DataPhoto datas = new DataPhoto();
                        datas.setMaxPhotoNum(maxPhotoNum);
                        datas.setImageLists(copyPhotoList(photoList));
                        datas.setPosition(position);
                        intent.putExtra("DataPhotoDatas", datas);
                        startActivityForResult(intent, 15);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
                // Loads the thumbnail from the photo's file path at the cell size.
                ImageLoader2.displayImage(imageView, String.valueOf(pd.getFilePath()), imageSize, true);
            }
        }
    }

    /**
     * Returns a new list without the placeholder, so screens that receive it never see "add_icon";
     * photoList keeps its placeholder.
     */
    public ArrayList<PhotoChooseData> copyPhotoList(ArrayList<PhotoChooseData> photoList) {

        ArrayList<PhotoChooseData> photos = new ArrayList<>();
        photos.addAll(photoList);

        photos.remove(addPhotoPlaceholder);

        return photos;
    }

    @Override
    public void onTagClick(View v, String text, boolean selected) {

        if (selected) {
            topicNameLayout.setVisibility(View.VISIBLE);
            tagsView.addTagWithAll(text, false, null, R.layout.item_tag_view, R.color.gray17, R.color.green7);
        } else
            tagsView.removeTag(text);

        if (tagsView.getTagCount() == 0)
            topicNameLayout.setVisibility(View.GONE);
    }

    @Override
    public void onConfirm(Object content) {

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 9 (chooser) appends whatever list comes back. Code 15 (preview) replaces the whole
        // list, but only when the result code is 3.
        switch (requestCode) {
            case 9:

                if (data != null) {
                    refreshPhotos(false, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
                }
                break;
            case 15:
                if (resultCode == 3) {

                    if (data != null) {
                        refreshPhotos(true, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
                    }
                }
                break;
        }


    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit check as the cancel button.
        confirmExit();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // 取消按钮事件
            case R.id.cancel:

                // 取消编辑，退出
                confirmExit();
                break;

            // 发布按钮事件
            case R.id.ensure:
                hideKeyboard();

                // An empty text blocks publishing, even when photos are attached.
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    new MessageToast(this, "您没写评论哦~~", Toast.LENGTH_SHORT);
                    return;
                }

                ArrayList<String> selectedPhotoList = new ArrayList<>();

                for (int i = 0, size = photoList.size(); i < size; i++) {
                    String path = photoList.get(i).getFilePath();
                    // "add_icon" is the placeholder's path, so the add button is never uploaded.
                    if (path.equals("add_icon")) {
                        continue;
                    } else {
                        selectedPhotoList.add(path);
                    }
                }

                // With no photos the post is created at once, without the upload step.
                if (selectedPhotoList.size() == 0) {
                    submitIssue();
                    break;
                }

                // A new list for each publish, so URLs from an earlier attempt are not sent again.
                uploadedImageUrls = new ArrayList<>();

                // Uploads the paths with the user's uid and role id; uploadCallback fills
                // uploadedImageUrls and then calls submitIssue.
                ImageCompressor.uploadImages(this, App.userManager.getUid(), App.userManager.getRoleId(), selectedPhotoList, uploadCallback);

                break;
        }
    }
}
