/*
 * Robolectric tests for the chat screens: the conversation list, one conversation with its message
 * order and send request, the contact search, and the contact picker's selection count. Before
 * each test, setUp starts a backend, switches to wifi and logs in through Mine. Tests build
 * activities directly, settle pending work and read the shown text through Mine.shown. A test that
 * needs a different answer stops the shared backend and stores a backendChanging one in its place,
 * so tearDown stops the current server.
 */
package com.mivara.deyijia.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.ChatActivity;
import com.mivara.deyijia.activity.ChatMessageActivity;
import com.mivara.deyijia.activity.ContactListActivity;
import com.mivara.deyijia.activity.SelectContactActivity;
import com.mivara.deyijia.data.SelectContactData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.BackendServer;

/** 我家 → 聊天: the conversation list, one conversation and what a message sends, and picking a contact. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ChatTest {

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

	private ChatActivity openChats() {
		// setup() runs the activity through its full start-up, and the settle afterwards lets the
		// list request be answered before anything is checked.
		ChatActivity chats = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)).setup().get();
		Screens.settle();
		return chats;
	}

	private static void clickRow(ListView list, int index) {
		// Header views take the first list positions, so the data index is shifted by the header
		// count; with one header, index 0 clicks position 1. getChildAt uses the same position, so
		// the list must be scrolled to its top.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	@Test
	public void chatListShowsConversations() {
		String text = Mine.shown(openChats());
		assertTrue(text, text.contains("匠心装饰"));
		assertTrue(text, text.contains("王女士您好，水电验收安排在周六上午九点。"));
		// The trailing line break makes the name match only as a whole line.
		assertTrue(text, text.contains("陈设计师\n"));
	}

	@Test
	public void failedOrEmptyChatListSaysSo() throws Exception {
		backend.stop();
		// The chat list path is served with null, the failing case that must show the error view.
		backend = Screens.backendChanging("api.example/apiv1/chat/list", null);
		ChatActivity chats = openChats();
		assertEquals(View.VISIBLE, chats.findViewById(R.id.error).getVisibility());

		backend.stop();
		// A second server answers with zero conversations; reload must hide the error view and
		// show the no-data text instead.
		backend = Screens.backendChanging("api.example/apiv1/chat/list", "{\"total_nums\":0,\"data\":[]}");
		chats.findViewById(R.id.reload).performClick();
		Screens.settle();
		assertEquals(View.GONE, chats.findViewById(R.id.error).getVisibility());
		assertEquals(View.VISIBLE, chats.findViewById(R.id.nodata_chat_tv).getVisibility());
	}

	@Test
	public void conversationShowsMessagesInTimeOrderAndSendsText() {
		ChatActivity chats = openChats();
		// The pull-to-refresh wrapper holds the actual ListView, which clickRow needs for its
		// header count.
		clickRow(((PullToRefreshListView) chats.findViewById(R.id.listview)).getRefreshableView(), 0);
		ChatMessageActivity chat = (ChatMessageActivity) Screens.follow(chats);
		Screens.settle();
		String text = Mine.shown(chat);
		assertTrue(text, text.contains("匠心装饰工程有限公司"));
		// Message order is checked by position in the shown text: the question, then the reply,
		// then the later answer.
		assertTrue(text, text.indexOf("请问水电什么时候验收？") < text.indexOf("我问一下项目经理")
				&& text.indexOf("我问一下项目经理") < text.indexOf("王女士您好"));

		// Requests are cleared so that get(0) below is the send request and not one of the loading
		// calls.
		backend.clearRequests();
		((EditText) chat.findViewById(R.id.edit_content)).setText("好的，周六见");
		chat.findViewById(R.id.btn_send).performClick();
		Screens.settle();
		BackendServer.Request sent = backend.requests().get(0);
		// The message goes out on the chat/pull path with both user ids and then appears in the
		// conversation.
		assertEquals("api.example/apiv1/chat/pull", sent.path);
		assertEquals("好的，周六见", sent.params.get("msg"));
		assertEquals("2048", sent.params.get("to_uid"));
		assertEquals("1025", sent.params.get("from_uid"));
		assertTrue(Mine.shown(chat), Mine.shown(chat).contains("好的，周六见"));
	}

	@Test
	public void contactSearchOpensAChatButNotWithOneself() {
		ChatActivity chats = openChats();
		chats.findViewById(R.id.talk).performClick();
		ContactListActivity contacts = (ContactListActivity) Screens.follow(chats);
		Screens.settle();
		assertTrue(Mine.shown(contacts), Mine.shown(contacts).contains("最近联系人\n匠心装饰\n装修公司\n陈设计师\n设计师"));

		((EditText) contacts.findViewById(R.id.content)).setText("王");
		contacts.findViewById(R.id.search).performClick();
		// Results are checked only once the search list is shown, after the search request has
		// been answered.
		Mine.waitFor(() -> contacts.findViewById(R.id.listview_search).isShown());
		assertEquals("王", Screens.last(backend, "api.home.example/apiv1/contact/search").params.get("key"));
		ListView results = contacts.findViewById(R.id.listview_search);
		// Tapping the second result only gives the toast about chatting with oneself, while the
		// first opens a chat carrying that contact's uid and roleid.
		clickRow(results, 1);
		assertEquals("不能和自己聊天的~", ShadowToast.getTextOfLatestToast());
		clickRow(results, 0);
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("4120", chat.getStringExtra("uid"));
		assertEquals("3", chat.getStringExtra("roleid"));
	}

	@Test
	public void contactPickerKeepsTheChosenContacts() {
		ArrayList<SelectContactData> chosen = new ArrayList<SelectContactData>();
		for (String[] c : new String[][] {{"3107", "陈设计师"}, {"2048", "匠心装饰"}}) {
			SelectContactData contact = new SelectContactData();
			contact.uid = c[0];
			contact.username = c[1];
			// Each contact is toggled before being passed in, so the picker starts at two chosen
			// out of five allowed.
			contact.toggle();
			chosen.add(contact);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class);
		intent.putExtra("selectedList", chosen);
		Activity picker = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
		assertEquals("提交(2/5)", ((TextView) picker.findViewById(R.id.commit)).getText().toString());

		// right_radio shows the chosen list; tapping its first row drops 陈设计师, so the count falls
		// to 1/5 and only 2048 is returned.
		picker.findViewById(R.id.right_radio).performClick();
		String shown = Screens.text(picker.findViewById(R.id.selected_listview));
		assertTrue(shown, shown.contains("陈设计师") && shown.contains("匠心装饰"));
		clickRow(picker.findViewById(R.id.selected_listview), 0);
		assertEquals("提交(1/5)", ((TextView) picker.findViewById(R.id.commit)).getText().toString());
		picker.findViewById(R.id.commit).performClick();
		// Committing sets the result intent, which carries the remaining contacts as a
		// serializable list under contactList.
		ArrayList<?> result = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("contactList");
		assertEquals(1, result.size());
		assertEquals("2048", ((SelectContactData) result.get(0)).getUid());
	}
}
