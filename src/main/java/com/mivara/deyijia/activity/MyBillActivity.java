/*
 * Shows the user's bills in one RecyclerView as groups of rows: a head row, the order's bill rows
 * and a footer row with the price, each tagged with its group index. loadBills posts the uid and
 * an optional order id. parseResponse builds the rows; with an order id it splices the fresh group
 * into the adapter's list itself, so onResult only refreshes, and without one onResult passes the
 * rows to addItems. Each result then calls markAsRead, which posts while needMarkRead, taken from
 * the launching intent, stays true. showDialog records a row position that onFinish later updates.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.MyBillAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.MyBillData;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.CompleteOrderDialog;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Listens to the CompleteOrderDialog built in showDialog; the dialog's onFinish callback acts on
 * the row position recorded there.
 */
public class MyBillActivity extends BaseActivity implements CompleteOrderDialog.OnFinishListener {

    private ImageButton backButton;
    private MyBillAdapter billAdapter;
    /**
     * Order whose bills this screen targets, read from the order_uniqid extra or replaced through
     * setOrderUniqid; retry and a RESULT_OK return reload with it, and null means all orders.
     */
    private String orderUniqid;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoadDataView noDataView;
    private LinearLayout loadingView, errorView;
    private Button retryButton;
    private CompleteOrderDialog dialog;
    /**
     * Adapter row saved by showDialog and read by onFinish, so it points at the intended row only
     * while the list is not rebuilt in between.
     */
    private int position;
    /**
     * Taken from the need_mark extra only when the screen is not opened from a push; markAsRead
     * clears it after a successful post, so later reloads send nothing.
     */
    private boolean needMarkRead;
    private String markReadId;

