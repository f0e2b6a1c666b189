/*
 * Shows an account page of bill records with a drop-down filter by contract order. On creation it
 * wires the views, removes the bill notification and posts an order-list request carrying the user
 * id. Results go to callback objects built with this activity, and its package-visible fields
 * (page, list, adapter, orderList, selected id) are open to them. Payment pages are posted by
 * loadPayments, whose page number depends on the list's current pull mode. Picking a popup entry
 * stores its id and re-requests orders for it, while refresh reloads payments from page one.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.AccountAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.widget.DropDownAccountPopWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.http.RequestParams;

/**
 * 账户页
 *
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener,
        DropDownAccountPopWindow.DefDataSelectListener {
    /**
     * Page number sent by loadPayments when not pulling from the top; starts at 1 and refresh sets
     * it back to 1 after folding it into pageSize.
     */
    int page = 1;
    PullToRefreshListView listView;
    TextView noDataView;
    LinearLayout errorLayout;
    LinearLayout loadLayout;
    private ImageView backButton;
    private TextView titleView;
    private TextView fundIncomeTagView;
    private TextView fundBalanceTagView;
    TextView fundIncomeView;
    TextView fundBalanceView;
    private CheckBox orderIdCheckBox;
    private Button errorReloadButton;
    private View orderIdLayout;
    private View footerView;
    /**
     * Rows per request; starts at App.pageSize, but refresh multiplies it by page, so refreshing
     * from page 3 with 10 rows makes it 30.
     */
    private int pageSize = App.pageSize;
    private int pageSizeDefault;
    /**
     * Id of the order picked in the filter popup; null until a pick is made, and a null id means
     * the requests carry no order_id.
     */
    String selectedOrderId;
    DefData selectedOrder;
    private DropDownAccountPopWindow orderFilterPopup;
    AccountAdapter orderAdapter;
    /**
     * Same list instance handed to the filter popup when the popup is first built.
     */
    List<DefData> orderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initViews();
        PushHelper.cancelBillNotification(this);
        // A null id sends uid with roleid rather than an order_id.
        loadOrders(null);
        loadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the user manager's merchant-detail check returns true; otherwise the
        // current list is kept on return.
        if (App.userManager.consumeMerchantDetailRefresh()) {
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An open popup is closed when the page leaves the foreground; onDismiss then unchecks the
        // filter checkbox.
        if (orderFilterPopup != null && orderFilterPopup.isShowing()) {
            orderFilterPopup.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish so the exit uses the slide-to-right animation instead of the
        // default one.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        loadLayout = (LinearLayout) findViewById(R.id.load);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        errorReloadButton = (Button) findViewById(R.id.error_reload);
        noDataView = (TextView) findViewById(R.id.no_data);
        orderIdCheckBox = (CheckBox) findViewById(R.id.order_id);
        fundIncomeTagView = (TextView) findViewById(R.id.fund_income_tag);
        fundIncomeView = (TextView) findViewById(R.id.fund_income);
        fundBalanceTagView = (TextView) findViewById(R.id.fund_balance_tag);
        fundBalanceView = (TextView) findViewById(R.id.fund_balance);
        orderIdLayout = findViewById(R.id.order_id_rl);
        orderAdapter = new AccountAdapter(this);
        // Default entry titled as all contract bills, with a null id that in the requests means no
        // order filter.
        selectedOrder = new DefData();
        selectedOrder.setTitle("全部合同账单");
        selectedOrder.setId(null);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, noDataView, orderIdCheckBox, fundIncomeTagView, fundIncomeView, fundBalanceTagView, fundBalanceView, errorReloadButton});
        titleView.setText(R.string.account);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        footerView = LayoutInflater.from(this).inflate(R.layout.account_footer, null);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.getListView().addFooterView(footerView);
        // BOTH allows pulling down to refresh and pulling up for more; loadPayments reads the
        // chosen direction back through getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
        listView.setAdapter(orderAdapter);
        listView.setOnRefreshListener(new AccountRefreshListener(this));
        listView.setOnLastItemVisibleListener(new AccountLastItemListener(this));
        backButton.setOnClickListener(this);
        orderIdCheckBox.setOnClickListener(this);
        orderIdLayout.setOnClickListener(this);
        errorReloadButton.setOnClickListener(this);
    }

    public void loadOrders(String orderId) {
        RequestParams params = new RequestParams();
        // With an order id the request names that order; without one it sends the role id instead.
        if (orderId != null) {
            params.addBodyParameter("uid", App.userManager.getUid());
            params.addBodyParameter("order_id", orderId);
        } else {
            params.addBodyParameter("uid", App.userManager.getUid());
            params.addBodyParameter("roleid", App.userManager.getRoleId());
        }

        //查找订单
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/order/list", params, new OrderListCallback(this));
    }

    final void loadPayments(String orderId) {
        loadLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("is_deleted", "0");
        params.addBodyParameter("invoice_type", "1");
        // rpp carries the current pageSize, which refresh may have enlarged.
        params.addBodyParameter("rpp", "" + pageSize);

        if (orderId != null) {
            params.addBodyParameter("order_id", orderId);
        }

        // A pull from the top always asks for page 1; any other mode, such as pulling up, asks for
        // the stored page.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            params.addBodyParameter("page", "1");
        } else {
            params.addBodyParameter("page", page + "");
        }

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/pay/list", params, new PayListCallback(this));
    }

    /**
     * 从第一页重新加载账单，保留已加载的条数
     */
    private void refresh() {
        errorLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        // Keeps the number of rows already shown: page 3 with 10 rows gives pageSize 30, fetched
        // as one first page.
        pageSize = page * pageSize;
        page = 1;
        // Forcing PULL_FROM_START makes loadPayments send page 1 whatever mode was last used.
        listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadPayments(selectedOrderId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.order_id:
            case R.id.order_id_rl:
                // The checkbox toggles itself when tapped, but a tap on its surrounding row does
                // not, so the row flips it here to keep both paths in step.
                if (v.getId() == R.id.order_id_rl) {
                    orderIdCheckBox.setChecked(!orderIdCheckBox.isChecked());
                }

                showOrderFilter(orderIdCheckBox, orderList);
                break;
            case R.id.error_reload:
                refresh();
                break;
            default:
                break;
        }
    }

    private void showOrderFilter(CheckBox checkedTextView, List<DefData> orderList) {
        // The popup is built once, with this activity as both dismiss and selection listener, and
        // reused on later taps.
        if (orderFilterPopup == null) {
            orderFilterPopup = new DropDownAccountPopWindow(this, checkedTextView, orderList, AccountActivity.this, AccountActivity.this);
        }

        orderFilterPopup.showDropDown(checkedTextView);
    }

    @Override
    public void onDismiss() {
        // Returns the checkbox to unchecked whenever the popup closes, whether by selection,
        // outside tap or onPause.
        orderIdCheckBox.setChecked(false);
    }

    @Override
    public void onItemSelected(DefData data) {
        loadLayout.setVisibility(View.VISIBLE);
        selectedOrderId = data.getId();
        orderIdCheckBox.setText(data.getTitle());
        // Requests orders for the picked id; an entry with a null id falls back to the role-id
        // request.
        loadOrders(selectedOrderId);
    }
}
