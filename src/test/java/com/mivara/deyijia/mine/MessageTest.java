/*
 * Tests the message list, what clicking a notice does, clearing all notices, a failed load and the
 * notice-settings link, with user 1025 logged in by setUp. When a test needs other list data, it
 * stops the default backend and starts one whose listv2 answer is replaced by given JSON, or by
 * null to make the load fail. Notices are clicked by their shown text through Mine.click, which
 * climbs from the text to the first view that has a click listener.
 */
package com.mivara.deyijia.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AnswerRemindActivity;
import com.mivara.deyijia.activity.MessageActivity;
import com.mivara.deyijia.activity.MessageNoticeActivity;
import com.mivara.deyijia.activity.MyBillActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** 我家 → 消息, the question reminders it leads to, and 设置 → 消息提醒. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class MessageTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Mine.login();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The list loads as the screen opens, so the settle makes sure its rows are present when the
	 * method returns.
	 */
	private MessageActivity openMessages() {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
		Screens.settle();
		return messages;
	}

	@Test
	public void messagesListTheUsersNotices() {
		String text = Mine.shown(openMessages());
		// The trailing newline checks that the heading stands as a line of its own, not only as
		// part of a longer text.
		assertTrue(text, text.contains("装修管家提醒\n"));
		assertTrue(text, text.contains("您的装修合同第二期款项待确认"));
		assertTrue(text, text.contains("问答提醒\n"));
		assertTrue(text, text.contains("邻居赞了您的动态"));
		// The list is asked for to_uid 1025, the user logged in by setUp.
		assertEquals("1025", Screens.last(backend, "app.example/apiv1/notify/listv2").params.get("to_uid"));
	}

	@Test
	public void payNoticeIsMarkedReadThenOpensTheBill() {
		MessageActivity messages = openMessages();
		// Clicking the pay notice first marks notice 7705 read, then starts MyBillActivity with
		// the order's order_uniqid.
		Mine.click(messages.getWindow().getDecorView(), "您的装修合同第二期款项待确认");
		Screens.settle();
		assertEquals("7705", Screens.last(backend, "app.example/apiv1/notify/markasread").params.get("id"));
		Intent bill = shadowOf(messages).getNextStartedActivity();
		assertEquals(MyBillActivity.class.getName(), bill.getComponent().getClassName());
		assertEquals("DY20261201008", bill.getStringExtra("order_uniqid"));
	}

	@Test
	public void payNoticeWithOnlyAnOrderNumberIsMarkedRead() throws Exception {
		// The default backend is stopped before the changed one starts, so only one is running.
		backend.stop();
		// In this pay notice the content is empty and order_no is the only subtype; the test
		// checks only that notice 7706 is marked read.
		backend = Screens.backendChanging("app.example/apiv1/notify/listv2", "{\"total_nums\":1,\"data\":[{\"id\":\"7706\","
				+ "\"to_uid\":\"1025\",\"title\":\"您的订单已付款\",\"content\":[\"\"],\"send_time\":\"2026-12-15 10:00:00\","
				+ "\"msgtype\":\"pay\",\"fromwhere\":\"pay_5522\",\"is_read\":\"0\",\"is_top\":\"0\","
				+ "\"subtype\":[{\"name\":\"order_no\",\"value\":\"DY20261201009\"}]}]}");
		MessageActivity messages = openMessages();
		Mine.click(messages.getWindow().getDecorView(), "您的订单已付款");
		Screens.settle();
		assertEquals("7706", Screens.last(backend, "app.example/apiv1/notify/markasread").params.get("id"));
	}

	@Test
	public void answerNoticeOpensTheRemindersOfQuestionsOnly() {
		MessageActivity messages = openMessages();
		// An answer notice opens AnswerRemindActivity, which lists answers to questions and
		// invitations but not the like notice shown in the message list.
		Mine.click(messages.getWindow().getDecorView(), "您的问题有了新回答");
		Activity reminders = Screens.follow(messages);
		assertTrue(reminders instanceof AnswerRemindActivity);
		Screens.settle();
		String text = Mine.shown(reminders);
		assertTrue(text, text.contains("赵工长 回答了你的问题"));
		assertTrue(text, text.contains("卫生间防水要做多高？"));
		assertTrue(text, text.contains("共有2人邀请您解答"));
		assertFalse(text, text.contains("邻居赞了您的动态"));
	}

	@Test
	public void clearingAllReloadsTheEmptiedList() throws Exception {
		MessageActivity messages = openMessages();
		// The backend is swapped after the list has loaded, so the reload that follows clearing
		// gets the empty list.
		backend.stop();
		backend = Screens.backendChanging("app.example/apiv1/notify/listv2", "{\"total_nums\":0,\"data\":[]}");
		messages.findViewById(R.id.delete).performClick();
		// The delete button asks for confirmation first; the exit view in the dialog confirms it.
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		Screens.settle();
		assertEquals("1025", Screens.last(backend, "app.example/apiv1/notify/batch-delete").params.get("uid"));
		assertFalse(Mine.shown(messages), Mine.shown(messages).contains("您的装修合同"));
	}

	@Test
	public void failedLoadShowsTheErrorView() throws Exception {
		backend.stop();
		// A null listv2 answer makes the load fail, and the screen shows its error view.
		backend = Screens.backendChanging("app.example/apiv1/notify/listv2", null);
		MessageActivity messages = openMessages();
		assertEquals(View.VISIBLE, messages.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void noticeSettingsLinkOpensThisAppsSystemPage() {
		Activity notice = Robolectric.buildActivity(MessageNoticeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageNoticeActivity.class)).setup().get();
		// The home_merchant row opens the system's app-details settings for this app's package.
		notice.findViewById(R.id.home_merchant).performClick();
		Intent settings = shadowOf(notice).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.mivara.deyijia", settings.getDataString());
	}
}
