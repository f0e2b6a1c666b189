/*
 * Shows one or two contract summaries in two fixed blocks, taking data from a web service, or from
 * a local cache when the request fails. onCreate picks the path from the launching intent: a
 * per-user list request whose answer can fill both blocks, or a single-order request that fills
 * one block by order type. Each successful answer is drawn first, then stamped with the
 * boot-relative clock and stored in App.userManager, so a later failed request can redraw it. Both
 * request paths share the loading and error views and show failures as MessageToast messages.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ContractsData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.ProjectData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * The two blocks share one layout: the first uses the deployer-prefixed tag and value TextViews,
 * the second the designer-prefixed ones, and a hidden block keeps whatever text it last held.
 */
public class ContractActivity extends BaseActivity implements View.OnClickListener {

    public String tag = getClass().getSimpleName();
    private boolean hasLoaded = false;
    /**
     * Made visible when a request starts and hidden by every callback and cache lookup.
     */
    private View loadingView;
    /**
     * Shown only when a request fails and the matching cache lookup returns 2 (nothing usable).
     */
    private View errorView;

    /**
     * Row holding the first block's completion time; it is hidden when that order is not treated
     * as completed.
     */
    private View deployerCompleteTimeLayout;

    /**
     * Row holding the second block's completion time; it is hidden under the same rule as the
     * first block's row.
     */
    private View designerCompleteTimeLayout;

    private TextView titleView;

    /**
     * First block, filled from getDes_order_list() on the list path or from order type "2" on the
     * single-order path.
     */
    private View desContractLayout;
    private TextView deployerTitle;
    private TextView deployerOrderIdTag;
    private TextView deployerOrderId;
    private TextView deployerNameTag;
    private TextView deployerName;
    private TextView deployerMoneyTag;
    private TextView deployerMoney;
    private TextView deployerTimeTag;
    private TextView deployerTime;
    private TextView deployerProgressTag;
    private TextView deployerProgress;
    private TextView deployerCompleteTimeTag;
    private TextView deployerCompleteTime;
    private TextView deployerAccountTag;
    private TextView deployerAccount;
    private TextView deployerPaymentTag;
    private TextView deployerPayment;

