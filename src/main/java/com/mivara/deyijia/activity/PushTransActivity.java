/*
 * Asks in a confirm dialog whether to download a new version. On confirm it deletes any earlier
 * new.apk in the update folder, downloads the URL passed in the intent's download_url extra, shows
 * a downloading toast, clears the upgrade notification and closes. Cancel just closes.
 */
package com.mivara.deyijia.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.manager.UpdateManager;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.MessageToast;

import java.io.File;

public class PushTransActivity extends BaseActivity {

	public static String downloadUrlKey =  "download_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		final File apkFile = new File(App.updatePath, "new.apk");
		Dialog d = new ConfirmDialog(this, R.style.Dialog, new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm(Object data) {
				if (apkFile.exists()){
				apkFile.delete();}
				UpdateManager.downloadApk(PushTransActivity.this, getIntent().getStringExtra(downloadUrlKey), "new.apk");
				new MessageToast(PushTransActivity.this, "正在下载...", Toast.LENGTH_SHORT);
				PushHelper.cancelUpgradeNotification(PushTransActivity.this);
				finish();
			}

			@Override
			public void onCancel() {
				finish();
			}
		},"有新的版本，需要重新下载么？");

		// Not cancelable, so the dialog can only end through one of the two buttons, each of which
		// finishes the activity.
		d.setCancelable(false);
		d.show();
	}

}