    private void initViews() {
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        noDataView = findViewById(R.id.nodata_caselive_tv);
        retryButton = findViewById(R.id.retry);
        recyclerView = findViewById(R.id.bill_recycler_view);

        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        titleView.setText("我的账单");

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        billAdapter = new MyBillAdapter(this);
        recyclerView.setAdapter(billAdapter);

        titleView.setTypeface(App.fallbackTypeface);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadBills shows the loading view but never hides the error view, so it is hidden
                // here before retrying.
                errorView.setVisibility(View.GONE);
                loadBills(orderUniqid);
            }
        });
    }

    /**
     * 加载账单数据
     */
    private void loadBills(final String uniqid) {
        // Hidden again by onFailure or onResult.
        loadingView.setVisibility(View.VISIBLE);


        RequestParams requestParams = new RequestParams();
        // Empty or missing values are left out of the body, so a request without order_id asks for
        // every order of the user.
        if (!TextUtils.isEmpty(App.userManager.getUid())) {
            requestParams.addBodyParameter("uid", App.userManager.getUid());
        }
        if (!TextUtils.isEmpty(uniqid)) {
            requestParams.addBodyParameter("order_id", uniqid);
        }
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/order/bills",
                requestParams, new RequestCallBack<String>() {


                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // The TypeToken keeps the generic element type so the JSON list is read as
                        // MyBillData entries.
                        Type type = new TypeToken<ArrayList<MyBillData>>() {
                        }.getType();
                        ArrayList<MyBillData> dataList = new ArrayList<>();
                        // Set only on the single-order path, where the adapter's list is edited in
                        // place; the catch block uses it to undo a partial edit.
                        ArrayList<MyBillData> previousItems = null;
                        try {
                            // Each parsed entry is one order carrying order_type, order_uniqid, a
                            // bills list and a price.
                            ArrayList<MyBillData> list = DataUtil.fromJson(response.result, type);
                            if (uniqid != null) {
                                previousItems = new ArrayList<>(billAdapter.getItems());
                                // Probe with only the uniqid set; indexOf compares it through
                                // MyBillData.equals.
                                MyBillData data = new MyBillData();
                                data.setOrder_uniqid(uniqid);

                                //index 代表数据属于第几组
                                int j = 0, size = 0;
                                //在已有的数据集中找到该数据，数据集存在该数据时：j>-1，不存在时j==-1
                                j = billAdapter.getItems().indexOf(data);
                                // Worked case: rows [H0,B0,F0,H1,B1,B1,F1] with the uniqid on H1
                                // give j=3 and size=1; the loop reaches i=3, removes the four rows
                                // of group 1 and leaves [H0,B0,F0], and the new group is later
                                // inserted at j=3, in the same place.
                                if (j >= 0) {
                                    //获取改uniqid所在的组，即该Item对应的就是uniqid在几组
                                    size = billAdapter.getItems().get(j).getIndex();
                                    for (int i = 0; i < billAdapter.getItemCount(); i++) {
                                        //从都一组开始遍历他，找到uniqid所在的第几组
                                        if (billAdapter.getItems().get(i).getIndex() == size) {
                                            //先去除已经存在的同组数据，在下方再添加新的
                                            while (billAdapter.getItems().size() > i && billAdapter.getItems().get(i).getIndex() == size) {
                                                //记得先移除，再遍历，避免出现越界
                                                billAdapter.getItems().remove(i);
                                            }
                                            // Stops after the first run of matching rows, so only
                                            // one group is removed.
                                            break;
                                        }
                                    }
                                } else {
                                    //不存在时插到最前面
                                    j = 0;
                                }
                                //获取到的该uniqid相同的最新的数据，
                                MyBillData data1 = new MyBillData();
                                //设置uniqid对应组
                                data1.setIndex(size);
                                data1.setOrder_uniqid(uniqid);
                                data1.setIsHead(true);
                                // Only the first response entry is used; an empty list or a null
                                // order_type throws here, after the old group was removed, and the
                                // catch block restores the saved rows. Type "3" picks the first
                                // title prefix, any other value the second, each followed by the
                                // order uniqid.
                                if (list.get(0).getOrder_type().equals(String.valueOf(3)))
                                    data1.setTitle("施工合同" + list.get(0).getOrder_uniqid());
                                else data1.setTitle("设计合同" + list.get(0).getOrder_uniqid());
                                dataList.add(data1);
                                // Bill rows come straight from the response and are re-tagged with
                                // the group index so a later splice can find them.
                                for (int i = 0; i < list.get(0).getBills().size(); i++) {
                                    MyBillData data2 = list.get(0).getBills().get(i);
                                    //记得添加新数据，也要设置组
                                    data2.setIndex(size);
                                    dataList.add(data2);
                                }
                                MyBillData data3 = new MyBillData();
                                data3.setIndex(size);
                                // The footer row carries only the group index, the order's price
                                // and the footer flag.
                                data3.setPrice(list.get(0).getPrice());
                                data3.setIsFooter(true);
                                dataList.add(data3);
                                // Inserted at the old group's position, or at 0 for an order not
                                // yet shown; the returned dataList holds the same rows, and
                                // onResult uses it only for its size check.
                                billAdapter.getItems().addAll(j, dataList);
                            } else {


                                //遍历每个uniqid,记住：一个uniqid对应后台传过来的一个数据
                                for (int i = 0; i < list.size(); i++) {
                                    MyBillData data = new MyBillData();
                                    //设置uniqid对应组
                                    data.setIndex(i);
                                    data.setOrder_uniqid(list.get(i).getOrder_uniqid());
                                    data.setIsHead(true);
                                    //判断接口返回的是否是 设计合同 还是 施工合同
                                    if (list.get(i).getOrder_type().equals(String.valueOf(3)))
                                        data.setTitle("施工合同" + list.get(i).getOrder_uniqid());
                                    else data.setTitle("设计合同" + list.get(i).getOrder_uniqid());
                                    //每组添加一个数据，这里是添加组的头布局
                                    dataList.add(data);
                                    //添加该组uniqid的数据
                                    for (int j = 0; j < list.get(i).getBills().size(); j++) {
                                        MyBillData data1 = list.get(i).getBills().get(j);
                                        //获取数据的同时记得设置组的值
                                        data1.setIndex(i);
                                        dataList.add(data1);
                                    }
                                    MyBillData data2 = new MyBillData();
                                    data2.setIndex(i);
                                    data2.setPrice(list.get(i).getPrice());
                                    data2.setIsFooter(true);
                                    dataList.add(data2);
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or indexing failure is logged, a single-order reload puts
                            // the previous rows back, and dataList is still returned.
                            e.printStackTrace();
                            if (previousItems != null) {
                                billAdapter.getItems().clear();
                                billAdapter.getItems().addAll(previousItems);
                            }
                        }
                        return dataList;
                    }


                    @Override
                    public void onFailure(HttpException exception, String error) {
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        // Messages containing UnknownHostException or "timed out" count as
                        // connection failures and get the generic connect message. Other errors
                        // are parsed as ErrorData from exception.getResult().
                        if (error != null && !error.contains("java.net.UnknownHostException")
                                && !error.contains("timed out")) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();

                            try {
                                // exception.getResult() is parsed as ErrorData and its error
                                // message shown; a parse failure or a null field falls back to the
                                // generic JSON-error string.
                                ErrorData errorData = gson.fromJson(exception.getResult(), type);
                                new MessageToast(MyBillActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(MyBillActivity.this,
                                        getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(MyBillActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onResult(Object obj) {
                        loadingView.setVisibility(View.GONE);
                        if (obj != null) {
                            ArrayList<MyBillData> data = (ArrayList<MyBillData>) obj;
                            // An empty list shows the no-data view without checking whether the
                            // adapter still holds rows.
                            if (data.size() > 0) {

                                noDataView.setVisibility(View.GONE);
                                //uniqid 不为空时数据已在 parseResponse() 中合并进数据集，只需刷新；否则添加数据
                                if (!TextUtils.isEmpty(uniqid)) {
                                    billAdapter.notifyDataSetChanged();
                                } else {
                                    billAdapter.addItems(data);
                                }
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With no parsed result, the no-data view appears only when the
                            // adapter is empty.
                            if (billAdapter.getItemCount() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs after every result, empty or not, but never after onFailure.
                        markAsRead();
                    }
                });
    }

    private void markAsRead() {
        // onFailure leaves the flag set, so the next successful load posts again.
        if (needMarkRead) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", markReadId);
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
            BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/notify/markasread",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException exception, String error) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            needMarkRead = false;
                        }
                    });
        }
    }

    @Override
    public void onFinish() {
        // Sets status 6 on the saved row locally and redraws just that row; no reload is made.
        billAdapter.getItems().get(position).setStatus(6);
        billAdapter.notifyItemChanged(position);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation for the back button and any other finish call alike.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code that returns RESULT_OK reloads with the current orderUniqid.
        if (resultCode == RESULT_OK) {
            loadBills(orderUniqid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill);
        initViews();
        orderUniqid = getIntent().getStringExtra("order_uniqid");
        // A launch carrying push_data loads all orders, ignores the order and mark-read extras,
        // and cancels the overtime notification; otherwise the mark-read extras are read before
        // loading, because markAsRead runs from the load's result.
        if (getIntent().getStringExtra("push_data") == null) {
            needMarkRead = getIntent().getBooleanExtra("need_mark", false);
            markReadId = getIntent().getStringExtra("mark_read_id");
            loadBills(orderUniqid);
        } else {
            loadBills(null);
            PushHelper.cancelOvertimeNotification(this);
        }
    }

    public void showDialog(String msg, String title, int status, String id, int position) {
        // A new dialog is built on every call; position is stored so onFinish can find the row
        // when the dialog reports back.
        dialog = new CompleteOrderDialog(this, R.style.Dialog, this);
        dialog.setDetail(msg);
        dialog.setTitle(title);
        dialog.setStatusCode(status);
        dialog.setOrderId(id);
        dialog.show();
        this.position = position;
    }

    /**
     * Always loads every order, whatever orderUniqid holds; setOrderUniqid affects only the retry
     * and onActivityResult reloads.
     */
    public void reloadBills() {
        loadBills(null);
    }

    public void setOrderUniqid(String uniqid) {
        orderUniqid = uniqid;
    }
}
