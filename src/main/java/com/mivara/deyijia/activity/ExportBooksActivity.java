/*
 * Emails the user's account book to an address they type in. A send tap passes three checks: no
 * export already running, enough time since the last export according to
 * `App.userManager.isExportExpired()`, and a valid email. It then shows loading and calls
 * `notifyChanged` on the shared `BookSyncManager`. The activity receives sync events only between
 * `onResume` and `onPause`. In `onSyncDone` it calls `exportBook` with the saved email, and either
 * result callback clears `isExporting` and hides loading; success also records the export time.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.export.BookSyncManager;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.MessageToast;

/**
 * 导出账本
 */
public class ExportBooksActivity extends BaseActivity implements BookSyncManager.SyncListener {
	private TextView titleView;
	private ImageButton backButton;
	private EditText emailEdit;
	private Button sendButton;
	private BookSyncManager exportPresenter;
	private String email;
	private LinearLayout loadingView, errorView;
	private Button retryButton;
	
	/**
	 * Set at the start of a send tap. It is cleared on each early return and in both export
	 * callbacks, so a second tap is ignored while an export is under way.
	 */
	private boolean isExporting;  // 判断是否在导出状态
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.title_button);
		emailEdit = (EditText) findViewById(R.id.email_edt);
		sendButton = (Button) findViewById(R.id.btn_send);
		loadingView = (LinearLayout) findViewById(R.id.loading);
		errorView = (LinearLayout) findViewById(R.id.error);
		retryButton = (Button) findViewById(R.id.bt_retry);
		
		 
		loadingView.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("导出账本");
		ViewUtils.setSecondaryTypeface(sendButton, titleView, retryButton, emailEdit, sendButton);
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(); 
			}
		}); 
		// A shared manager instance obtained with this activity; this screen registers itself as
		// its listener in `onResume`.
		exportPresenter = BookSyncManager.getInstance(this);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				if (isExporting) {
					return;
				}
				isExporting = true;
				// While `isExportExpired` is false, the tap only shows the "too frequent" toast
				// and clears the flag again.
				if (!App.userManager.isExportExpired()) {
					isExporting = false;
					new MessageToast(ExportBooksActivity.this, "导出不要太过频繁哦", Toast.LENGTH_SHORT);
					return;
				}
				// Trimmed and kept in a field because the export request is built later in
				// `onSyncDone`, not in this handler.
				email = emailEdit.getText().toString().trim();
				if (!ValidationUtils.isValidEmail(email)) {
					isExporting = false;
					new MessageToast(ExportBooksActivity.this, "您输入的邮箱有误，请重新输入", Toast.LENGTH_SHORT);
					return;
				} 
				loadingView.setVisibility(View.VISIBLE);
				// The loading view shown here stays up until one of the export callbacks in
				// `onSyncDone` hides it.
				exportPresenter.notifyChanged(); 
			}
		});
		
		ViewUtils.setSecondaryTypeface(titleView, emailEdit, sendButton);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_books);
		initViews();
	}

	@Override
	protected void onPause() {
		// The listener is removed before pausing and added again in `onResume`, so sync events
		// reach this screen only while it is in the foreground.
		exportPresenter.removeListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() { 
		exportPresenter.addListener(this);
		super.onResume();
	}

	@Override
	public void onDataChanged() {
		
	}

	@Override
	public void onSyncDone() {
		// The export is sent only once sync is done, to the email taken at the last accepted tap.
		exportPresenter.exportBook(this, email, new BookSyncManager.SyncCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResult(Object result) {
				// The `onResult` path is the failure outcome: it clears the flag and hides loading
				// like success, but shows the failure toast.
				isExporting = false;
				loadingView.setVisibility(View.GONE);
				new MessageToast(ExportBooksActivity.this, "导出失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess() {
				isExporting = false;
				loadingView.setVisibility(View.GONE);
				new MessageToast(ExportBooksActivity.this, "导出成功", Toast.LENGTH_SHORT);
				// The current wall-clock time is stored only after a successful export, so a
				// failed export does not hold back the next attempt.
				App.userManager.setExportTime(System.currentTimeMillis());
			}
		});
	}
}
