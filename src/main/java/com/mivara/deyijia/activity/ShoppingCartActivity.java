/*
 * Shows the user's shopping cart and sends every cart change to the server. Each action goes
 * through requestCart, which posts to the chosen endpoint and reads the reply as a full cart. That
 * first pass (isValidStatet false) stores the cart fields in data, flags merchants that have goods
 * out of stock, and fills the adapter's main rows. When it finishes, it requests the list again
 * with isValidStatet true; that second pass fills the adapter extras and then runs updateSummary.
 * The adapter reports user actions back through the CartActionListener methods, and each one
 * starts the same two-pass cycle.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.ShoppingCartAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CartData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DialogUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LinearLayoutManagerEx;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.MessageToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class ShoppingCartActivity extends BaseActivity implements
		View.OnClickListener, ShoppingCartAdapter.CartActionListener {
	private ImageButton backImgButton;
	private TextView titleTextView;
	private RecyclerView recyclerView;
	private ShoppingCartAdapter adapter;

	private LoadDataView loadView;

	/**
	 * Select-all toggle; its selected state mirrors whether every item is selected, and a click
	 * sends the opposite state to the server.
	 */
	private TextView cbTextView;

	private TextView allPriceTextView;
	private TextView allPriceNumberTextView;
	private TextView privilegePriceTextView;
	private TextView privilegePriceTagTextView;
	private View bottomView;
	private Button button;

	private View progressBar;
	private View errorView;
	// 本地
	private CartData data;
	// 是否有售空的商品
	private boolean hasOutStockGoods = false;
	/**
	 * Holds the last out-of-stock dialog so updateSummary does not open a second one while it is
	 * still showing.
	 */
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_shopping_cart_detail);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cart each time the screen comes to the front, starting with the first pass
		// (goods_status "1").
		requestCart(false, "https://mall.example/apiv1/mall-carts/list",
				null, null, null, null);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		backImgButton = (ImageButton) findViewById(R.id.left_title_imgbt);
		titleTextView = (TextView) findViewById(R.id.title);
		recyclerView = (RecyclerView) findViewById(R.id.shopping_detail_recycler_view);
		bottomView = findViewById(R.id.linearLayout_bottm);
		loadView = (LoadDataView) findViewById(R.id.activity_shopping_cart_null);
		cbTextView = (TextView) findViewById(R.id.shop_title_cb);

		allPriceTextView = (TextView) findViewById(R.id.all_price_text);
		allPriceNumberTextView = (TextView) findViewById(R.id.all_price_number_text);
		privilegePriceTextView = (TextView) findViewById(R.id.privilege_price_text);
		privilegePriceTagTextView = (TextView) findViewById(R.id.privilege_price_tag);
		button = (Button) findViewById(R.id.shopping_settle_bill_btn);

		progressBar = findViewById(R.id.progress);
		errorView = findViewById(R.id.error);

		ViewUtils.setSecondaryTypeface(cbTextView, allPriceTextView,
				button, titleTextView, privilegePriceTagTextView);
		ViewUtils.setPrimaryTypeface(allPriceNumberTextView,
				privilegePriceTextView);

		adapter = new ShoppingCartAdapter(ShoppingCartActivity.this);
		LinearLayoutManagerEx layoutManagerEx = new LinearLayoutManagerEx(
				ShoppingCartActivity.this);
		recyclerView.setLayoutManager(layoutManagerEx);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);

		backImgButton.setVisibility(View.VISIBLE);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText("购物车");

		// The empty-cart button closes the merchant, goods and activity detail screens together
		// with this cart.
		loadView.getButton().setOnClickListener(
				view -> ActivityStack.getInstance().finishActivities(
						MerchantDetailActivity.class,
						GoodsDetailsActivity.class,
						ActiveDetailActivity.class,
						ShoppingCartActivity.class));

		cbTextView.setOnClickListener(this);
		button.setOnClickListener(this);
		backImgButton.setOnClickListener(this);
	}

	/**
	 * 请求购物车数据/刷新购物车界面
	 * 
	 * @param isValidStatet
	 * @param url
	 * @param id
	 * @param count
	 * @param selectStatus
	 * @param shopId
	 */
	private void requestCart(final boolean isValidStatet, String url,
			String id, String count, String selectStatus, String shopId) {

		// Progress shows for every request; only the second pass and the error paths hide it
		// again.
		if (!progressBar.isShown()) {
			progressBar.setVisibility(View.VISIBLE);
		}

		RequestParams params = new RequestParams();
		// uid is sent only for a logged-in user, while roleid and union_id go with every request.
		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid", App.userManager.getUid());
		}
		params.addBodyParameter("roleid", String.valueOf(1));
		params.addBodyParameter("union_id", App.userManager.getUnionId());

		// Every endpoint except clear-invalid-carts gets version "2".
		if (!url.equals("https://mall.example/apiv1/mall-carts/clear-invalid-carts")) {
			params.addBodyParameter("version", "2");
		}

		// On the list endpoint, isValidStatet true sends goods_status "0" and false sends "1".
		if (url.equals("https://mall.example/apiv1/mall-carts/list")) {
			if (isValidStatet) {
				params.addBodyParameter("goods_status", "0");
			} else {
				params.addBodyParameter("goods_status", "1");
			}
		} else {
			// Action endpoints add their own fields; the supplier call sends shopId as
			// discount_id. Any other URL gets only the common fields.
			if (url.equals("https://mall.example/apiv1/mall-carts/change-supplier-select-status")) {
				params.addBodyParameter("supplier_id", id);
				params.addBodyParameter("discount_id", shopId);
				params.addBodyParameter("select_status", selectStatus);
			} else if (url.equals("https://mall.example/apiv1/mall-carts/change-select-status")) {
				params.addBodyParameter("id", id);
				params.addBodyParameter("select_status", selectStatus);
			} else if (url.equals("https://mall.example/apiv1/mall-carts/delete-carts-goods")) {
				params.addBodyParameter("id", id);
			} else if (url.equals("https://mall.example/apiv1/mall-carts/change-count")) {
				params.addBodyParameter("id", id);
				params.addBodyParameter("count", count);
			} else if (url.equals("https://mall.example/apiv1/mall-carts/change-all-select-status")) {
				params.addBodyParameter("select_status", selectStatus);
			}
		}

		// The reply is parsed by parseCartResponse, and its result goes to onCartLoaded;
		// isValidStatet is captured so both calls know which pass this is.
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				onRequestError(error, msg);
			}

			@Override
			public Object parseResponse(ResponseInfo<String> paramResponseEntity) {
				return parseCartResponse(isValidStatet, paramResponseEntity);
			}

			@Override
			public void onResult(Object obj) {
				onCartLoaded(isValidStatet, obj);
			}
		});
	}

	/**
	 * Second pass: returns the raw merchant list. First pass: keeps the cart fields, marks
	 * out-of-stock merchants and returns flattened rows. If parsing throws, it returns whatever
	 * was built so far: null, or the copied merchant list.
	 */
	private Object parseCartResponse(
			boolean isValidStatet,
			ResponseInfo<String> paramResponseEntity) {
		ArrayList<DiscountGoods.Product> merchants = null;
		Type type = new TypeToken<CartData>() {
		}.getType();
		ArrayList<DiscountGoods.Product> pros = null;
		try {
			// If fromJson yields null, getData throws here and the catch makes the method return
			// null.
			CartData data = DataUtil.fromJson(paramResponseEntity.result, type);
			merchants = data.getData();

			if (isValidStatet) {
				return merchants;
			} else if (data != null) {
				// The list is dropped from the stored cart so data keeps only counts and prices;
				// checkout puts the valid merchants back before handing it on.
				this.data = data;
				this.data.setData(null);

				pros = new ArrayList<>();
				pros.addAll(merchants);
				// The flag is reset before the scan so it reflects only this reply.
				hasOutStockGoods = false;

				// A merchant with any product at stock 0 is marked noStore and raises the flag;
				// break stops after the first such product, and the merchant is reinserted in pros
				// at the index indexOf finds in merchants.
				for (DiscountGoods.Product pr : merchants) {
					int i = merchants.indexOf(pr);

					for (DiscountGoods.Product goodsDetails : pr.getProduct()) {
						if (goodsDetails.getStock() == 0) {
							pr.setNoStore(true);
							hasOutStockGoods = true;
							pros.remove(pr);
							pros.add(i, pr);
							break;
						}
					}
				}

				// 显示
				adapter.setMerchants(pros);
				// Flattens merchants into rows: a cloned header (kind 0), the merchant's products,
				// then a cloned footer (kind 1). Two merchants with 3 and 1 products give 5 + 3 =
				// 8 rows.
				ArrayList<DiscountGoods.Product> goods = new ArrayList<>();
				for (DiscountGoods.Product p : pros) {
					ArrayList<DiscountGoods.Product> proList = new ArrayList<>(
							p.getProduct());

					DiscountGoods.Product headerRow = (DiscountGoods.Product) (p
							.clone());
					headerRow.kind = 0;
					goods.add(headerRow);
					DiscountGoods.Product footerRow = (DiscountGoods.Product) (p
							.clone());
					footerRow.kind = 1;
					goods.addAll(proList);
					goods.add(footerRow);
				}

				return goods;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback after an exception, picking the list that matches the pass.
		if (!isValidStatet) {
			return pros;
		}
		return merchants;


	}

	/**
	 * The second pass hides progress, replaces the extras and refreshes the summary. The first
	 * pass replaces the main rows and then starts the second pass. A null result leaves the old
	 * rows in place, but the flow still continues.
	 */
	private void onCartLoaded(boolean isValidStatet, Object obj) {
		if (isValidStatet) {
			progressBar.setVisibility(View.GONE);
			if (obj != null) {
				ArrayList<DiscountGoods.Product> pros = (ArrayList<DiscountGoods.Product>) obj;
				adapter.clearExtras();
				adapter.addExtras(pros);
			}
			adapter.notifyDataSetChanged();

			updateSummary();
		} else {
			if (obj != null) {
				ArrayList<DiscountGoods.Product> pros = (ArrayList<DiscountGoods.Product>) obj;
				adapter.clearItems();
				adapter.appendItems(pros);
			}
			requestCart(true, "https://mall.example/apiv1/mall-carts/list",
					null, null, null, null);
		}

	}

	/**
	 * A null message or a message naming an unknown host or a timeout counts as a connection
	 * failure. Otherwise the error body is read as ErrorData and its message is toasted. A message
	 * containing "库存" reloads the cart so stock flags update; a body that cannot be parsed shows
	 * the JSON error toast.
	 */
	private void onRequestError(HttpException paramResponseEntity, String msg) {
		if (msg != null && !msg.contains("java.net.UnknownHostException")
				&& !msg.contains("timed out")) {
			Gson gson = new Gson();
			Type type = new TypeToken<ErrorData>() {
			}.getType();
			try {
				ErrorData errorData = gson.fromJson(
						paramResponseEntity.getResult(), type);
				new MessageToast(ShoppingCartActivity.this,
						errorData.error.getMessage(), Toast.LENGTH_SHORT);
				if (errorData.error.getMessage().contains("库存")) {
					requestCart(false, "https://mall.example/apiv1/mall-carts/list", null,
							null, null, null);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				new MessageToast(
						ShoppingCartActivity.this,
						ShoppingCartActivity.this.getResources().getString(
								R.string.failed_service_json_error),
						Toast.LENGTH_SHORT);
				progressBar.setVisibility(View.GONE);
			}
		} else {
			new MessageToast(ShoppingCartActivity.this,
					ShoppingCartActivity.this.getResources().getString(
							R.string.failed_service_connect),
					Toast.LENGTH_SHORT);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_title_imgbt:// 返回
			finish();
			break;
		case R.id.shop_title_cb:
			// Sends "1" when select-all is currently off and "0" when it is on.
			requestCart(false, "https://mall.example/apiv1/mall-carts/change-all-select-status", null,
					null, !cbTextView.isSelected() ? "1" : "0", null);
			break;
		case R.id.shopping_settle_bill_btn:
			// Skips checkout if an order screen is already on the stack, so repeated taps cannot
			// open a second one.
			if (ActivityStack.getInstance().containsActivity(
					OrderDetailActivity.class))
				return;
			// Checkout needs a loaded cart with at least one selected item.
			if (data == null || data.getSelect_nums() <= 0) {
				new MessageToast(ShoppingCartActivity.this, "请选择需要结算的商品",
						Toast.LENGTH_SHORT);
			} else {
				ArrayList<DiscountGoods.Product> validMerchants = this.adapter
						.getValidMerchants();
				// A null result from the adapter means the current selection cannot be settled, so
				// the user is asked to change the cart first.
				if (validMerchants == null) {
					new MessageToast(ShoppingCartActivity.this, "请修改购物车后再结算!",
							Toast.LENGTH_SHORT);
				} else {
					// The valid merchants go back into data, which is then passed whole as the
					// "data" extra.
					this.data.setData(validMerchants);
					Intent intent = new Intent(ShoppingCartActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("data", data);
					startActivity(intent);
					// 设置跳转动画
					this.overridePendingTransition(R.anim.slide_in_from_right,
							R.anim.no_ani);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses total_nums for the title. Select-all is on when select_nums equals all_nums. The
	 * discount shown is total_price minus discount_after; for example, 120 and 100 show 20.
	 * Out-of-stock goods force select-all off and make it unclickable. The empty view appears when
	 * the adapter reports at most one item.
	 */
	private void updateSummary() {
		if (data != null) {
			if (data.getTotal_nums() == 0) {
				bottomView.setVisibility(View.GONE);
				titleTextView.setText("购物车(0)");
			} else {
				bottomView.setVisibility(View.VISIBLE);
				titleTextView.setText("购物车(" + data.getTotal_nums() + ")");
				if(data.getSelect_nums()==data.getAll_nums()){
					cbTextView.setSelected(true);
				}else{
					cbTextView.setSelected(false);
				}
				// 设置价格
				allPriceNumberTextView.setText(AppUtil.formatFloatSafe(data.getDiscount_after()));
				privilegePriceTextView.setText(AppUtil.formatFloatSafe(data.getTotal_price() - data.getDiscount_after()));
			}
		} else {
			titleTextView.setText("购物车(0)");
			bottomView.setVisibility(View.GONE);
		}
		if (hasOutStockGoods) {
			cbTextView.setSelected(false);
			if (dialog == null || !dialog.isShowing()) {
				// 出现库存不足商品，需显示弹窗并更改状态
				dialog = DialogUtils.showSingleButtonDialog(this, "抱歉，部分商品库存不足", true);
			}

		}
		cbTextView.setClickable(!hasOutStockGoods);


		if (adapter.getItemCount() - 1 <= 0) {
			loadView.setVisibility(View.VISIBLE);
		} else {
			loadView.setVisibility(View.GONE);
		}
	}


	/**
	 * Deletes one cart line by its id.
	 */
	@Override
	public void removeGoods(String id) {
		requestCart(false,
				"https://mall.example/apiv1/mall-carts/delete-carts-goods",
				id, null, null, null);
	}

	@Override
	public void updateGoodsCount(String id, String count) {
		requestCart(false,
				"https://mall.example/apiv1/mall-carts/change-count",
				id, count, null, null);
	}

	@Override
	public void selectMerchant(String merchantId, String itemId,
			String selectStatus) {
		requestCart(false,
				"https://mall.example/apiv1/mall-carts/change-supplier-select-status",
				merchantId, null, selectStatus, itemId);
	}

	@Override
	public void clearCart() {
		requestCart(false,
				"https://mall.example/apiv1/mall-carts/clear-invalid-carts",
				null, null, null, null);
	}

	@Override
	public void selectGoods(String goodsId, String selectStatus) {
		// Sends the select state of one cart line.
		requestCart(false, "https://mall.example/apiv1/mall-carts/change-select-status",
				goodsId, null, selectStatus, null);
	}

	/**
	 * 商品总数
	 */
	public String getTotalNumsText() {
		// Call only after a cart has loaded, since data is null until the first pass succeeds.
		return String.valueOf(data.getTotal_nums());
	}

	@Override
	public void finish() {
		// Always returns RESULT_OK with the total item count as a string in "data", or "0" if no
		// cart has loaded.
		Intent intent = new Intent();
		if (data != null) {
			intent.putExtra("data", data.getTotal_nums() + "");
		} else {
			intent.putExtra("data", 0 + "");
		}
		setResult(Activity.RESULT_OK, intent);
		super.finish();
		// 设置跳转动画
		this.overridePendingTransition(R.anim.no_ani,
				R.anim.slide_out_to_right);
	}

}