    /**
     * Second block, filled from getDep_order_list() on the list path or from order type "3" on the
     * single-order path.
     */
    private View depContractLayout;
    private TextView designerTitle;
    private TextView designerOrderIdTag;
    private TextView designerOrderId;
    private TextView designerNameTag;
    private TextView designerName;
    private TextView designerMoneyTag;
    private TextView designerMoney;
    private TextView designerTimeTag;
    private TextView designerTime;
    private TextView designerProgressTag;
    private TextView designerProgress;
    private TextView designerCompleteTimeTag;
    private TextView designerCompleteTime;
    private TextView designerAccountTag;
    private TextView designerAccount;
    private TextView designerPaymentTag;
    private TextView designerPayment;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.activity_contract);

        // Views are bound before either load starts, since the callbacks and cache readers write
        // straight to these fields.
        initViews();

        // An "orderid" extra selects the single-order path. Without it, the list is loaded with
        // the "uid" and "rileid" extras.
        String orderId = getIntent().getStringExtra("orderid");
        if (orderId != null) {
            loadContractByOrderId(orderId);
        } else {
            loadContractsByUid();
        }
    }

    /**
     * Posts the user id and role to the order service and fills both blocks from the answer,
     * falling back to the cached copy on failure.
     */
    private void loadContractsByUid() {
        // Stays visible until one of the two callbacks below hides it.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("uid", getIntent().getStringExtra("uid"));
        // The role value is read from the intent extra named "rileid", exactly as spelled here.
        requestParams.addBodyParameter("roleid", getIntent().getStringExtra("rileid"));
        BaseApplication.httpUtils.send(ContractActivity.this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/order/readorder",
                requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException httpResponse, String error) {
                        loadingView.setVisibility(View.GONE);
                        // The cached contracts are drawn before the error is reported; the error
                        // view appears only when the cache had nothing usable (return value 2).
                        if (showCachedContracts() == 2) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        // A null message, an unknown host or a timeout counts as a connection
                        // failure; any other failure is read as a JSON error body from the server.
                        if (error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                            new MessageToast(ContractActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        } else {
                            Gson parser = new Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                // If the body is not valid ErrorData JSON or its error field is
                                // null, the exception lands in the catch below and a generic
                                // JSON-error toast is shown.
                                ErrorData errorData = parser.fromJson(httpResponse.getResult(), type);
                                new MessageToast(ContractActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(ContractActivity.this, ContractActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        loadingView.setVisibility(View.GONE);
                        Type type = new com.google.gson.reflect.TypeToken<ContractsData>() {
                        }.getType();
                        try {
                            ContractsData contractsData = DataUtil.fromJson(response.result, type);

                            // The "des" list feeds the first (deployer) block and the "dep" list
                            // the second (designer) block.
                            ContractsData.OrderList deployerOrder = contractsData.getDes_order_list();
                            ContractsData.OrderList designerOrder = contractsData.getDep_order_list();
                            // When both lists are missing the user sees a short toast (text
                            // meaning "no data"), and neither the screen nor the cache is changed.
                            if (deployerOrder == null && designerOrder == null) {
                                new MessageToast(ContractActivity.this, "没有数据", Toast.LENGTH_SHORT);
                                return;
                            }

                            // Drawing happens before caching, so if showContracts throws, the
                            // answer is not stored and the previous cache entry stays.
                            ContractActivity.this.showContracts(deployerOrder, designerOrder);
                            // elapsedRealtime counts from device boot, so the stamp is
                            // boot-relative time, not wall-clock time.
                            contractsData.setTimeTag(SystemClock.elapsedRealtime());
                            // The request URL is the cache key, the same key showCachedContracts
                            // reads.
                            App.userManager.setObject("https://home.example/apiv1/order/readorder", contractsData, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception from parsing, drawing or caching ends up here, so a
                            // malformed success body only produces a toast.
                            new MessageToast(ContractActivity.this, ContractActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Loads a single order by id; the answer's first entry is drawn into whichever block its order
     * type selects.
     */
    private void loadContractByOrderId(final String orderId) {
        loadingView.setVisibility(View.VISIBLE);

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("order_id", orderId);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/order/list",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException httpResponse, String s) {
                        loadingView.setVisibility(View.GONE);
                        // The cache is keyed by "order/list_orderid_" plus the order id, the key
                        // the answer below is stored under.
                        if (showCachedProjectContract(orderId) == 2) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        if (s == null || s.contains("java.net.UnknownHostException") || s.contains("timed out")) {
                            new MessageToast(ContractActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        } else {
                            Gson parser = new Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = parser.fromJson(httpResponse.getResult(), type);
                                new MessageToast(ContractActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(ContractActivity.this, ContractActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        loadingView.setVisibility(View.GONE);
                        Type type = new com.google.gson.reflect.TypeToken<ProjectData>() {
                        }.getType();
                        // If total_nums is 0 or less, nothing is drawn or cached and no message is
                        // shown; only the spinner is hidden.
                        try {
                            ProjectData projectData = DataUtil.fromJson(response.result, type);
                            if (projectData.getTotal_nums() > 0) {
                                // The server reports matches but sends no entries: the user gets
                                // the load_all toast and the cache is not updated.
                                if (projectData.data == null || projectData.getData().size() <= 0) {
                                    new MessageToast(ContractActivity.this, ContractActivity.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                                    return;
                                }

                                // Only the first entry is shown even when the list holds several.
                                ContractActivity.this.showProjectContract(projectData.getData().get(0));
                                projectData.setTimeTag(SystemClock.elapsedRealtime());
                                // Each order id gets its own cache entry, so cached single orders
                                // do not overwrite each other.
                                App.userManager.setObject("https://home.example/apiv1/order/list_orderid_" + orderId, projectData, type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(ContractActivity.this, ContractActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Hides a block when its order is null or has no order_uniqid, otherwise fills it. For
     * example, a des order with id "A1" and a dep order with null id shows only the first block.
     */
    private void showContracts(ContractsData.OrderList des, ContractsData.OrderList dep) {
        if (des == null || des.getOrder_uniqid() == null) {
            desContractLayout.setVisibility(View.GONE);
        } else {
            fillDeployerContract(des);
        }

        if (dep == null || dep.getOrder_uniqid() == null) {
            depContractLayout.setVisibility(View.GONE);
        } else {
            fillDesignerContract(dep);
        }
        // isShown is false for a view hidden by setVisibility or not attached to a window, so when
        // neither block is visible after filling, the activity closes itself.
        if (!desContractLayout.isShown() && !depContractLayout.isShown()) {
            ContractActivity.this.finish();
        }
    }

    /**
     * Fills one block according to the order type string: "2" fills the first block and hides the
     * second, "3" does the reverse, and any other type leaves both blocks as they were.
     */
    private void showProjectContract(ProjectData projectData) {
        if (projectData.getOrder_type().equals(String.valueOf(2))) {
            desContractLayout.setVisibility(View.VISIBLE);
            deployerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_deployer_ht, 0, 0, 0);
            deployerOrderId.setText(projectData.getOrder_uniqid());
            deployerName.setText(projectData.getCompany_name());
            deployerMoney.setText(projectData.getPrice());
            // An empty or invalid begin time leaves the layout's existing text in place instead of
            // showing a bad date.
            if (!DateUtils.isEmptyOrInvalidDateTime(projectData.getBegin_time())) {
                deployerTime.setText(projectData.getBegin_time());
            }

            // Current status 6 is shown as completed (the fixed text), together with the
            // completion time; any other status shows the progress name and hides the completion
            // row.
            if (projectData.getOrder_current_status() == 6) {
                deployerProgress.setText("已竣工");
                deployerCompleteTime.setText(projectData.getOrder_complete_time());
            } else {
                deployerProgress.setText(projectData.getProgress_name());
                deployerCompleteTimeLayout.setVisibility(View.GONE);
            }
            deployerAccount.setText(projectData.getP_invoice_charge());
            deployerPayment.setText(projectData.getP_invoice_paid());

            // Hiding the other block guarantees that only this order's block is visible.
            depContractLayout.setVisibility(View.GONE);
        } else if (projectData.getOrder_type().equals(String.valueOf(3))) {
            depContractLayout.setVisibility(View.VISIBLE);
            designerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_designer_ht, 0, 0, 0);
            designerOrderId.setText(projectData.getOrder_uniqid());
            designerName.setText(projectData.getCompany_name());
            designerMoney.setText(projectData.getPrice());
            if (!DateUtils.isEmptyOrInvalidDateTime(projectData.getBegin_time())) {
                designerTime.setText(projectData.getBegin_time());
            }

            if (projectData.getOrder_current_status() == 6) {
                designerProgress.setText("已竣工");
                designerCompleteTime.setText(projectData.getOrder_complete_time());
            } else {
                designerProgress.setText(projectData.getProgress_name());
                designerCompleteTimeLayout.setVisibility(View.GONE);
            }
            designerAccount.setText(projectData.getP_invoice_charge());
            designerPayment.setText(projectData.getP_invoice_paid());

            desContractLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the single-order path, this uses create_time as the start time, and treats the order
     * as completed when a valid completion time exists rather than by checking a status code.
     */
    private void fillDeployerContract(ContractsData.OrderList deployer) {
        desContractLayout.setVisibility(View.VISIBLE);
        deployerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_deployer_ht, 0, 0, 0);
        deployerOrderId.setText(deployer.getOrder_uniqid());
        deployerName.setText(deployer.getCompany_name());
        deployerMoney.setText(deployer.getPrice());
        if (!DateUtils.isEmptyOrInvalidDateTime(deployer.getCreate_time())) {
            deployerTime.setText(deployer.getCreate_time());
        }

        // An invalid completion time means the order is still running, so the p_progress text is
        // shown and the completion row is hidden.
        if (!DateUtils.isEmptyOrInvalidDateTime(deployer.getOrder_complete_time())) {
            deployerProgress.setText("已竣工");
            deployerCompleteTime.setText(deployer.getOrder_complete_time());
        } else {
            deployerProgress.setText(deployer.getP_progress());
            deployerCompleteTimeLayout.setVisibility(View.GONE);
        }
        deployerAccount.setText(deployer.getP_invoice_charge());
        deployerPayment.setText(deployer.getP_invoice_paid());
    }

    /**
     * Mirror of fillDeployerContract for the second block, with the same date checks and the same
     * completion rule.
     */
    private void fillDesignerContract(ContractsData.OrderList designer) {
        depContractLayout.setVisibility(View.VISIBLE);
        designerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_designer_ht, 0, 0, 0);
        designerOrderId.setText(designer.getOrder_uniqid());
        designerName.setText(designer.getCompany_name());
        designerMoney.setText(designer.getPrice());
        if (!DateUtils.isEmptyOrInvalidDateTime(designer.getCreate_time())) {
            designerTime.setText(designer.getCreate_time());
        }

        if (!DateUtils.isEmptyOrInvalidDateTime(designer.getOrder_complete_time())) {
            designerProgress.setText("已竣工");
            designerCompleteTime.setText(designer.getOrder_complete_time());
        } else {
            designerProgress.setText(designer.getP_progress());
            designerCompleteTimeLayout.setVisibility(View.GONE);
        }
        designerAccount.setText(designer.getP_invoice_charge());
        designerPayment.setText(designer.getP_invoice_paid());
    }

    /**
     * Draws cached contracts, if any, with the spinner hidden. It returns 0 when the entry is
     * older than 12 hours, 1 when it is newer, and 2 when there is nothing usable.
     */
    private int showCachedContracts() {
        // Both start as null, so a missing cache entry passes nulls to showContracts, which hides
        // the blocks.
        ContractsData.OrderList deployer = null, designer = null;
        loadingView.setVisibility(View.GONE);
        Type type = new com.google.gson.reflect.TypeToken<ContractsData>() {
        }.getType();
        ContractsData contractsData = (ContractsData) App.userManager.getObject("https://home.example/apiv1/order/readorder", type);
        boolean isFilled = false;

        // The entry counts as usable when at least one of the two lists is present; showContracts
        // may still close the activity if neither list has an order id.
        if (contractsData != null) {
            deployer = contractsData.getDes_order_list();
            designer = contractsData.getDep_order_list();
            if (deployer != null || designer != null) {
                isFilled = true;
            }
        }

        if (isFilled) {
            showContracts(deployer, designer);

            // The cache stamp is compared against a 12-hour limit; both 0 and 1 mean the screen
            // has already been drawn from cache.
            if (DateUtils.isOlderThanHours(contractsData.getTimeTag(), 12)) {
                return 0; // cached data exists and are not freshed
            } else {
                loadingView.setVisibility(View.GONE);
                return 1; // cached data exists and are freshed
            }

        } else {
            return 2; // no cached data
        }
    }

    /**
     * Same contract as showCachedContracts (0 stale, 1 fresh, 2 nothing usable), but it reads the
     * per-order entry and requires at least one entry in its data list.
     */
    private int showCachedProjectContract(final String orderId) {
        loadingView.setVisibility(View.GONE);
        Type type = new com.google.gson.reflect.TypeToken<ProjectData>() {
        }.getType();
        // The key must match the one written in loadContractByOrderId's success callback, the
        // request URL plus "_orderid_" plus the id.
        ProjectData cachedProjectData = (ProjectData) App.userManager.getObject("https://home.example/apiv1/order/list_orderid_" + orderId, type);
        boolean isFilled = false;

        if (cachedProjectData != null && cachedProjectData.getData().size() > 0) {
            isFilled = true;
        }

        if (isFilled) {
            // As with the network path, only the first cached entry is drawn.
            showProjectContract(cachedProjectData.getData().get(0));

            if (DateUtils.isOlderThanHours(cachedProjectData.getTimeTag(), 12)) {
                return 0; // cached data exists and are not freshed
            } else {
                loadingView.setVisibility(View.GONE);
                return 1; // cached data exists and are freshed
            }

        } else {
            return 2; // no cached data
        }
    }

    /**
     * Binds every view field, applies the secondary typeface to all labels and values, and shows
     * the title and back button.
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.title);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);

        // The resource ids are used exactly as they are named in the layout.
        deployerCompleteTimeLayout = findViewById(R.id.cimplete_time1);
        designerCompleteTimeLayout = findViewById(R.id.cimplete_time2);

        // The first block's views use ids with the contract_ prefix.
        desContractLayout = findViewById(R.id.des_contract);
        deployerTitle = findViewById(R.id.contract_title);
        deployerOrderIdTag = findViewById(R.id.contract_order_id_tag);
        deployerOrderId = findViewById(R.id.contract_order_id);
        deployerNameTag = findViewById(R.id.contract_name_tag);
        deployerName = findViewById(R.id.contract_name);
        deployerMoneyTag = findViewById(R.id.contract_money_tag);
        deployerMoney = findViewById(R.id.contract_money);
        deployerTimeTag = findViewById(R.id.contract_time_tag);
        deployerTime = findViewById(R.id.contract_time);
        deployerProgressTag = findViewById(R.id.contract_progress_tag);
        deployerProgress = findViewById(R.id.contract_progress);
        deployerCompleteTimeTag = findViewById(R.id.contract_complete_time_tag);
        deployerCompleteTime = findViewById(R.id.contract_complete_time);
        deployerAccountTag = findViewById(R.id.contract_account_tag);
        deployerAccount = findViewById(R.id.contract_account);
        deployerPaymentTag = findViewById(R.id.contract_payment_tag);
        deployerPayment = findViewById(R.id.contract_payment);

        // The second block's views use ids with the dcontract_ prefix, so the two sets never
        // collide.
        depContractLayout = findViewById(R.id.dep_contract);
        designerTitle = findViewById(R.id.dcontract_title);
        designerOrderIdTag = findViewById(R.id.dcontract_order_id_tag);
        designerOrderId = findViewById(R.id.dcontract_order_id);
        designerNameTag = findViewById(R.id.dcontract_name_tag);
        designerName = findViewById(R.id.dcontract_name);
        designerMoneyTag = findViewById(R.id.dcontract_money_tag);
        designerMoney = findViewById(R.id.dcontract_money);
        designerTimeTag = findViewById(R.id.dcontract_time_tag);
        designerTime = findViewById(R.id.dcontract_time);
        designerProgressTag = findViewById(R.id.dcontract_progress_tag);
        designerProgress = findViewById(R.id.dcontract_progress);
        designerCompleteTimeTag = findViewById(R.id.dcontract_complete_time_tag);
        designerCompleteTime = findViewById(R.id.dcontract_complete_time);
        designerAccountTag = findViewById(R.id.dcontract_account_tag);
        designerAccount = findViewById(R.id.dcontract_account);
        designerPaymentTag = findViewById(R.id.dcontract_payment_tag);
        designerPayment = findViewById(R.id.dcontract_payment);

        // The typeface is applied to every title, tag and value TextView in both blocks, hidden or
        // not.
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, deployerTitle, deployerOrderIdTag, deployerOrderId,
                deployerNameTag, deployerName,
                deployerMoneyTag, deployerMoney,
                deployerTimeTag, deployerTime,
                deployerProgressTag, deployerProgress,
                deployerCompleteTimeTag, deployerCompleteTime,
                deployerAccountTag, deployerAccount,
                deployerPaymentTag, deployerPayment,
                designerTitle, designerOrderIdTag, designerOrderId,
                designerNameTag, designerName,
                designerMoneyTag, designerMoney,
                designerTimeTag, designerTime,
                designerProgressTag, designerProgress,
                designerCompleteTimeTag, designerCompleteTime,
                designerAccountTag, designerAccount,
                designerPaymentTag, designerPayment
        });

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.title_contract);
        backButton.setVisibility(View.VISIBLE);
        // The activity itself handles the click; onClick routes it to finish.
        backButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Every exit, including the automatic close in showContracts, plays the slide-out-to-right
        // transition.
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, but the id check keeps other views from closing
        // the screen if they are registered later.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
