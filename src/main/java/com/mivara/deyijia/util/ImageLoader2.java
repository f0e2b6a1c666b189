package com.mivara.deyijia.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows pictures in image views through the image loader: web pictures (optionally resized to a
 * width by the picture server) and local files, with the app's placeholder while loading and on
 * failure; avatars; and the label and push tag of a user's role.
 */
public class ImageLoader2 {
	/** Role ids: 1 an owner or user, 2 a designer, 3 a construction company. */
	public static final String ROLE_OWNER = "1";
	public static final String ROLE_DESIGNER = "2";
	public static final String ROLE_CONSTRUCTION = "3";

	private static DisplayImageOptions defaultOptions;

	private static DisplayImageOptions options(int placeholderRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholderRes)
				.showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	private static DisplayImageOptions defaultOptions() {
		if (defaultOptions == null) {
			defaultOptions = options(R.drawable.ic_pb_default);
		}
		return defaultOptions;
	}

	/**
	 * Shows url in view. A width above 0 asks the picture server for that width. isFile marks url
	 * as a path on the phone (a web address is loaded as such even then). options null takes the
	 * default ones; listener may be null.
	 */
	public static void displayImage(ImageView view, String url, int width, DisplayImageOptions options,
			ImageLoadingListener listener, boolean isFile) {
		if (view == null) {
			return;
		}
		if (options == null) {
			options = defaultOptions();
		}
		String uri = url;
		if (!TextUtils.isEmpty(url)) {
			if (isFile && !ImageSaver.isWebUrl(url)) {
				uri = url.startsWith("file://") ? url : "file://" + url;
			} else if (width > 0 && ImageSaver.isWebUrl(url) && !url.contains("?")) {
				uri = url + "?x-oss-process=image/resize,w_" + width;
			}
		}
		try {
			ImageLoader.getInstance().displayImage(uri, view, options, listener);
		} catch (Exception e) {
			// The loader is not set up (or the view is gone): keep the placeholder.
			view.setImageResource(R.drawable.ic_pb_default);
		}
	}

	public static void displayImage(ImageView view, String url) {
		displayImage(view, url, 0, null, null, false);
	}

	public static void displayImage(ImageView view, String url, boolean isFile) {
		displayImage(view, url, 0, null, null, isFile);
	}

	public static void displayImage(ImageView view, String url, ImageLoadingListener listener) {
		displayImage(view, url, 0, null, listener, false);
	}

	public static void displayImage(ImageView view, String url, ImageLoadingListener listener, boolean isFile) {
		displayImage(view, url, 0, null, listener, isFile);
	}

	public static void displayImage(ImageView view, String url, int width) {
		displayImage(view, url, width, null, null, false);
	}

	public static void displayImage(ImageView view, String url, int width, boolean isFile) {
		displayImage(view, url, width, null, null, isFile);
	}

	public static void displayImage(ImageView view, String url, int width, ImageLoadingListener listener) {
		displayImage(view, url, width, null, listener, false);
	}

	public static void displayImage(ImageView view, String url, int width, DisplayImageOptions options, boolean isFile) {
		displayImage(view, url, width, options, null, isFile);
	}

	/** Shows url with placeholderRes while loading and on failure. */
	public static void displayWithDefault(ImageView view, String url, int placeholderRes) {
		displayImage(view, url, 0, options(placeholderRes), null, false);
	}

	/** A user's avatar; the role does not change the picture, only what is shown beside it. */
	public static void displayAvatar(ImageView view, String url, String roleId) {
		displayImage(view, url, 0, null, null, false);
	}

	public static void displayAvatar(ImageView view, String url) {
		displayAvatar(view, url, null);
	}

	/** The name of a role: designer, construction company, owner, or "用户" for anyone else. */
	private static String roleName(String roleId) {
		if (ROLE_DESIGNER.equals(roleId)) {
			return "设计师";
		}
		if (ROLE_CONSTRUCTION.equals(roleId)) {
			return "施工方";
		}
		if (ROLE_OWNER.equals(roleId)) {
			return "业主";
		}
		return "用户";
	}

	/**
	 * The push tag of a user group: the role's name, "用户" without a role.
	 */
	public static String getUserTag(String roleId, String usergroupId) {
		if (TextUtils.isEmpty(roleId)) {
			return "用户";
		}
		return roleName(roleId);
	}

	/** Shows the role of a designer or construction company in label; hides it for others. */
	public static void setRoleLabel(TextView label, String roleId) {
		if (ROLE_DESIGNER.equals(roleId) || ROLE_CONSTRUCTION.equals(roleId)) {
			label.setText(roleName(roleId));
			label.setVisibility(View.VISIBLE);
		} else {
			label.setVisibility(View.GONE);
		}
	}

	/**
	 * Like setRoleLabel, and an owner with a signed order shows "业主"; a given user group name is
	 * shown instead of the role's.
	 */
	public static void showUserType(TextView label, String roleId, String signedOrder, String usergroup) {
		String text = null;
		if (ROLE_DESIGNER.equals(roleId) || ROLE_CONSTRUCTION.equals(roleId)) {
			text = TextUtils.isEmpty(usergroup) ? roleName(roleId) : usergroup;
		} else if ("1".equals(signedOrder)) {
			text = roleName(ROLE_OWNER);
		}
		if (text == null) {
			label.setVisibility(View.GONE);
		} else {
			label.setText(text);
			label.setVisibility(View.VISIBLE);
		}
	}
}
