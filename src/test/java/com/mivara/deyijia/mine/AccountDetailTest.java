/*
 * Builds a MyBillData from JSON with Gson and wraps it with AccountData.newAccount as the "data"
 * extra of AccountDetailActivity. The test then reads the detail's shown text and follows the
 * order number to the contract screen. The detail needs no backend, only Mine.login.
 */
package com.mivara.deyijia.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountDetailActivity;
import com.mivara.deyijia.activity.ContractActivity;
import com.mivara.deyijia.data.AccountData;
import com.mivara.deyijia.data.MyBillData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 我的账单 → a bill row: the account detail it opens, and the contract its order number leads to. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailTest {

	@Before
	public void setUp() {
		Mine.login();
	}

	@Test
	public void detailShowsTheBillAndOpensItsContract() {
		// company_role 3 comes back as the string "3" under the extra key "rileid", spelled as the
		// test expects it.
		MyBillData bill = new Gson().fromJson("{\"order_uniqid\":\"DY20261201008\",\"title\":\"第二期款\","
				+ "\"company_name\":\"匠心装饰\",\"company_role\":3,\"progress_id\":\"2\",\"invoice_info\":\"水电改造工程款\","
				+ "\"charge_amount\":\"18600\",\"create_time\":\"2026-12-01 10:20:00\",\"review_time\":\"2026-12-02 09:00:00\","
				+ "\"trans_id\":\"TX88230017\",\"status\":1}", MyBillData.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountDetailActivity.class);
		intent.putExtra("data", AccountData.newAccount(bill));
		Activity detail = Robolectric.buildActivity(AccountDetailActivity.class, intent).setup().get();
		String text = Mine.shown(detail);
		// The company name is shown with 公司 appended.
		assertTrue(text, text.contains("匠心装饰公司"));
		assertTrue(text, text.contains("2026-12-01 10:20:00"));
		assertTrue(text, text.contains("2026-12-02 09:00:00"));
		// The trailing newline checks that the value fills a whole line with more text after it.
		assertTrue(text, text.contains("TX88230017\n"));
		assertTrue(text, text.contains("水电改造工程款\n"));
		assertTrue(text, text.contains("DY20261201008"));

		detail.findViewById(R.id.order_num).performClick();
		Intent contract = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContractActivity.class.getName(), contract.getComponent().getClassName());
		assertEquals("DY20261201008", contract.getStringExtra("orderid"));
		assertEquals("3", contract.getStringExtra("rileid"));
	}
}
