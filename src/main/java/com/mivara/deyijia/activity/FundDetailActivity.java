/*
 * Shows the detail screen for a single fund transaction: onCreate binds the views, reads the
 * "from_id" and "from_where" extras and POSTs them to the payment-info endpoint. The JSON reply is
 * parsed into FundDetailData off the response and handed to bindData, which fills the common
 * fields and then picks labels, visible rows and the price style from fromWhere. Both the network
 * callbacks and bindData rely on the view fields set in initViews, and bindData also relies on
 * fromWhere being read before the request is sent.
 */
package com.mivara.deyijia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.FundData;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Acts as its own click listener, and only the back button is registered with it.
 */
public class FundDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 标题
	 */
	private TextView titleView;

	private TextView projectView;// 所属项目
	private TextView priceView;// 交易金额
	private TextView operationTagView;// 操作
	private TextView operationView;// 操作内容
	private TextView stateTagView;//状态
	private TextView stateView;
	private TextView timeTagView;
	private TextView timeView;// 交易时间
	private TextView paymentTagView;
	private TextView paymentView;//付款方式标签/付款方式
	private TextView companyTagView;
	private TextView companyView;//商户名标签/商户名
	private TextView orderTagView;
	private TextView orderView;// 合同标签/合同
	private TextView transIdTagView;
	private TextView transIdView;//交易号
	private TextView orderIdTagView;
	private TextView orderIdView;//订单号

	private TextView remarkTagView;
	private TextView remarkView;

	private TextView mobileView;

	private TextView mobileTagView;

	/**
	 * Container rows for optional detail lines, which bindData shows or hides depending on the
	 * transaction source.
	 */
	private View companyLayout;
	private View projectIdLayout;
	private View orderIdLayout;
	private View remarkLayout;
	private View mobileLayout;

	private ImageButton backButton; // 返回按钮
	/**
	 * Both values are sent as request body parameters; fromWhere also selects the branch in
	 * bindData.
	 */
	private String fromId, fromWhere;
	/**
	 * 加载状态
	 */
	private View loadingView, errorView;

	private FundData fundData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_detail);
		// initViews must run first, because readIntentExtras starts the request whose callbacks
		// touch loadingView and errorView.
		initViews();
		readIntentExtras();
	}

	/**
	 * 读取Intent过来的额外数据
	 */
	private void readIntentExtras() {
		fromId = getIntent().getStringExtra("from_id");
		fromWhere = getIntent().getStringExtra("from_where");
		// The request is started as soon as the extras are read, so each creation of the activity
		// fetches the detail again.
		requestDetail();
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back);
		loadingView = findViewById(R.id.loading);
		errorView = findViewById(R.id.error);

		// 设置标题
		titleView.setText("交易详情");
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		companyLayout = findViewById(R.id.ll_company);

		projectIdLayout = findViewById(R.id.ll_projectid);
		remarkLayout = findViewById(R.id.remark_layout);

		orderIdLayout = findViewById(R.id.money_detail_order_id_ll);

		mobileLayout = findViewById(R.id.ll_moblie);

		projectView = (TextView) findViewById(R.id.money_detail_project);
		priceView = (TextView) findViewById(R.id.money_detail_price);
		operationTagView = (TextView) findViewById(R.id.money_detail_operation_tag);
		operationView = (TextView) findViewById(R.id.money_detail_operation);
		stateTagView = (TextView) findViewById(R.id.money_detail_state_tag);
		stateView = (TextView) findViewById(R.id.money_detail_state);
		timeTagView = (TextView) findViewById(R.id.money_detail_time_tag);
		timeView = (TextView) findViewById(R.id.money_detail_time);
		paymentTagView = (TextView) findViewById(R.id.money_detail_payment_tag);
		paymentView = (TextView) findViewById(R.id.money_detail_payment);
		companyTagView = (TextView) findViewById(R.id.money_detail_company_tag);
		companyView = (TextView) findViewById(R.id.money_detail_company);
		orderTagView = (TextView) findViewById(R.id.money_detail_order_tag);
		orderView = (TextView) findViewById(R.id.money_detail_order);

		transIdTagView = (TextView) findViewById(R.id.money_detail_trans_id_tag);
		transIdView = (TextView) findViewById(R.id.money_detail_trans_id);
		orderIdTagView = (TextView) findViewById(R.id.money_detail_order_id_tag);
		orderIdView = (TextView) findViewById(R.id.money_detail_order_id);
		remarkTagView = (TextView) findViewById(R.id.tv_remark_tag);
		remarkView = (TextView) findViewById(R.id.tv_remark);
		mobileView = (TextView) findViewById(R.id.tv_fund_moblie);
		mobileTagView = (TextView) findViewById(R.id.tv_moblie_tag);

		// Applies one shared typeface to the title and to every tag and value text view in one
		// call.
		ViewUtils.setSecondaryTypeface(new TextView[]{titleView, projectView, priceView,
				operationTagView, operationView,stateTagView, stateView,timeTagView,
				timeView,paymentTagView, paymentView, companyTagView, companyView,
				orderTagView, orderView, transIdTagView, transIdView,
				orderIdTagView, orderIdView, remarkView, remarkTagView,
				mobileView, mobileTagView});
	}

	/**
	 * 请求详情
	 */
	private void requestDetail() {
		RequestParams params = new RequestParams();// 请求参数
		params.addBodyParameter("from_id", fromId);
		params.addBodyParameter("from_where", fromWhere);
		// The activity is passed as the context, and the callbacks below update its views and show
		// toasts through it.
		BaseApplication.httpUtils.send(FundDetailActivity.this,
				HttpRequest.HttpMethod.POST, "https://api.example/apiv1/user-money-log/payment-info",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String ex) {
						// Any failure swaps the loading view for the error view before a toast
						// explains the cause.
						loadingView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						// A null message, an unknown-host error or a timeout counts as a
						// connection problem; for example "connect timed out" gets the
						// connect-failure text, while any other message gets the generic
						// service-error text.
						if (ex == null
								|| ex.contains("java.net.UnknownHostException") || ex
										.contains("timed out")) {
							new MessageToast(
									FundDetailActivity.this,
									FundDetailActivity.this
											.getResources()
											.getString(
													R.string.failed_service_connect),
									Toast.LENGTH_LONG);
						} else {
							new MessageToast(
									FundDetailActivity.this,
									FundDetailActivity.this.getResources()
											.getString(
													R.string.failed_service_error),
									Toast.LENGTH_LONG);
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> httpResponse) {
						FundDetailData fundDetailData = null;
						// The anonymous TypeToken subclass carries the FundDetailData type that
						// DataUtil.fromJson uses for deserialisation.
						Type type = new com.google.gson.reflect.TypeToken<FundDetailData>() {
						}.getType();
						try {
							fundDetailData = DataUtil.fromJson(
									httpResponse.result, type);
						} catch (Exception e) {
							e.printStackTrace();
							new MessageToast(
									FundDetailActivity.this,
									FundDetailActivity.this.getResources()
											.getString(
													R.string.success_service_json_error),
									Toast.LENGTH_LONG);
						}
						// On a parse failure this returns null, so onResult only hides the loading view
						// and the detail fields stay unfilled, with the error view still hidden.
						return fundDetailData;
					}

					@Override
					public void onResult(Object result) {
						// The loading view is hidden whether or not parsing produced data, and
						// only a non-null result is bound.
						loadingView.setVisibility(View.GONE);
						if (result != null) {
							FundDetailData fundDetailData = (FundDetailData) result;
							bindData(fundDetailData);
						}
					}
				});
	}

	@Override
	public void finish() {
		// Every finish, including the one from the back button, uses the slide-out-to-right exit
		// animation.
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	/**
	 * 绑定数据
	 * 
	 */
	protected void bindData(FundDetailData fundDetailData) {
		// Money, operation, status and transaction id are copied without checks, while time and
		// payment fall back to whatever the layout already shows.
		priceView.setText(fundDetailData.getMoney());

		operationView.setText(fundDetailData.getOperation());

		stateView.setText(fundDetailData.getStatus());

		// The time is written only when DateUtils accepts it as a non-empty, valid date-time.
		if(!DateUtils.isEmptyOrInvalidDateTime(fundDetailData.getTime())){
			timeView.setText(fundDetailData.getTime());
		}

		// Pay_via takes precedence; pay_title is used only when pay_via is empty, and if both are
		// empty the payment text is left unchanged.
		if(!TextUtils.isEmpty(fundDetailData.getPay_via())){
			paymentView.setText(fundDetailData.getPay_via());
		}else if(!TextUtils.isEmpty(fundDetailData.getPay_title())){
			paymentView.setText(fundDetailData.getPay_title());
		}

		transIdView.setText(fundDetailData.getTrans_id());

		// String comparison on fromWhere picks exactly one branch; an unmatched value leaves only
		// the common fields above filled.
		if (fromWhere.equals("prepay")) {
			projectIdLayout.setVisibility(View.GONE);
		} else if (fromWhere.equals("withdraw")) {
			companyLayout.setVisibility(View.VISIBLE);
			companyTagView.setText("接收方");
			companyView.setText(fundDetailData.getRecipient());
			projectIdLayout.setVisibility(View.GONE);
			// Outgoing sources switch the price to the minus icon in black; prepay, refund and
			// deal_refund keep the layout's default price style.
			priceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			priceView.setTextColor(Color.BLACK);
		} else if (fromWhere.equals("groupon")) {
			companyLayout.setVisibility(View.VISIBLE);
			orderIdLayout.setVisibility(View.VISIBLE);
			// Groupon fills both the order-id row and the order row, the latter labelled as the
			// groupon id.
			orderIdView.setText(fundDetailData.getOrder_id());

			companyTagView.setText("商户名");
			companyView.setText(fundDetailData.getCompany_name());
			orderTagView.setText("团购ID");
			orderView.setText(fundDetailData.getGroupon_id());
			priceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			priceView.setTextColor(Color.BLACK);
		} else if (fromWhere.equals("goods")) {

			companyLayout.setVisibility(View.VISIBLE);
			companyTagView.setText("商户名");
			companyView.setText(fundDetailData.getCompany_name());

			orderTagView.setText("商品ID");
			// The goods id is read from the groupon_id field, the same getter the groupon branch
			// uses.
			orderView.setText(fundDetailData.getGroupon_id());

			priceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			priceView.setTextColor(Color.BLACK);
		} else if (fromWhere.equals("order")) {

			companyLayout.setVisibility(View.VISIBLE);

			companyTagView.setText("商户名");
			companyView.setText(fundDetailData.getCompany_name());

			orderTagView.setText("合同号");
			orderView.setText(fundDetailData.getOrder_id());

			priceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			priceView.setTextColor(Color.BLACK);
		} else if (fromWhere.equals("cart")) {

			orderTagView.setText("购物车订单号");
			orderView.setText(fundDetailData.getOrder_id());

			priceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			priceView.setTextColor(Color.BLACK);
		} else if (fromWhere.equals("supplier")) {
			// Supplier payments label the order row as an order number and may add a phone row.
			orderView.setText(fundDetailData.getOrder_id());
			orderTagView.setText("订单号");

			priceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			priceView.setTextColor(Color.BLACK);

			String supplierMoblie = fundDetailData.getMobile();
			// The phone row is revealed only when the mobile value is not equal to the empty
			// string.
			if (!"".equals(supplierMoblie)) {
				mobileLayout.setVisibility(View.VISIBLE);
				mobileView.setText(supplierMoblie);
			}

		} else if (fromWhere.equals("refund") || fromWhere.equals("deal_refund")) {
			// Both refund sources share this branch, showing the merchant and the order-id row
			// with refund-specific labels.
			companyLayout.setVisibility(View.VISIBLE);
			orderIdLayout.setVisibility(View.VISIBLE);
			companyView.setText(fundDetailData.getCompany_name());
			companyTagView.setText("退款商户名");

			// The payment row is relabelled as the account the refund is returned to.
			paymentTagView.setText("退回账户");

			orderIdView.setText(fundDetailData.getOrder_id());
			orderTagView.setText("退款订单号");

			timeTagView.setText("到账时间");

			// Here the order row shows the refund id, while the separate order-id row shows the
			// original order id.
			orderView.setText(fundDetailData.getRefund_id());
		} else if (fromWhere.equals("deal")) {

			companyLayout.setVisibility(View.VISIBLE);
			// Unlike prepay, withdraw and fyt_card, the deal source explicitly shows the project
			// row.
			projectIdLayout.setVisibility(View.VISIBLE);

			companyTagView.setText("商户名");
			orderTagView.setText("订单号");
			orderView.setText(fundDetailData.getOrder_id());
			companyView.setText(fundDetailData.getCompany_name());
			priceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			priceView.setTextColor(Color.BLACK);
		} else if (fromWhere.equals("supplier_gathering")) {
			orderView.setText(fundDetailData.getOrder_id());
			orderTagView.setText("订单号");
			priceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			priceView.setTextColor(Color.BLACK);
			// Supplier gathering is the only source that makes the remark row visible.
			remarkLayout.setVisibility(View.VISIBLE);

		}else if (fromWhere.equals("fyt_card")){
			 priceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			 priceView.setTextColor(Color.BLACK);
			 // The fyt_card source hides the project row and uses the outgoing price style.
			 projectIdLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is compared here, since it is the only view given this listener.
		if (v.getId() == R.id.back) {
			finish();
		}
	}

}
