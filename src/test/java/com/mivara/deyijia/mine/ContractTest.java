/*
 * Robolectric tests for the contract screens: the contract cards for a user or for one order, the
 * online contracts list, a three-step contract creation and the progress picker. setUp signs in,
 * and tearDown calls closeAll before stopping the backend each test stored, so every test must
 * assign it. Each test opens a screen through HomeTabScreens.open with the extras its caller would
 * pass, settles, and checks request parameters and shown text. page finds a fragment's view by
 * class, which lets the creation test reach each step's fields and next button.
 */
package com.mivara.deyijia.mine;

import static com.mivara.deyijia.Screens.backendWith;
import static com.mivara.deyijia.mine.HomeTabScreens.closeAll;
import static com.mivara.deyijia.mine.HomeTabScreens.open;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.mine.HomeTabScreens.settle;
import static com.mivara.deyijia.mine.HomeTabScreens.signIn;
import static com.mivara.deyijia.mine.HomeTabScreens.text;
import static com.mivara.deyijia.mine.HomeTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.ContractActivity;
import com.mivara.deyijia.activity.CreateProjectActivity;
import com.mivara.deyijia.activity.OrderListActivity;
import com.mivara.deyijia.activity.SelectProgressActivity;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.fragment.CreateProjectFeeFragment;
import com.mivara.deyijia.fragment.CreateProjectFragment;
import com.mivara.deyijia.fragment.CreateProjectStep3Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Contracts and projects: the contract cards, the online contracts list, a new contract in three steps, the progress choice. */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		signIn();
	}

	@After
	public void tearDown() {
		closeAll();
		backend.stop();
	}

	@Test
	public void contractsOfTheUserShowBothCards() {
		backend = Screens.backend();
		Screens.wifi();
		// as the home record screen opens it
		ContractActivity contracts = open(ContractActivity.class, new Intent().putExtra("uid", "10086").putExtra("rileid", "1"));

		BackendServer.Request sent = last(backend, "home.example/apiv1/order/readorder");
		assertEquals("10086", sent.params.get("uid"));
		assertEquals("1", sent.params.get("roleid"));
		String shown = text(contracts);
		assertTrue(shown.contains("SG20240301001\n公司\n德艺装饰工程有限公司\n合同金额\n86000.00"));
		assertTrue(shown.contains("进度\n水电阶段"));
		assertTrue(shown.contains("进度\n已竣工\n竣工时间\n2024-02-20 17:00:00"));
		// Loading both cards must leave the screen open.
		assertFalse(contracts.isFinishing());
	}

	@Test
	public void theContractOfOneOrderShowsOneCard() {
		backend = Screens.backend();
		Screens.wifi();
		// as an account book entry opens it
		ContractActivity contract = open(ContractActivity.class,
				new Intent().putExtra("uid", "10086").putExtra("roleid", "1").putExtra("orderid", "501"));

		// With an orderid extra the screen asks order/list for that one order and shows only the
		// des_contract card, hiding dep_contract.
		assertEquals("501", last(backend, "home.example/apiv1/order/list").params.get("order_id"));
		assertEquals(View.VISIBLE, contract.findViewById(R.id.des_contract).getVisibility());
		assertEquals(View.GONE, contract.findViewById(R.id.dep_contract).getVisibility());
		assertTrue(text(contract).contains("开工时间\n2024-03-05 08:00:00\n进度\n水电阶段"));
	}

	@Test
	public void contractsThatFailToLoadShowTheErrorView() {
		// With no data paths given, loading fails: the error view shows and the toast is
		// failed_service_json_error.
		backend = backendWith();
		Screens.wifi();
		ContractActivity contracts = open(ContractActivity.class, new Intent().putExtra("uid", "10086").putExtra("rileid", "1"));

		assertEquals(View.VISIBLE, contracts.findViewById(R.id.error).getVisibility());
		assertEquals(contracts.getString(R.string.failed_service_json_error), toast());
	}

	@Test
	public void onlineContractsListTheOrders() {
		backend = Screens.backend();
		Screens.wifi();
		OrderListActivity orders = open(OrderListActivity.class);

		assertEquals("1", last(backend, "shop.example/apiv1/order/list").params.get("page"));
		String shown = text(orders);
		assertTrue(shown.contains("您的施工合同\nSG20240301001\n进行中\n2024-03-01 09:30:00"));
		// Two contracts plus one more adapter item give the card list three items.
		assertEquals(2 + 1, ((RecyclerView) orders.findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
	}

	@Test
	public void noOnlineContractsShowTheEmptyView() {
		backend = backendWith("shop.example/apiv1/order/list", "{\"total_nums\":0,\"data\":[]}");
		OrderListActivity orders = open(OrderListActivity.class);

		assertEquals(View.VISIBLE, orders.findViewById(R.id.no_data_order).getVisibility());
		assertTrue(text(orders).contains("暂无在线合同"));
	}

	private static <T extends Fragment> View page(FragmentActivity activity, Class<T> type) {
		// Returns the view of the first fragment of the given class, or fails the test when no
		// such fragment is attached yet.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void aNewContractIsCreatedInThreeSteps() {
		backend = Screens.backend();
		Screens.wifi();
		// The inquiry stored under InquiresData.DATA supplies the community, house type and build
		// type that reappear in the create request as community, house_type_id and deploy_type.
		InquiresData inquiry = new Gson().fromJson("{\"community\":\"西溪诚园\",\"house_area\":\"98\","
				+ "\"house_type_id\":\"12\",\"house_type_id_title\":\"三室两厅\",\"house_style_id\":\"1\",\"house_style_id_title\":\"现代简约\","
				+ "\"house_build_type\":\"2\",\"house_build_type_title\":\"全包\"}", InquiresData.class);
		App.userManager.setObject(InquiresData.DATA, inquiry, InquiresData.class);
		OrderListActivity orders = open(OrderListActivity.class);
		orders.findViewById(R.id.commit).performClick();
		CreateProjectActivity create = (CreateProjectActivity) Screens.follow(orders);

		View first = page(create, CreateProjectFragment.class);
		EditText name = first.findViewById(R.id.pro_name_ed);
		name.setText("德艺装饰工程有限公司");
		((EditText) first.findViewById(R.id.pro_price)).setText("86000");
		// Focus is given to and then taken from the name field to fire its focus listener, which
		// looks the company up by name.
		name.getOnFocusChangeListener().onFocusChange(name, true);
		name.getOnFocusChangeListener().onFocusChange(name, false);
		settle();
		assertEquals("德艺装饰工程有限公司", last(backend, "api.homeapp.example/apiv1/companyaccount/readwithname").params.get("name"));
		first.findViewById(R.id.create_next).performClick();
		settle();
		// The first step's next tap opens a dialog whose exit button leads on to the fee step.
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		settle();

		View second = page(create, CreateProjectFeeFragment.class);
		assertTrue(Screens.text(second).contains("合同号：SG20240315008"));
		// Step two shows the contract number and splits the price into stage fees; 25800.00 is 30%
		// of 86000.
		assertTrue(Screens.text(second).contains("开工款\n25800.00\n水电验收款\n25800.00"));
		second.findViewById(R.id.create_next).performClick();
		settle();
		page(create, CreateProjectStep3Fragment.class).findViewById(R.id.create_next).performClick();
		settle();

		BackendServer.Request sent = last(backend, "api.homeapp.example/apiv1/order/create");
		assertEquals("3", sent.params.get("order_type"));
		assertEquals("SG20240315008", sent.params.get("order_uniqid"));
		assertEquals("20315", sent.params.get("company_uid"));
		assertEquals("86000", sent.params.get("price"));
		// progress_fee3 is 10% of the 86000 price, 8600.00, sent with two decimals.
		assertEquals("8600.00", sent.params.get("progress_fee3"));
		assertEquals("西溪诚园", sent.params.get("community"));
		assertEquals("12", sent.params.get("house_type_id"));
		assertEquals("2", sent.params.get("deploy_type"));
		// Success shows a toast and returns RESULT_OK to the screen that opened the creation.
		assertEquals("创建成功！", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
	}

	@Test
	public void aContractWithoutItsCompanySendsNothing() {
		backend = Screens.backend();
		CreateProjectActivity create = open(CreateProjectActivity.class);
		View first = page(create, CreateProjectFragment.class);
		((EditText) first.findViewById(R.id.pro_price)).setText("86000");
		// With no company name, the next tap only toasts and sends no request, not even a company
		// lookup.
		first.findViewById(R.id.create_next).performClick();

		assertEquals("请正确填写！", toast());
		assertTrue(backend.requests().isEmpty());
	}

	@Test
	public void theChosenProgressIsKept() {
		backend = Screens.backend();
		SelectProgressActivity select = open(SelectProgressActivity.class);
		select.findViewById(R.id.click_btn).performClick();
		// Robolectric keeps the last shown popup window, and its goto_btn confirms the choice.
		shadowOf(select.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.goto_btn).performClick();

		// The chosen progress is stored in App.userManager and the screen closes.
		assertEquals("设计阶段", App.userManager.getOrderProgress());
		assertTrue(select.isFinishing());
	}
}
