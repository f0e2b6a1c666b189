package com.mivara.deyijia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.WebViewActivity;

/**
 * Opens a link either inside the app's web page screen or in the phone's browser.
 */
public class WebPageUtils {

	/**
	 * Starts WebViewActivity on url. A null title lets the page's own title show; onlyShare asks
	 * the page to offer its share button.
	 */
	public static void openWebPage(Context context, String url, String title, boolean onlyShare) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(WebViewActivity.URL_KEY, url);
		if (title != null) {
			intent.putExtra(WebViewActivity.TITLE_KEY, title);
		}
		intent.putExtra(WebViewActivity.IS_ONLY_SHARE_KEY, onlyShare);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	/**
	 * Hands url to whichever browser the phone has.
	 */
	public static void openUrlInBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
