/*
 * Starts the report form from ReportActivity.createIntent and checks its rule line. The line must
 * have exactly one coloured span, covering 举报须知, and a click on it must open ReportRuleActivity
 * with non-empty content shown on screen.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.follow;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.ReportActivity;
import com.mivara.deyijia.activity.ReportRuleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** The report form (nothing in the app opens it) and the notice that its rule line opens. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void reportFormShowsItsRuleLineThatOpensTheNotice() {
		Activity report = start(ReportActivity.class,
				ReportActivity.createIntent(RuntimeEnvironment.getApplication(), "1001", "1", "95"));
		TextView rule = report.findViewById(R.id.rule);
		Spanned shown = (Spanned) rule.getText();
		// Only ForegroundColorSpan is counted; other span types in the text do not affect the
		// count.
		ForegroundColorSpan[] coloured = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		assertEquals(1, coloured.length);
		assertEquals("举报须知", shown.subSequence(shown.getSpanStart(coloured[0]), shown.getSpanEnd(coloured[0])).toString());

		rule.performClick();
		// follow gives the screen that the click on the rule line started from report.
		Activity notice = follow(report);
		assertTrue(notice instanceof ReportRuleActivity);
		String content = ((TextView) notice.findViewById(R.id.content)).getText().toString();
		// The screen text is the failure message, so a mismatch shows what the notice did display;
		// the length check is there because an empty content would always pass the contains check.
		assertTrue(text(notice), content.length() > 0 && text(notice).contains(content));
	}
}
