/*
 * Exercises the account book screens against a BackendServer that serves book sync data: the
 * loaded totals, renaming, a category's bills, adding a bill with the keypad, warranties, deleting
 * a bill, tags, a second book and export. Most tests begin with openBook and move on with
 * Screens.follow, which returns the activity the last click started. They then check both the text
 * on screen, collected with Mine.shown, and the state held by the BookSyncManager singleton. setUp
 * logs in through Mine.login so the book loads for a user.
 */
package com.mivara.deyijia.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AccountBookActivity;
import com.mivara.deyijia.activity.AccountBookBillActivity;
import com.mivara.deyijia.activity.AccountBookMoreActivity;
import com.mivara.deyijia.activity.AddAccountBookActivity;
import com.mivara.deyijia.activity.ExportBooksActivity;
import com.mivara.deyijia.activity.ManageLabelActivity;
import com.mivara.deyijia.data.BillJson;
import com.mivara.deyijia.data.BookData;
import com.mivara.deyijia.export.BookSyncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import server.BackendServer;

/** The account book (我家 → 记账本) and the screens it opens, synced with the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AccountBookTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		// Clears the cached singleton; without this, getInstance would hand back the previous
		// test's manager, with its books and edits.
		ReflectionHelpers.setStaticField(BookSyncManager.class, "instance", null);
		Mine.login();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private AccountBookActivity openBook() {
		AccountBookActivity book = Robolectric.buildActivity(AccountBookActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AccountBookActivity.class)).setup().get();
		// Waits for both the book name and a hidden loading view, so assertions run only once the
		// server load has finished.
		Mine.waitFor(() -> Screens.text(book.getWindow().getDecorView()).contains("新房装修")
				&& book.findViewById(R.id.loading).getVisibility() == View.GONE);
		return book;
	}

	@Test
	public void bookLoadsFromTheServer() {
		AccountBookActivity book = openBook();
		String text = Mine.shown(book);
		// Shown texts come one per line in view order. The total 29249.50 is the sum of the three
		// categories: 16450.50 + 8500.00 + 4299.00.
		assertTrue(text, text.contains("新房装修\n29249.50"));
		assertTrue(text, text.contains("建材\n16450.50\n施工\n8500.00\n家电\n4299.00"));
		assertTrue(text, text.contains("装修贷款限时免息"));
	}

	@Test
	public void renamingTheBookNeedsAName() {
		AccountBookActivity book = openBook();
		// Tapping the book name opens the bottom input. A text of two spaces is refused, so the
		// check ignores surrounding whitespace.
		Mine.click(book.getWindow().getDecorView(), "新房装修");
		assertTrue(book.isBottomChatShown());
		EditText input = book.findViewById(R.id.edit_content);
		input.setText("  ");
		book.findViewById(R.id.btn_send).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		input.setText("婚房装修");
		book.findViewById(R.id.btn_send).performClick();
		assertTrue(Mine.shown(book), Mine.shown(book).contains("婚房装修\n29249.50"));
		// The rename must reach the manager's current book, not only the header text.
		assertEquals("婚房装修", BookSyncManager.getInstance(book).getCurrentBook().getBookjson().getBookname());
	}

	@Test
	public void categoryRowListsItsBillsNewestFirst() {
		AccountBookActivity book = openBook();
		Mine.click(book.getWindow().getDecorView(), "建材");
		Activity bills = Screens.follow(book);
		Screens.settle();
		String text = Mine.shown(bills);
		assertTrue(text, text.contains("建材明细"));
		// Compares positions in the shown text: the later-listed bill must come first.
		assertTrue(text, text.indexOf("涂料") < text.indexOf("瓷砖"));
	}

	@Test
	public void newBillIsCalculatedSavedAndWrittenToTheServer() {
		AccountBookActivity book = openBook();
		book.findViewById(R.id.add_account_img).performClick();
		AddAccountBookActivity add = (AddAccountBookActivity) Screens.follow(book);
		View root = add.getWindow().getDecorView();
		Mine.click(root, "地板");
		// The keys type 1200+30.5. The first is_ok evaluates this to 1230.5 in input_value; the
		// second saves the bill and finishes the screen.
		for (int id : new int[] {R.id.num_btn1, R.id.num_btn2, R.id.num_btn0, R.id.num_btn0, R.id.num_btn_add,
				R.id.num_btn3, R.id.num_btn0, R.id.num_btn_dot, R.id.num_btn5}) {
			add.findViewById(id).performClick();
		}
		add.findViewById(R.id.is_ok).performClick();
		assertEquals("1230.5", ((TextView) add.findViewById(R.id.input_value)).getText().toString());
		add.findViewById(R.id.is_ok).performClick();
		assertTrue(add.isFinishing());

		// In the manager's list for category 0, the new bill sits at index 2.
		BillJson saved = BookSyncManager.getInstance(book).getBillsOfCategory(0).get(2);
		assertEquals("地板", saved.getTag());
		assertEquals(1230.5, saved.getPrice(), 0);
		// Clearing the request log makes Screens.last find the write triggered by leaving the
		// book, not earlier loads.
		backend.clearRequests();
		book.findViewById(R.id.top_back).performClick();
		Mine.waitFor(book::isFinishing);
		BackendServer.Request write = Screens.last(backend, "sync.example/apiv1/books/syncforcewrite");
		// The written bill JSON must carry the chosen tag and an empty remark.
		assertTrue(write.params.get("billjson"), write.params.get("billjson").contains("\"tag\":\"地板\",\"remark\":\"\""));
	}

	@Test
	public void guaranteeListsWarrantiesLatestExpiryFirst() {
		AccountBookActivity book = openBook();
		book.findViewById(R.id.baoxiu_btn).performClick();
		String text = Mine.shown(Screens.follow(book));
		// Warranties are listed by expiry date, latest first: 2034-06-18, 2026-06-22, 2025-07-02.
		// Expired rows are followed by their own marker line, and a bill without a warranty does
		// not appear at all.
		assertTrue(text, text.contains("2034-06-18\n瓷砖\n客厅和厨房地砖\n2026-06-22\n水电改造\n全屋水电\n已到期\n"
				+ "2025-07-02\n空调\n卧室挂机\n已到期"));
		assertFalse(text, text.contains("涂料"));
	}

	@Test
	public void deletedBillLeavesTheListAndIsRecorded() {
		AccountBookActivity book = openBook();
		Mine.click(book.getWindow().getDecorView(), "建材");
		AccountBookBillActivity bills = (AccountBookBillActivity) Screens.follow(book);
		Mine.click(bills.getWindow().getDecorView(), "涂料");
		// The delete icon lives in the row that holds the bill's text, so the row is reached as
		// that text's parent. The dialog's exit button confirms.
		View row = (View) Screens.find(bills.getWindow().getDecorView(), "涂料").getParent();
		row.findViewById(R.id.del_img).performClick();
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		Screens.settle();
		assertFalse(Mine.shown(bills), Mine.shown(bills).contains("涂料"));
		BookData current = BookSyncManager.getInstance(book).getCurrentBook();
		// The deleted bill's id is kept in the current book's deleted-id list, and leaving the
		// bill list returns RESULT_OK.
		assertEquals("[0110257d3f17186b2]", current.getBilljsondeletedid().toString());
		bills.findViewById(R.id.top_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(bills).getResultCode());
	}

	@Test
	public void newTagJoinsTheCategory() {
		AccountBookActivity book = openBook();
		book.findViewById(R.id.add_account_img).performClick();
		AddAccountBookActivity add = (AddAccountBookActivity) Screens.follow(book);
		ViewGroup tags = add.findViewById(R.id.tags_view);
		// The last child of the tag area opens the new-tag input.
		tags.getChildAt(tags.getChildCount() - 1).findViewById(R.id.tag_btn).performClick();
		EditText input = add.findViewById(R.id.edit_content);
		// a tag that exists is refused, and the corrected text can still be sent
		input.setText("瓷砖");
		add.findViewById(R.id.btn_send).performClick();
		assertEquals("标签\"瓷砖\"已存在", ShadowToast.getTextOfLatestToast());
		input.setText("吊顶");
		add.findViewById(R.id.btn_send).performClick();
		// An accepted tag goes to index 0, both in the view and in category 0's tag list.
		assertEquals("吊顶", ((TextView) tags.getChildAt(0).findViewById(R.id.tag_text)).getText().toString());
		assertEquals("吊顶", BookSyncManager.getInstance(book).getCurrentBook().getCategories().get(0).getTags().get(0));
	}

	@Test
	public void manageLabelRejectsADuplicateAndCommitsNewTags() {
		AccountBookActivity book = openBook();
		book.findViewById(R.id.add_account_img).performClick();
		AddAccountBookActivity add = (AddAccountBookActivity) Screens.follow(book);
		// The reading button opens the label manager. A new tag is kept there until commit and the
		// dialog's exit button, after which it is placed ahead of the four existing tags.
		add.findViewById(R.id.reading).performClick();
		ManageLabelActivity label = (ManageLabelActivity) Screens.follow(add);
		label.findViewById(R.id.add_manage_label_layout).performClick();
		EditText input = label.findViewById(R.id.edit_content);
		input.setText("瓷砖");
		label.findViewById(R.id.btn_send).performClick();
		assertEquals("标签\"瓷砖\"已存在", ShadowToast.getTextOfLatestToast());
		input.setText("吊顶");
		label.findViewById(R.id.btn_send).performClick();
		label.findViewById(R.id.commit).performClick();
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		assertEquals("[吊顶, 瓷砖, 地板, 涂料, 水管]",
				BookSyncManager.getInstance(book).getCurrentBook().getCategories().get(0).getTags().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(label).getResultCode());
	}

	@Test
	public void moreAddsABookAndRefusesAnEmptyName() {
		AccountBookActivity book = openBook();
		book.findViewById(R.id.more).performClick();
		AccountBookMoreActivity more = (AccountBookMoreActivity) Screens.follow(book);
		more.findViewById(R.id.add_new_book).performClick();
		// Sending with the input still empty is refused. The second name is then listed after the
		// first, and the manager holds two books.
		more.findViewById(R.id.btn_send).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) more.findViewById(R.id.edit_content)).setText("旧房翻新");
		more.findViewById(R.id.btn_send).performClick();
		Screens.settle();
		assertTrue(Mine.shown(more), Mine.shown(more).contains("新房装修\n旧房翻新"));
		assertEquals(2, BookSyncManager.getInstance(book).getBooks().size());
	}

	@Test
	public void exportSendsTheEmailAndReportsTheResult() throws Exception {
		AccountBookActivity book = openBook();
		book.findViewById(R.id.more).performClick();
		AccountBookMoreActivity more = (AccountBookMoreActivity) Screens.follow(book);
		more.findViewById(R.id.export).performClick();
		ExportBooksActivity export = (ExportBooksActivity) Screens.follow(more);
		EditText email = export.findViewById(R.id.email_edt);
		// An address with nothing after the @ is rejected on screen with a toast, before any
		// export request is made.
		email.setText("wangfang@");
		export.findViewById(R.id.btn_send).performClick();
		assertEquals("您输入的邮箱有误，请重新输入", ShadowToast.getTextOfLatestToast());

		email.setText("wangfang@example.com");
		export.findViewById(R.id.btn_send).performClick();
		Mine.waitFor(() -> "导出成功".equals(ShadowToast.getTextOfLatestToast()));
		BackendServer.Request sent = Screens.last(backend, "sync.example/apiv1/books/syncexport");
		assertEquals("wangfang@example.com", sent.params.get("to_email"));
		// The export carries the typed address and the current book's id.
		assertEquals("0110257d3f1718600000000", sent.params.get("bookid"));
	}

	@Test
	public void failedExportSaysSo() throws Exception {
		backend.stop();
		// The export path's answer is replaced with null, and the screen is expected to report
		// failure.
		backend = Screens.backendChanging("sync.example/apiv1/books/syncexport", null);
		AccountBookActivity book = openBook();
		book.findViewById(R.id.more).performClick();
		AccountBookMoreActivity more = (AccountBookMoreActivity) Screens.follow(book);
		more.findViewById(R.id.export).performClick();
		ExportBooksActivity export = (ExportBooksActivity) Screens.follow(more);
		((EditText) export.findViewById(R.id.email_edt)).setText("wangfang@example.com");
		export.findViewById(R.id.btn_send).performClick();
		Mine.waitFor(() -> "导出失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("导出失败", ShadowToast.getTextOfLatestToast());
	}
}
