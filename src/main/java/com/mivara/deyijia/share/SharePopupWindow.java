package com.mivara.deyijia.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.ApiEndpoints;
import com.mivara.deyijia.activity.PhotoShareActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * The share sheet: WeChat friends, WeChat moments, QQ and QQ zone through the ShareAction, plus
 * copying the link and, where enabled, sharing the page as a picture (PhotoShareActivity with
 * photoShareUrl). Each show fixes the content: the link (or, without one, a share page built from
 * the content type and id), the picture, the title. mode (share type) is what the caller built
 * the sheet for: 0 normal, 1 a seckill goods, 3 a coupon.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	/** The WeChat app registered for this app: a placeholder until the real one is configured. */
	public static final String wxAppId = "wx0000000000000000";
	public static final String wxAppSecret = "";
	/** Share page used when the caller gives no link of its own. */
	private static final String SHARE_PAGE_URL = ApiEndpoints.HOST_URL + "/share";

	/** Path of the WeChat mini program page of the shared content, if it has one. */
	public String miniProgramPath;

	private final Context context;
	private final ShareAction shareAction;
	private final View rootView;
	private final int mode;
	private final boolean photoEnabled;
	private final boolean linkEnabled;
	private String photoShareUrl;

	private String url;
	private String imageUrl;
	private String title;
	private String content;

	public SharePopupWindow(Context context, ShareAction shareAction, View rootView) {
		this(context, shareAction, rootView, 0, false, true);
	}

	public SharePopupWindow(Context context, ShareAction shareAction, View rootView, int mode) {
		this(context, shareAction, rootView, mode, false, true);
	}

	public SharePopupWindow(Context context, ShareAction shareAction, View rootView, boolean photoEnabled, boolean linkEnabled) {
		this(context, shareAction, rootView, 0, photoEnabled, linkEnabled);
	}

	/** The older social service hands in no ShareAction: one is made for the activity. */
	public SharePopupWindow(Context context, UMSocialService service, View rootView) {
		this(context, new ShareAction((Activity) context), rootView);
	}

	private SharePopupWindow(Context context, ShareAction shareAction, View rootView, int mode, boolean photoEnabled, boolean linkEnabled) {
		super(context);
		this.context = context;
		this.shareAction = shareAction;
		this.rootView = rootView;
		this.mode = mode;
		this.photoEnabled = photoEnabled;
		this.linkEnabled = linkEnabled;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(buildContent());
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	private View buildContent() {
		LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addTarget(row, "微信好友", SHARE_MEDIA.WEIXIN);
		addTarget(row, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE);
		addTarget(row, "QQ", SHARE_MEDIA.QQ);
		addTarget(row, "QQ空间", SHARE_MEDIA.QZONE);
		sheet.addView(row);
		LinearLayout extraRow = new LinearLayout(context);
		extraRow.setOrientation(LinearLayout.HORIZONTAL);
		if (linkEnabled) {
			addTarget(extraRow, "复制链接", "link");
		}
		if (photoEnabled) {
			addTarget(extraRow, "分享图片", "photo");
		}
		if (extraRow.getChildCount() > 0) {
			sheet.addView(extraRow);
		}
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextColor(0xFF333333);
		cancel.setBackgroundColor(0xFFF2F2F2);
		cancel.setTag("cancel");
		cancel.setOnClickListener(this);
		sheet.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		return sheet;
	}

	private void addTarget(LinearLayout row, String label, Object tag) {
		TextView target = new TextView(context);
		target.setText(label);
		target.setGravity(Gravity.CENTER);
		target.setTextColor(0xFF333333);
		target.setTag(tag);
		target.setOnClickListener(this);
		row.addView(target, new LinearLayout.LayoutParams(0, dp(72), 1f));
	}

	public int getMode() {
		return mode;
	}

	public int getShareType() {
		return getMode();
	}

	/** The page that "分享图片" renders and shares as a picture. */
	public void setPhotoShareUrl(String photoShareUrl) {
		this.photoShareUrl = photoShareUrl;
	}

	public void setShareUrl(String shareUrl) {
		setPhotoShareUrl(shareUrl);
	}

	/** Shows the sheet again with the content of the last show. */
	public void show(View anchor) {
		showAtLocation(anchor != null ? anchor : rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shows the sheet for the given content. url is the link to share; without one the share page
	 * for type and id is used (uid, roleId and orderId go along when given). content is the
	 * description under the title.
	 */
	public void showShareWithLocalUrl(View anchor, String url, String imageUrl, String uid, String roleId, String orderId,
			String id, String content, String title, int type) {
		this.url = TextUtils.isEmpty(url) ? buildShareUrl(type, id, uid, roleId, orderId) : url;
		this.imageUrl = imageUrl;
		this.title = title;
		this.content = content;
		show(anchor);
	}

	public void showShare(View anchor, String url, String imageUrl, String uid, String roleId, String orderId,
			String id, String content, String title, int type) {
		showShareWithLocalUrl(anchor, url, imageUrl, uid, roleId, orderId, id, content, title, type);
	}

	public void show(View anchor, String url, String imageUrl, String uid, String roleId, String orderId,
			String id, String content, String title, int type) {
		showShareWithLocalUrl(anchor, url, imageUrl, uid, roleId, orderId, id, content, title, type);
	}

	/** As showShareWithLocalUrl, the link being the share page of type and id. */
	public void showShare(View anchor, String imageUrl, String uid, String roleId, String orderId,
			String id, String content, String title, int type) {
		showShareWithLocalUrl(anchor, null, imageUrl, uid, roleId, orderId, id, content, title, type);
	}

	public void show(View anchor, String imageUrl, String uid, String roleId, String orderId,
			String id, String content, String title, int type) {
		showShare(anchor, imageUrl, uid, roleId, orderId, id, content, title, type);
	}

	public void share(View anchor, String imageUrl, String uid, String roleId, String orderId,
			String id, String content, String title, int type) {
		showShare(anchor, imageUrl, uid, roleId, orderId, id, content, title, type);
	}

	static String buildShareUrl(int type, String id, String uid, String roleId, String orderId) {
		Uri.Builder builder = Uri.parse(SHARE_PAGE_URL).buildUpon()
				.appendQueryParameter("type", String.valueOf(type));
		if (!TextUtils.isEmpty(id)) {
			builder.appendQueryParameter("id", id);
		}
		if (!TextUtils.isEmpty(uid)) {
			builder.appendQueryParameter("uid", uid);
		}
		if (!TextUtils.isEmpty(roleId)) {
			builder.appendQueryParameter("roleid", roleId);
		}
		if (!TextUtils.isEmpty(orderId)) {
			builder.appendQueryParameter("order_id", orderId);
		}
		return builder.build().toString();
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		dismiss();
		if (tag instanceof SHARE_MEDIA) {
			shareTo((SHARE_MEDIA) tag);
		} else if ("link".equals(tag)) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
			Toast.makeText(context, "链接已复制", Toast.LENGTH_SHORT).show();
		} else if ("photo".equals(tag)) {
			Intent intent = new Intent(context, PhotoShareActivity.class);
			intent.putExtra("photoShareUrl", TextUtils.isEmpty(photoShareUrl) ? url : photoShareUrl);
			context.startActivity(intent);
		}
	}

	private void shareTo(SHARE_MEDIA platform) {
		UMWeb web = new UMWeb(url);
		web.setTitle(TextUtils.isEmpty(title) ? url : title);
		if (!TextUtils.isEmpty(content)) {
			web.setDescription(content);
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			web.setThumb(new UMImage(context, imageUrl));
		}
		shareAction.setPlatform(platform).withMedia(web).setCallback(new CustomShareListener(context)).share();
	}
}
