/*
 * Reacts to a finished system download: if it is the download whose id the user manager stored, it
 * looks the download up and, when it succeeded, installs the APK found in App.updatePath under the
 * same file name; otherwise it shows a toast asking the user to download again.
 */
package com.mivara.deyijia.manager;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.widget.MessageToast;

import java.io.File;

/**
 * 下载完成
 * 
 */
public class DownLoadBroadcastReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The value is -1 when the extra is missing, which then matches no stored id unless that
		// id is also -1.
		long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		long id = App.userManager.getDownloadReference();
		if (id != completedId) {
			return;
		}
		DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor cursor = downloader.query(query);
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			if (DownloadManager.STATUS_SUCCESSFUL == status) {
				String uriString = cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				cursor.close();
				// Takes the file name after the last slash of the local URI and looks for it in
				// the update folder, not at the URI's own path.
				int start = uriString.lastIndexOf("/");
				if (start >= 0 && start < uriString.length()) {
					String apkName = uriString.substring(start + 1);
					File apkFile = new File(App.updatePath, apkName);
					if (apkFile.exists()) {
						FileIntentHelper.installApk(context, apkFile, App.updatePath);
						return;
					}
				}
				new MessageToast(context, "请重新下载", Toast.LENGTH_LONG);
			}
		}
	}
}
