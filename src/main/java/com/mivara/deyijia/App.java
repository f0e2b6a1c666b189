package com.mivara.deyijia;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.bumptech.glide.request.RequestOptions;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.frame.util.HttpUtilsEx;
import com.mivara.deyijia.push.PushService;
import com.mivara.deyijia.util.CacheDirs;
import com.mivara.deyijia.util.SettingsStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the settings store, the screen size, the shared typefaces, paths and
 * constants that the screens read, and sets up what the start needs.
 */
public class App extends BaseApplication {

	private static App app;

	/** The one settings store; set in onCreate. */
	public static SettingsStore userManager;

	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;

	/** No font is shipped in assets: the text falls back to the system faces. */
	public static Typeface fallbackTypeface = Typeface.DEFAULT;
	public static Typeface arialTypeface = Typeface.create("arial", Typeface.NORMAL);

	/** Rows per page ("rpp") of every paged list. */
	public static int pageSize = 10;
	/** Most photos one pick may hold. */
	public static int maxSelectCount = 9;
	/** Most contacts one pick may hold. */
	public static int gridSpanCount = 5;

	/** The tab or page that a screen asks the next one to show; -1 when none. */
	public static int NO_VALUE = -1;
	public static int refreshFlag = 0;
	public static boolean debugEnabled = false;

	/** Device id, set by DeviceId when it is first resolved. */
	public static String deviceToken;
	public static String userName;

	public static PushAgent pushAgent;
	public static RequestOptions glideOptions;
	public static int defaultImage = R.drawable.ic_pb_default;

	public static String servicePhone = "4000000000";
	public static String serviceRoleId = "1";
	public static String serviceUid = "1";
	public static String amapKey = "";

	public static String photoDir;
	public static String imagePath;
	public static String updatePath;
	public static String dataPath;

	private static boolean foreground = false;

	private final List<Object> components = new ArrayList<Object>();

	public static App getApp() {
		return app;
	}

	public static boolean getForeground() {
		return foreground;
	}

	public static void setForeground(boolean foreground) {
		App.foreground = foreground;
	}

	/**
	 * Keeps a singleton (database manager, cache) for the life of the process.
	 */
	public void addObject(Object component) {
		components.add(component);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		userManager = new SettingsStore(this);
		com.mivara.deyijia.util.AppUtil.init();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;

		CacheDirs.setContext(this);
		File pictures = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (pictures == null) {
			pictures = new File(getFilesDir(), "photo");
		}
		pictures.mkdirs();
		photoDir = pictures.getPath() + "/";
		imagePath = CacheDirs.getCacheFile("image/").getPath();
		// Where UpdateManager.downloadApk has the download manager put a new version.
		File update = getExternalFilesDir("apphome/Update");
		updatePath = (update != null ? update : CacheDirs.getCacheFile("update/")).getPath();
		dataPath = new File(getFilesDir(), "data").getPath();

		if (httpUtils == null) {
			httpUtils = new HttpUtilsEx();
		}
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		pushAgent = PushAgent.getInstance(this);
		pushAgent.setPushIntentServiceClass(PushService.class);
		// HomeActivity listens for these actions to store and bind the device token.
		pushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				sendBroadcast(new Intent("callback_register_action"));
			}

			@Override
			public void onFailure(String errCode, String errDesc) {
				sendBroadcast(new Intent("callback_unregister_action"));
			}
		});
	}
}
