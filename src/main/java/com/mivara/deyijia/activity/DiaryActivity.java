/*
 * Shows a paged diary list with pull-to-refresh in both directions, swipe-left deletion and
 * in-place content edits reported by the adapter's popup. On creation it wires the list and posts
 * the first diary-list request with the user id. Responses, reloads, item taps and deletions are
 * handled by helper objects built with this activity, which reach its package-visible fields such
 * as page, pageSize and the adapter. loadDiaryList serves a cached copy of the list and reports
 * whether it is fresh, stale or absent, and refresh folds the loaded pages into one larger
 * first-page request.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.DiaryListAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseDialog;
import com.mivara.deyijia.data.DiaryData;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DiaryPopup;
import com.mivara.deyijia.widget.SlideCutListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSlideCutListView;

import java.lang.reflect.Type;
import com.lidroid.xutils.http.RequestParams;

/**
 * 工程日志
 *
 */
public class DiaryActivity extends BaseActivity implements View.OnClickListener, BaseDialog.DialogListener, SlideCutListView.SlideCutListener, DiaryPopup.DiaryPopupListener {
    public String TAG = getClass().getSimpleName();
    PullToRefreshSlideCutListView listView;
    LinearLayout errorLayout;
    LinearLayout loadLayout;
    TextView noDataView;
    private ImageView backButton;
    private TextView titleView;
    private Button errorReloadButton;
    private int pageSize = App.pageSize;
    /**
     * Keeps the starting App.pageSize so a pull from the top never asks for fewer rows than that.
     */
    int pageSizeDefault = pageSize;
    int page = 1;
    DiaryListAdapter diaryAdapter;
    int initialPage = 0;
    DiaryPopup diaryPopup;
    Type listType;

    {
        // Runs on each instance before the constructor body; the resulting type is passed to
        // getObject so the cached value comes back as DiaryData.
        listType = new DiaryListTypeToken(this).getType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);
        initViews();
        loadDiaries();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    private void initViews() {
        listView = (PullToRefreshSlideCutListView) findViewById(R.id.listview);
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        noDataView = (TextView) findViewById(R.id.no_data);
        loadLayout = (LinearLayout) findViewById(R.id.load);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        errorReloadButton = (Button) findViewById(R.id.error_reload);
        diaryAdapter = new DiaryListAdapter(this);
        diaryAdapter.setListener(this);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, noDataView});
        titleView.setText(R.string.diary);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
        listView.setAdapter(diaryAdapter);
        listView.setOnRefreshListener(new DiaryRefreshListener(this));
        listView.setOnLastItemVisibleListener(new DiaryLastItemListener(this));
        listView.getListView().setRemoveListener(this);
        listView.setOnItemClickListener(new DiaryItemClickListener(this));
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        backButton.setOnClickListener(this);
        errorReloadButton.setOnClickListener(new DiaryReloadClickListener(this));
    }

    final void refresh() {
        errorLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        // Keeps the number of rows already shown: page 3 with 10 rows gives pageSize 30, fetched
        // from page 1.
        pageSize = page * pageSize;
        page = 1;
        // The pull mode is not reset here, so in pull-from-start mode rpp becomes the larger of
        // pageSizeDefault and pageSize, and otherwise pageSize with page 1.
        loadDiaries();
    }

    /**
     * 读取缓存的日志列表：1 缓存未过期，0 缓存已过期，2 没有缓存
     */
    final int loadDiaryList() {
        loadLayout.setVisibility(View.VISIBLE);
        // Cache entry keyed by the diary-list endpoint URL.
        DiaryData diaryData = (DiaryData) App.userManager.getObject("https://app.example/apiv1/diary/list", listType);
        // Only a non-empty cached list counts as present; a null entry, null data or an empty list
        // all give 2 and leave the adapter untouched.
        int result = (diaryData != null && diaryData.getData() != null && diaryData.getData().size() > 0) ? 1 : 2;

        switch (result) {
            default:
                break;
            case 1:
                // Adapter notifications are turned off while the cached items replace the current
                // ones.
                diaryAdapter.setNotifyEnabled(false);
                diaryAdapter.getItems().clear();
                diaryAdapter.setNotifyEnabled(false);
                diaryAdapter.addItems(diaryData.getData());

                // Data at most two hours old hides the loader and returns 1; older data is still
                // placed in the adapter but returns 0 with the loader left visible.
                if (!DateUtils.isOlderThanHours(diaryData.getTimeTag(), 2)) {
                    loadLayout.setVisibility(View.GONE);
                    result = 1;
                } else {
                    result = 0;
                }
        }

        return result;
    }

    final void loadDiaries() {
        RequestParams params = new RequestParams();

        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            // Pull from the top uses whichever is larger, pageSizeDefault or the possibly enlarged
            // pageSize.
            if (pageSizeDefault > pageSize) {
                params.addBodyParameter("rpp", "" + pageSizeDefault);
            } else {
                params.addBodyParameter("rpp", "" + pageSize);
            }

            params.addBodyParameter("page", "1");
        } else {
            // Loading more asks for the stored page with the current pageSize.
            params.addBodyParameter("rpp", "" + pageSize);
            params.addBodyParameter("page", "" + page);
        }

        params.addBodyParameter("uid", App.userManager.getUid());

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/diary/list", params, new DiaryListCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void removeItem(SlideCutListView.SlideDirection direction, int position) {
        switch (direction) {
            default:
                break;
            // Only a left swipe deletes; any other direction leaves the row in place.
            case LEFT:// 删除
                deleteDiary(position);
        }
    }

    private void deleteDiary(final int position) {
        loadLayout.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        // The id is read from the adapter at swipe time, and the same position goes to the
        // callback for use when the response arrives.
        params.addBodyParameter("id", diaryAdapter.getItem(position).getId());

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/diary/delete", params, new DiaryDeleteCallback(this, position));
    }

    @Override
    public void onContentChanged(int position, String content) {
        // Edits the adapter item in place and redraws the list; no request is sent here.
        diaryAdapter.getItem(position).setContent(content);
        diaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCanScrollChanged(boolean canScrollAble) {
        if (canScrollAble) {
            // Posted rather than run directly, so the runnable runs after the current callback
            // returns, on the looper of the thread that created the Handler.
            new Handler().post(new DiaryScrollRunnable(this));
        }
    }
}
