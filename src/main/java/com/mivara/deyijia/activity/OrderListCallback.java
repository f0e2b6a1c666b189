package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ProjectData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of order/list for AccountActivity. Without a chosen order it lists every order of the
 * role, which fills the order filter (the "all" entry first); the charged and paid sums of the
 * listed orders go in the two fund figures. The bills of the same selection load next.
 */
class OrderListCallback extends RequestCallBack<String> {
	final AccountActivity activity;

	OrderListCallback(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		ProjectData orders = null;
		try {
			orders = DataUtil.fromJson(responseInfo.result, new TypeToken<ProjectData>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean allOrders = activity.selectedOrderId == null;
		if (allOrders) {
			activity.orderList.clear();
			activity.orderList.add(activity.selectedOrder);
		}
		double charged = 0;
		double paid = 0;
		if (orders != null && orders.getData() != null) {
			for (ProjectData order : orders.getData()) {
				if (allOrders) {
					activity.orderList.add(new DefData(order.getOrder_uniqid(), order.id));
				}
				charged += toAmount(order.getP_invoice_charge());
				paid += toAmount(order.getP_invoice_paid());
			}
		}
		activity.fundIncomeView.setText(AppUtil.formatDecimal(charged));
		activity.fundBalanceView.setText(AppUtil.formatDecimal(paid));
		activity.page = 1;
		activity.loadPayments(activity.selectedOrderId);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadLayout.setVisibility(View.GONE);
		if (activity.orderAdapter.getCount() == 0) {
			activity.errorLayout.setVisibility(View.VISIBLE);
		}
		new MessageToast(activity, activity.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
	}

	private static double toAmount(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
