package com.mivara.deyijia.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountBookActivity;
import com.mivara.deyijia.activity.ActiveDetailActivity;
import com.mivara.deyijia.activity.AnswerActivity;
import com.mivara.deyijia.activity.AnswerHomeActivity;
import com.mivara.deyijia.activity.CaseDetailActivity;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.CouponBagDetailActivity;
import com.mivara.deyijia.activity.CouponDetailActivity;
import com.mivara.deyijia.activity.CouponMainActivity;
import com.mivara.deyijia.activity.CrowdFundingActivity;
import com.mivara.deyijia.activity.CrowdFundingListActivity;
import com.mivara.deyijia.activity.DecorateBudgetActivity;
import com.mivara.deyijia.activity.DecoratePaymentActivity;
import com.mivara.deyijia.activity.DepAndDesActivity;
import com.mivara.deyijia.activity.F2FMerchanantListActivity;
import com.mivara.deyijia.activity.FreeNormalActivity;
import com.mivara.deyijia.activity.GiftBagActivity;
import com.mivara.deyijia.activity.GiftStratActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.HandpickActivity;
import com.mivara.deyijia.activity.HandpickDetailActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MerchantDetailActivity;
import com.mivara.deyijia.activity.MerchantListActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.MyBillActivity;
import com.mivara.deyijia.activity.MyTrendsActivity;
import com.mivara.deyijia.activity.MyWelfareActivity;
import com.mivara.deyijia.activity.OrderDetailActivity;
import com.mivara.deyijia.activity.PinterestActivity;
import com.mivara.deyijia.activity.PrivilegeDetailActivity;
import com.mivara.deyijia.activity.ProcurementBillActivity;
import com.mivara.deyijia.activity.PublicBenefitOneActivity;
import com.mivara.deyijia.activity.SceneBillActivity;
import com.mivara.deyijia.activity.SealBalconyActivity;
import com.mivara.deyijia.activity.SealMerchantDetailActivity;
import com.mivara.deyijia.activity.StrategyActivity;
import com.mivara.deyijia.activity.StrategyWebViewActivity;
import com.mivara.deyijia.activity.TopicDetailActivity;
import com.mivara.deyijia.activity.WelfareDetailWhiteActivity;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.PClass;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.widget.MessageToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huaban.analysis.jieba.JiebaSegmenter;
import com.huaban.analysis.jieba.SegToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用的工具包
 */
public class AppUtil {
	/**
	 * Values of the "kind" extra that buildFormIntent puts on FreeNormalActivity: KIND_ONE for the
	 * apply form, KIND_NONE for measure and KIND_TWO for guarantee.
	 */
	public final static int KIND_NONE = 0;
	public final static int KIND_ONE = 1;
	public final static int KIND_TWO = 2;
	public final static int KIND_THREE = 3;
	public final static String STREAM_TYPE = "stream";
	public final static String PRAISE_TYPE = "praise";
	public final static String COMMENTS_TYPE = "comments";
	public final static String LIVECASE_TYPE = "livecase";
	public final static String MALL_SUPPLIERS_TYPE = "mall_suppliers";
	public final static String MALL_GOODS_TYPE = "mall_goods";
	/**
	 * handleAppScheme matches the second value of a grouponPayment link against GROUPON_TYPE and
	 * BENEFIT_TYPE to choose ActiveDetailActivity or WelfareDetailWhiteActivity.
	 */
	public final static String GROUPON_TYPE = "groupon";
	public final static String BENEFIT_TYPE = "benefit";
	public final static String FOCUS_TYPE = "focus";
	public final static String HOME_RECOMMENDS_TYPE = "home_recommends";
	public final static String ALBUM_RECOMMEND_TYPE = "album_recommend";
	public final static String HOTPOINT_TYPE = "hotpoint";
	public final static String ANNOUNCES_TYPE = "announces";
	public final static String STREAM_PINPIC_TYPE = "streampinpic";
	public final static String DEPLOYERS_TYPE = "deployers";
	public final static String DESIGNERS_TYPE = "designers";
	public final static String ALBUMS_TYPE = "albums";
	public final static String TOPICS_TYPE = "topics";
	public final static String TOPIC_TAGS_TYPE = "topic_tags";
	public final static String VIDEO_TYPE = "video";
	public final static String BOOKS_ADS_TYPE = "books_ads";
	public final static String STREAM_PINPIC_TYPE_ALT = "streampinpic";
	public final static String TOPIC_APP_ADS_TYPE = "topic_app_ads";

	public final static String COMMUNITY_LIVECASE = "community_livecase";
	public final static String LOCAL_LIVECASE = "local_livecase";
	public final static String MOBILE_APP_ID = "YOUR_APP_ID";
	public final static String PARTNER_COMPANY_TYPE = "fyt_company";
	/**
	 * Sent as the stats type when an answerDetail link is opened.
	 */
	public final static String ASK_ANSWER = "ask_answer";

	/**
	 * Pages that handleAppScheme opens for the tool keys; URL_GIFT ends in "uid=" and is completed
	 * with the user's uid.
	 */
	public final static String URL_APPLY = "https://www.homedecor.example/tool/apply";
	public final static String URL_LOAN = "https://www.homedecor.example/tool/loan";
	public final static String URL_GIFT = "https://www.homedecor.example/tool/gift?uid=";
	public final static String URL_STANDARD = "https://www.homedecor.example/tool/standard";
	public final static String URL_CHECK = "https://www.homedecor.example/tool/check";
	public final static String URL_MEASURE = "https://www.homedecor.example/tool/measure";
	public final static String URL_GUARANTEE = "https://www.homedecor.example/tool/guarantee";
	public final static String URL_FURNITURE_JJXT = "https://furniture.homedecor.example/jjxt";
	public final static String URL_FURNITURE_DIARY = "https://furniture.homedecor.example/diary";

	public final static String SCHEME_PREPARE_TO_DECORATE = "homedecorapp://prepareToDecorate/";
	public final static String SCHEME_DECORATION_LOAN = "homedecorapp://decorationLoan/";
	public final static String SCHEME_DECORATION_GIFT = "homedecorapp://decorationGift/";
	public final static String SCHEME_ACCEPTANCE_CHECK_TIPS = "homedecorapp://acceptanceCheckTips/";
	public final static String SCHEME_FREE_CHECK = "homedecorapp://freeCheck/";
	public final static String SCHEME_FREE_MEASURE = "homedecorapp://freeMeasure/";
	public final static String SCHEME_DECORATION_GUARANTEE = "homedecorapp://decorationGuarantee/";

	/**
	 * Not final, so any code may reassign these at run time.
	 */
	public static String urlDecorationGuanjia = "https://www.homedecor.example/decoration-center/guanjia";
	public static String urlFixturesSign = "https://www.homedecor.example/fixtures-sign/index";
	public static String urlDecorationCenter = "https://www.homedecor.example/decoration-center/index";
	public static String urlCommunityTeams = "https://www.homedecor.example/community-teams/index.html";

	/**
	 * Created in init(); the pattern "######0.00" always gives two decimals and no grouping, so
	 * 3.14159 → "3.14", 5 → "5.00" and 1234567 → "1234567.00". Every format helper reads it, so
	 * init() must run before them.
	 */
	private static DecimalFormat format;
	/**
	 * Created in init() on the calling thread's Looper; updateViewCount posts its ViewStatTask
	 * here.
	 */
	private static Handler mainHandler;

	/**
	 * DecimalFormat rounds HALF_EVEN by default, so 0.125 becomes "0.12".
	 */
	public static String formatDecimal(double value) {
		return format.format(value);
	}

	/**
	 * Maps a web form URL to the native page that replaces it, testing substrings in order;
	 * returns null when none match, so callers must handle a null Intent. FreeNormalActivity
	 * serves three forms, told apart by the kind extra.
	 */
	public static Intent buildFormIntent(Context context, String url) {
		Intent intent = null;
		if (url.contains("www.homedecor.example/tool/apply-form")) {//申请（签约、拿包）
			intent = new Intent(context, FreeNormalActivity.class);
			intent.putExtra("kind", KIND_ONE);
		} else if (url.contains("www.homedecor.example/tool/loan-form")) {//贷款
			intent = new Intent(context, DecoratePaymentActivity.class);
		} else if (url.contains("www.homedecor.example/tool/gift-form")) {//有礼以拿
			intent = new Intent(context, GiftStratActivity.class);
		} else if (url.contains("www.homedecor.example/tool/check-form")) {//报验
			intent = new Intent(context, PublicBenefitOneActivity.class);
		} else if (url.contains("www.homedecor.example/tool/measure-form")) {//量房
			intent = new Intent(context, FreeNormalActivity.class);
			intent.putExtra("kind", KIND_NONE);
		} else if (url.contains("www.homedecor.example/tool/guarantee-form")) {//质保
			intent = new Intent(context, FreeNormalActivity.class);
			intent.putExtra("kind", KIND_TWO);
		}
		return intent;
	}

	/**
	 * Returns "0" only when format throws NumberFormatException; otherwise the two-decimal text,
	 * e.g. 2.5f → "2.50".
	 */
	public static String formatFloatSafe(float value) {
		String s = "0";
		try {
			s = format.format(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String formatInt(int i) {
		return format.format(i);
	}

	/**
	 * Parses the text as a double and formats it, so "2.5" → "2.50"; text that fails to parse,
	 * such as "abc", comes back unchanged, and a null argument also comes back as null once the
	 * exception is caught.
	 */
	public static String formatNumberString(String i) {
		try {
			return format.format(Double.parseDouble(i.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}


	/**
	 * 汉字转拼音首字母
	 **/
	private static final int[] PINYIN_BOUNDS = {
			1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558,
			4684, 4925, 5249, 5600
	};
	/**
	 * Letter i covers codes from PINYIN_BOUNDS[i] up to, but not including, PINYIN_BOUNDS[i + 1],
	 * so the 24 bounds form 23 ranges for these 23 letters.
	 */
	private static final char[] PINYIN_LETTERS = {
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w',
			'x', 'y', 'z'
	};
	/**
	 * Subtracted from each GBK byte in getPinyinInitial before the two bytes are combined.
	 */
	private static final int PINYIN_BYTE_OFFSET = 160;

	/**
	 * Returns the character itself when its first GBK byte is in 1..127, otherwise the initial
	 * found by getPinyinInitial, which is '-' when no range matches; returns null only if the GBK
	 * charset is unavailable.
	 */
	public static Character toPinyinChar(char c) {
		byte[] buffer;
		char ret = 0xffff;
		try {
			buffer = String.valueOf(c).getBytes("GBK");
			// Java bytes are signed, so every byte of 0x80 or above is negative here and takes the
			// lookup path.
			if (buffer[0] > 0 && buffer[0] < 128) {
				ret = c;
			} else {
				ret = getPinyinInitial(buffer);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return ret;
	}

	/**
	 * 根据 GBK 编码的区位码查出拼音首字母，查不到时返回 '-'
	 */
	public static char getPinyinInitial(byte[] bytes) {
		// Changes the caller's array in place. Subtraction wraps in byte arithmetic: a byte 0xB0
		// (−80 signed) minus 160 is −240, which casts back to 16, the unsigned value minus 160.
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] -= PINYIN_BYTE_OFFSET;
		}
		// Only the first two bytes are read, so the array needs at least two; shifted bytes 16 and
		// 1 give 16 * 100 + 1 = 1601.
		int code = bytes[0] * 100 + bytes[1];
		// Linear search over the ranges; a code below the first bound or at or above the last
		// falls through to '-'. For 1601 the first range [1601, 1637) matches and 'a' is returned.
		for (int i = 0; i < 23; i++) {
			if (code >= PINYIN_BOUNDS[i] && code < PINYIN_BOUNDS[i + 1]) {
				return PINYIN_LETTERS[i];
			}
		}
		return '-';
	}

	/**
	 * 格式化时间显示
	 *
	 * @param time 秒数
	 */
	public static String formatRelativeTime(long time) {
		//秒转毫秒
		time *= 1000;
		// Elapsed milliseconds; a time in the future gives a negative value and is shown with %tc
		// as a full date and time.
		long del = System.currentTimeMillis() - time;
		if (del < 0) return String.format("%tc", time);
		// Buckets use truncating division: 90 000 ms is under one hour, so 90000 / 60000 = 1 gives
		// "1分钟前"; anything from 24 hours on falls to the calendar-day checks below.
		if (del < 1000) return "刚刚";
		if (del < 1000 * 60)
			return String.format(Locale.getDefault(), "%d秒前", del / 1000);
		if (del < 1000 * 60 * 60)
			return String.format(Locale.getDefault(), "%d分钟前", del / (1000 * 60));
		if (del < 1000 * 60 * 60 * 24)
			return String.format(Locale.getDefault(), "%d小时前", del / (1000 * 60 * 60));
		//获取当前时间的0点的毫秒数
		long todayMillis = getTodayStartMillis();
		if (time >= todayMillis)
			return String.format("今天%tR", time);
		// Times from the previous local midnight up to today's midnight show as 昨天 with
		// hour:minute; anything older shows as yyyy-MM-dd through %tF.
		if (time >= todayMillis - 24 * 60 * 60 * 1000)
			return String.format("昨天%tR", time);
		return String.format("%tF", time);
	}

	/**
	 * Base 64 decode.
	 *
	 * @param value string to decode
	 */
	public static String base64Decode(String value) {
		// Null input returns ""; text that is not valid Base64 makes decode throw
		// IllegalArgumentException and the input is returned unchanged.
		String ret = "";
		try {
			if (value != null)
				ret = new String(Base64.decode(value, Base64.NO_WRAP), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ret = value;
		}

		return ret;
	}

	/**
	 * 用比例计算图片高度
	 */
	public static int getHeightByRatio(String url, Float dstWidth) {
		float dstHeight;
		float ratio;
		try {
			String[] imgSize = AppUtil.parseImageSize(url);
			if (imgSize == null)
				return -1;
			// Width over height from the name, so "pic_800x600.jpg" gives 1.333 and a dstWidth of
			// 400 yields 300; a non-numeric or missing part throws and returns -1, as does a null
			// dstWidth when it is unboxed.
			ratio = Float.valueOf(imgSize[0]) / Float.valueOf(imgSize[1]);
			dstHeight = (dstWidth / ratio);
			return (int) dstHeight;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} catch (Throwable throwable) {

		}
		return -1;
	}


	/**
	 * Height that keeps the image's aspect at full screen width: App.screenWidth 1080 with 800x600
	 * gives 810. Unlike getHeightByRatio, parse errors are not caught and propagate to the caller.
	 */
	public static int getScreenScaledWidth(String url) {
		String[] imgSize = AppUtil.parseImageSize(url);
		if (imgSize == null) {
			return -1;
		}
		float ratio = Float.valueOf(imgSize[0]) / Float.valueOf(imgSize[1]);
		return (int) (Float.valueOf(App.screenWidth) / ratio);
	}

	/**
	 * Multiplies factor by width over height, so a factor of 300 with 800x600 returns 400; any
	 * parse failure returns -1.
	 */
	public static int getHeightByFactor(String url, Float factor) {
		float dstHeight;
		float ratio;
		try {
			String[] imgSize = AppUtil.parseImageSize(url);
			if (imgSize == null)
				return -1;
			ratio = Float.valueOf(imgSize[0]) / Float.valueOf(imgSize[1]);
			dstHeight = factor * ratio;
			return (int) dstHeight;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} catch (Throwable throwable) {

		}
		return -1;
	}

	/**
	 * String.split drops trailing empty parts, so "a,b," gives two items.
	 */
	public static String[] splitComma(String value) {
		return value.split(",");
	}

	/**
	 * Screen height times width over height: 1920 with 800x600 gives 2560; parse errors propagate.
	 */
	public static int getScreenScaledHeight(String url) {
		String[] imgSize = AppUtil.parseImageSize(url);
		if (imgSize == null) {
			return -1;
		}
		float ratio = Float.valueOf(imgSize[0]) / Float.valueOf(imgSize[1]);
		return (int) (Float.valueOf(App.screenHeight) * ratio);
	}


	/**
	 * Reads the size from the text between the first '_' and the last '.', split on 'x'; returns
	 * null when either mark is missing. "a/b_800x600.jpg" → ["800", "600"], but an underscore
	 * earlier in the path pulls extra text into the first part.
	 */
	public static String[] parseImageSize(String url) {
		int indexStart;
		int indexFinish;
		String imageSize;
		indexStart = url.indexOf("_");
		indexFinish = url.lastIndexOf(".");
		if (indexStart >= 0 && indexFinish >= 0)
			imageSize = url.substring(indexStart + 1, indexFinish);
		else
			return null;

		return imageSize.split("x");

	}

	/**
	 * inJustDecodeBounds makes decodeFile read only the header, so no pixel memory is allocated
	 * and outWidth and outHeight carry the size.
	 */
	public static String[] getImageSize(String filepath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inSampleSize = 1;
		BitmapFactory.decodeFile(filepath, opts);
		opts.inJustDecodeBounds = false;
		return new String[]{String.valueOf(opts.outWidth), String.valueOf(opts.outHeight)};
	}

	/**
	 * words is compiled as a regular expression, so metacharacters keep their regex meaning; each
	 * match gets its own span in the given colour.
	 */
	public static SpannableString highlightRegex(int color, String text, String words) {
		SpannableString spannable = new SpannableString(text);
		Pattern pattern = Pattern.compile(words);
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannable;
	}

	/**
	 * Each char becomes a one-character regex, so '.' colours every character and a lone '(' or
	 * '*' throws PatternSyntaxException.
	 */
	public static SpannableString highlightChars(int color, String text, char[] words) {
		SpannableString spannable = new SpannableString(text);

		for (char word : words) {
			Pattern pattern = Pattern.compile(String.valueOf(word));
			Matcher matcher = pattern.matcher(spannable);
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static String[] splitQueryValues(String query) {
		String[] pairs = query.split("&");
		int length = pairs.length;
		String[] values = new String[length];
		for (int i = 0; i < length; i++) {
			int start = pairs[i].indexOf("=") + 1;
			values[i] = pairs[i].substring(start);
		}
		return values;
	}

	/**
	 * Uses the four-part pattern that requires "&type=".
	 */
	public static String[] parseChatLink(String chatData) {
		return parseChatLinkParts(chatData, true);
	}

	/**
	 * 解析聊天的数据(新的格式，兼容旧的格式)
	 *
	 * @param chatData 聊天的数据
	 * @return 链接、标题、图片、类型；不匹配时为 null
	 */
	public static String[] parseChatLinkParts(String chatData, boolean isNewData) {
		String[] chatLinkParts = null;
		String chatDetailString;
		// Entities are decoded before matching, so "&amp;" in the stored text becomes the "&" the
		// pattern splits on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			chatDetailString = String.valueOf(Html.fromHtml(chatData, Html.FROM_HTML_MODE_LEGACY));
		} else {
			chatDetailString = String.valueOf(Html.fromHtml(chatData));
		}


		Pattern p;
		if (isNewData) {
			// Values are captured by greedy groups, so marker text such as "&title=" inside a
			// value can shift where the values split. The old pattern has no type, and since
			// matches() must cover the whole text, its img takes everything after "&img=".
			p = Pattern.compile("^(homedecorapp://chatLink/\\?)url=((^$)|(.*))&title=((^$)|(.*))&img=((^$)|(.*))&type=((.*)|(^$))$");
		} else {
			p = Pattern.compile("^(homedecorapp://chatLink/\\?)url=((^$)|(.*))&title=((^$)|(.*))&img=((^$)|(.*))");
		}


		Matcher m = p.matcher(chatDetailString);
		if (m.matches()) {
			chatLinkParts = new String[4];
			// groupCount depends only on which pattern was compiled, 13 for the new one and 10 for
			// the old, so old-format parsing fills url and title and leaves parts 2 and 3 null.
			if (m.groupCount() > 12) {
				//长链接
				chatLinkParts[0] = m.group(2);
				//标题
				chatLinkParts[1] = m.group(5);
				// Group 10 is the (.*) branch of the img value, since ^ cannot match in mid-text;
				// the literal "(null)" is turned into an empty image.
				if (!TextUtils.isEmpty(m.group(10)) && "(null)".equals(m.group(10))) {
					chatLinkParts[2] = "";
				} else {
					//图片
					chatLinkParts[2] = m.group(10);
				}
				//类型
				chatLinkParts[3] = m.group(12);
			} else {
				//长链接
				chatLinkParts[0] = m.group(2);
				//标题
				chatLinkParts[1] = m.group(5);
			}
		}

		return chatLinkParts;
	}

	/**
	 * Box from getX and getY, which are relative to the parent and include translation, sized by
	 * the view's current width and height.
	 */
	public static RectF getViewRect(View v) {
		return new RectF(v.getX(), v.getY(), v.getX() + v.getWidth(),
				v.getY() + v.getHeight());
	}

	/**
	 * Concatenates current milliseconds, username and uid with no separator; a null name or uid is
	 * appended as the text "null".
	 */
	public static String buildUniqueId() {
		StringBuffer sb = new StringBuffer();
		sb.append(System.currentTimeMillis()).append(App.userManager.getUsername()).append(App.userManager.getUid());

		return sb.toString();
	}

	/**
	 * 站内域名的链接追加加密的 p 参数（由 uid、union_id、roleid、time、token 生成）
	 */
	public static String appendSignedParams(Uri uri, String dyUid, String union_id) throws Exception {
		String finalData;
		// Null or empty ids and token become "" so Gson, which skips null fields by default,
		// writes each of them as an empty string.
		if (TextUtils.isEmpty(union_id)) {
			union_id = "";
		}
		String token = App.userManager.getDeviceToken();
		if (TextUtils.isEmpty(token)) {
			token = "";
		}
		if (TextUtils.isEmpty(dyUid)) {
			dyUid = "";
		}
		String url = uri.toString();
		// Only hosts that pass isSiteHost get the p parameter; any other link comes back
		// unchanged.
		if (url != null && isSiteHost(uri.getHost())) {//是否为站内域名
			Gson jsonParser = new Gson();
			PClass pClass = new PClass();
			pClass.setUid(dyUid);
			pClass.setUnion_id(union_id);
			pClass.setRoleid("1");
			// time is the current epoch milliseconds and roleid is always "1".
			pClass.setTime(System.currentTimeMillis());
			pClass.setToken(token);

			String jsonStr = jsonParser.toJson(pClass, new TypeToken<PClass>() {
			}.getType());
			url = uri.toString();
			StringBuilder sb = new StringBuilder(url);
			System.out.println("url = [" + uri + "], uid = [" + dyUid + "], unionId = [" + union_id + "]");
			if (uri.getQuery() != null) {
				sb.append("&p=").append(ValidationUtils.encodeParam(CryptoUtils.encrypt(jsonStr)));
			} else {
				sb.append("?p=").append(ValidationUtils.encodeParam(CryptoUtils.encrypt(jsonStr)));
			}
			finalData = sb.toString();
		} else {
			finalData = url;
		}
		return finalData;

	}

	/**
	 * Case-insensitive suffix test; the leading dot means a bare "homedecor.example" with no
	 * subdomain is not matched.
	 */
	private static boolean isSiteHost(String host) {
		if (host == null) {
			return false;
		}
		String h = host.toLowerCase(Locale.US);
		return h.endsWith(".homedecor.example") || h.endsWith(".homedecor-net.example")
				|| h.endsWith(".homedecor-cn.example") || h.endsWith(".homedecor-test.example");
	}

	/**
	 * Parses the text with Uri.parse and signs it with an empty union id.
	 */
	public static String appendSignedParamsToUrl(String url, String dyUid) throws Exception {
		return appendSignedParams(Uri.parse(url), dyUid, "");
	}

	public static String appendSignedParamsWithUnionId(String url, String dyUid, String union_id) throws Exception {
		return appendSignedParams(Uri.parse(url), dyUid, union_id);
	}

	/**
	 * Same box as getViewRect, shifted down by the Y of the status view.
	 */
	public static RectF getViewRectWithOffset(View v, View status) {
		return new RectF(v.getX(), v.getY() + status.getY(), v.getX() + v.getWidth(),
				v.getY() + status.getY() + v.getHeight());
	}


	public static String[] splitParamValues(String scheme, boolean isSingleQuestion) {
		String[] values = new String[2];
		int index = scheme.indexOf("=") + 1;
		if (index <= 0) {
			return null;
		}
		if (isSingleQuestion) {
			values[0] = scheme.substring(index, scheme.length());
		} else {
			int index2 = scheme.indexOf("&");
			int index3 = scheme.lastIndexOf("=") + 1;
			// Without an '&' both entries stay null while the array is still returned.
			if (index > 0 && index2 > 0 && index3 > 0) {
				values[0] = scheme.substring(index, index2);
				values[1] = scheme.substring(index3, scheme.length());
			}
		}
		return values;
	}

	/**
	 * Keeps chars below 128 as they are and replaces every other char with its initial from
	 * toPinyinChar, or '-' when no range matches, one output char per input char.
	 */
	public static String toAsciiString(String chn) {
		StringBuffer pinyin = new StringBuffer();
		int len = chn.length();
		char ch;
		for (int i = 0; i < len; i++) {
			ch = chn.charAt(i);
			if (ch >> 7 == 0)
				pinyin.append(String.valueOf(ch));
			else
				pinyin.append(String.valueOf(toPinyinChar(ch).charValue()));
		}
		return pinyin.toString();
	}


	/**
	 * Returns the id of the first entry whose title equals the argument, or null when none does.
	 */
	public static String findIdByTitle(ArrayList<DefData> list, String title) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTitle().equals(title)) {
				return list.get(i).getId();
			}
		}
		return null;
	}

	/**
	 * Combines the prefix check with parseChatLink, returning the four parts or null.
	 */
	public static String[] parseChatLinkIfValid(@NonNull String chatData) {
		if (isChatLink(chatData)) {
			String[] urlMap = parseChatLink(chatData);
			if (urlMap == null || urlMap.length <= 2) {
				urlMap = null;
			}
			return urlMap;
		}
		return null;
	}

	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap; ARGB_8888 keeps alpha for any
	 * drawable not reported OPAQUE, while RGB_565 halves the memory for opaque ones. Running out
	 * of memory returns null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		try {
			Bitmap bitmap = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * time is in seconds. Adding eight hours before taking the remainder of a day gives the time
	 * since midnight at UTC+8, so today is that midnight: at 02:00 UTC+8 the remainder is two
	 * hours and today is now minus two hours.
	 */
	public static String formatDateLabel(long time) {
		Long now = System.currentTimeMillis();
		Long timestamp = now + (8 * 3600000);// 8时的偏移量
		timestamp = timestamp % (24 * 3600000);
		long today = now - timestamp;
		long thatday = today - (24 * 3600000);
		long thatDayPass = thatday / 1000;
		long todayPass = today / 1000;

		// At or after that midnight gives 今天; at or before the previous midnight gives a
		// yyyy年MM月dd date in the device's default zone; anything in between gives 昨天.
		if (time - todayPass >= 0) {
			return "今天";
		}
		if (time - thatDayPass <= 0 || time - todayPass >= 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd");
			String date = sdf.format(new Date(time * 1000));
			return date;
		}
		return "昨天";
	}

	/**
	 * True as soon as one char falls in U+4E00..U+9FA5.
	 */
	public static boolean containsChinese(String str) {
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 网络加载图片
	 */
	public static Bitmap loadBitmapFromUrl(String urlpath) {
		Bitmap bitmap = null;
		try {
			// Blocks on the network, so it must not run on the main thread; a malformed URL or an
			// I/O error returns null, as does data that BitmapFactory cannot decode.
			URL url = new URL(urlpath);
			URLConnection conn = url.openConnection();
			InputStream in = conn.getInputStream();// 通过输入流获得图片资源
			bitmap = BitmapFactory.decodeStream(in);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * 获取当天0点的毫秒数
	 */
	private static long getTodayStartMillis() {
		// Local midnight in the default time zone, used by formatRelativeTime for its 今天 and 昨天
		// checks.
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 网络加载图片
	 */
	public static Drawable loadDrawableFromUrl(String urlpath) {
		try {
			// Any exception, including a failed connection, is logged and null is returned.
			URL url = new URL(urlpath);
			URLConnection conn = url.openConnection();
			InputStream in = conn.getInputStream();// 通过输入流获得图片资源
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			Drawable drawable = new BitmapDrawable(bitmap);// 转换成drawable
			return drawable;
		} catch (Exception e) {
			Log.e("AppUtil", "GetUrlDrawable:" + urlpath, e);
		}
		return null;
	}

	/**
	 * 描述：把16进制字符串（可带冒号）转换为字符串.
	 *
	 * @param hexstr 16进制字符串
	 * @return 转换后的字符串
	 */
	public static String hexStringToBytes(String hexstr) {
		// Colons are removed first, so "48:69" reads as "4869", giving bytes 0x48 and 0x69, which
		// is "Hi". Only '0'–'9' and uppercase 'A'–'F' are found by indexOf, and any other char
		// counts as −1. An odd last digit is dropped because the byte count is length / 2.
		hexstr = hexstr.replace(":", "");
		String str = "0123456789ABCDEF";
		char[] hexs = hexstr.toCharArray();
		byte[] bytes = new byte[hexstr.length() / 2];
		int n;
		for (int i = 0; i < bytes.length; i++) {
			n = str.indexOf(hexs[2 * i]) * 16;
			n += str.indexOf(hexs[2 * i + 1]);
			bytes[i] = (byte) (n & 0xff);
		}
		// Decoded with the platform default charset.
		return new String(bytes);
	}

	/**
	 * 获取版本号和 名称
	 */
	public static String[] getVersionInfo(Context context) {
		// 获取packagemanager的实例
		int versionCode = 1;
		// Falls back to code 1 and name "1.0.0" when the package lookup throws.
		String versionName = "1.0.0";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] info = new String[]{String.valueOf(versionCode), versionName};
		return info;
	}

	/**
	 * Must run before any format helper and before updateViewCount, on a thread that has a Looper,
	 * because new Handler() binds to the calling thread's Looper and throws where there is none.
	 */
	public static void init() {
		mainHandler = new Handler();
		format = new DecimalFormat("######0.00");
	}

	/**
	 * 获取版本序列号
	 */
	public static double getVersionCode(Context context) {
		// 获取packagemanager的实例
		double versionCode = 1.0;
		// Same lookup as getVersionInfo, returning the code as a double, or 1.0 on failure.
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = (double) packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * True for a web URL as ImageSaver judges it, or for any text that contains "homedecorapp"
	 * anywhere, not only as a prefix.
	 */
	public static boolean isAppLink(String link) {
		return ImageSaver.isWebUrl(link) || link.contains("homedecorapp");
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context context) {
		// 获取packagemanager的实例
		String version = "1.0.0";
		// Returns "1.0.0" if the lookup throws.
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 判断是否安装对应的包名
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// Linear scan of installed packages for an exact name match; a null packageName matches
		// nothing and returns false.
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 转换一些html特殊字符
	 */
	public static String unescapeHtml(final String html) {
		// Both break forms become newlines before entities are decoded, so "&lt;br/&gt;" ends as
		// the text "<br/>" rather than a newline.
		String result = html.replace("<br />", "\n");
		result = result.replace("<br/>", "\n");
		// This runs before the single &nbsp; rule, so a pair becomes one tab instead of two
		// spaces.
		result = result.replace("&nbsp;&nbsp;", "\t");
		result = result.replace("&nbsp;", " ");
		result = result.replace("&#39;", "'");
		result = result.replace("&quot;", "\"");
		result = result.replace("&gt;", ">");
		result = result.replace("&lt;", "<");
		// This runs last, so "&amp;lt;" ends as "&lt;" and is not decoded a second time into "<".
		result = result.replace("&amp;", "&");
		return result;
	}

	public static String base64Encode(String value) {
		// UTF-8 bytes encoded without line breaks; null input returns "".
		String ret = "";
		try {
			if (value != null)
				ret = new String(Base64.encode(value.getBytes("utf-8"),
						Base64.NO_WRAP), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 判断手机是否安装指定的软件
	 *
	 * @param context
	 * @param pkg     为目标应用程序的包名 Excample:com.example.android.apis
	 * @return true 为已安装
	 */
	public static boolean isPackageInstalled(Context context, String pkg) {
		// Same scan as isAppInstalled, with pkg checked for null on each entry, so a null pkg
		// returns false.
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> appList = pManager.getInstalledPackages(0);

		boolean packageExist = false;

		for (PackageInfo packageInfo : appList) {
			if (pkg != null && pkg.equals(packageInfo.packageName)) {
				packageExist = true;
				break;
			}
		}
		return packageExist;
	}

	/**
	 * dip转换px
	 */
	public static int dipToPx(Context theContext, float dip) {
		// Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
		// 28.
		final float scale = theContext.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * px转换sp
	 */
	public static float pxToSp(Context theContext, float px) {
		// No rounding; scaledDensity includes the user's font scale.
		final float scaleText = theContext.getResources().getDisplayMetrics().scaledDensity;
		return px / scaleText;
	}

	/**
	 * px转成dp
	 */
	public final static int pxFromDp(Context context, int dp) {
		// Divides by density and rounds to nearest: 90 at density 3.0 gives 30.
		return (int) (dp / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * sp转成px
	 */
	public static int spToPx(Context context, float sp) {
		// applyDimension multiplies by scaledDensity and the cast truncates, so 14 at 2.625 gives
		// 36.75, which becomes 36.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources()
				.getDisplayMetrics());

	}

	/**
	 * 获取控件在屏幕上的矩形区域
	 */
	public static RectF getViewScreenRect(View v) {
		// Absolute position on screen, unlike getViewRect, which is relative to the parent.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return new RectF(location[0], location[1], location[0] + v.getWidth(),
				location[1] + v.getHeight());
	}

	/**
	 * 求过三点的抛物线 y = ax² + bx + c 的系数 {a, b, c}
	 */
	public static float[] fitParabola(float[][] points) {
		// Needs three points with distinct x values; two equal x give a zero denominator and a
		// float infinity or NaN rather than an exception. Example: (0,0), (1,1), (2,4) gives a =
		// -2 / -2 = 1, b = 1 − 1 = 0 and c = 0.
		float[] coefficients = new float[3];
		float x1 = points[0][0];
		float y1 = points[0][1];
		float x2 = points[1][0];
		float y2 = points[1][1];
		float x3 = points[2][0];
		float y3 = points[2][1];
		float d23 = x2 - x3;
		float d31 = x3 - x1;
		float d12 = x1 - x2;
		float x1Square = x1 * x1;
		float a = (y1 * d23 + y2 * d31 + y3 * d12) / (d23 * x1Square + x2 * x2 * d31 + x3 * x3 * d12);
		// Once a is known, b follows from the slope between the first two points and c from the
		// first point.
		float b = (y1 - y2) / d12 - (x2 + x1) * a;
		float c = y1 - x1Square * a - x1 * b;
		coefficients[0] = a;
		coefficients[1] = b;
		coefficients[2] = c;
		System.out.println("-a->" + a + " b->" + b + " c->" + c);
		return coefficients;
	}

	/**
	 * 把数值转换成以“万”为单位的文字
	 */
	public static Object formatWan(String value, Integer precision) {
		// Only the integer part is used, divided by 10 000, so "123456.7" gives 12.3456; text that
		// is not a number or exceeds int range throws NumberFormatException.
		double wan = (value.contains(".") ? Integer.parseInt(value.substring(0, value.indexOf("."))) : Integer.parseInt(value))
				/ 10000.0;
		// Only whether precision is null matters: a non-null value rounds to one decimal unless
		// the double's text ends in '0', so 12.3456 → "12.3万" and 50000 → 5.0 → "5万"; null gives
		// the raw double, "12.3456万".
		if (precision != null) {
			return String.format("%." + (String.valueOf(wan).endsWith("0") ? 0 : 1) + "f", wan) + "万";
		}
		return wan + "万";
	}

	public static boolean isAppScheme(String link) {
		return link != null && link.startsWith("homedecorapp://");
	}

	/**
	 * @param context
	 * @param fileName
	 * @desc 读取assets下text文件，读取失败时返回 "[]"
	 */
	public static String readAssetText(Context context, String fileName) {
		InputStream input = null;
		String text;
		try {
			input = context.getAssets().open(fileName);

			// available() is taken as the whole size and read in one call; any throwable,
			// including a missing file, returns "[]".
			int size = input.available();
			byte[] buffer = new byte[size];

			input.read(buffer);
			text = new String(buffer, "UTF-8");
		} catch (Throwable ex) {
			return "[]";
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text;
	}

	/**
	 * @param context     context
	 * @param tv          控件
	 * @param icon        对应的id
	 * @param iconGravity drawable方位  0 默认为没图 1 为 left 2 为top 3为right 4为bottom
	 * @param title       标题
	 * @desc textview设置 drawable
	 */

	public static void setTextWithDrawable(Context context, TextView tv, int icon, int iconGravity, String title) {
		// Gravity 0 clears all four drawables; a value outside 0..4 leaves the current ones in
		// place.
		switch (iconGravity) {
			case 0:
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case 1:
				tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				break;
			case 2:
				tv.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
				break;
			case 3:
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
				break;
			case 4:
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, icon);
				break;

			default:
				break;
		}
		tv.setText(title);
		// The app's fallback typeface is applied on every call, whatever the gravity.
		Typeface tf = App.fallbackTypeface;
		tv.setTypeface(tf);
	}

	/**
	 * 说明: 处理应用内链接
	 *
	 * @param mContext
	 * @param transitionUrl
	 */
	public static void handleAppScheme(Context mContext, String transitionUrl) {
		// Keys are tested with contains on the whole link, query included, in this order, so the
		// first key found anywhere wins: a jumpUrl link whose target holds "goodsDetail" opens the
		// goods page. Each branch sets intent, opens a web page and returns, or returns early; a
		// null intent at the end starts nothing.
		Intent intent = null;
		// Null or non-app links go to the web page branch at the end.
		if (transitionUrl != null && transitionUrl.contains("homedecorapp")) {
			if (transitionUrl.contains("grouponPayment")) {//团购，福利(公益)支付
				// Pair mode: the first value is the item id and the second picks the page by
				// GROUPON_TYPE or BENEFIT_TYPE; any other type returns without navigating.
				String[] dataArr = splitParamValues(transitionUrl, false);
				if (dataArr == null) return;
				String uid = dataArr[0], shop_id = dataArr[1];

				//在这里跳转到详情页面
				if (GROUPON_TYPE.equals(shop_id)) {
					//进入到活动页面
					intent = new Intent(mContext, ActiveDetailActivity.class);
				} else if (BENEFIT_TYPE.equals(shop_id)) {
					//进入到公益页面
					intent = new Intent(mContext, WelfareDetailWhiteActivity.class);
				}
				if (intent == null) return;
				Bundle bundle = new Bundle();
				bundle.putString(GWDatas.GWDatas_id, uid);
				intent.putExtras(bundle);
			} else if (transitionUrl.contains("merchantDetail")) {//商家详情
				String[] dataArr = splitParamValues(transitionUrl, false);
				if (dataArr == null) return;
				String roleid = dataArr[0], uid = dataArr[1];

				intent = new Intent(mContext, MerchantMainDetailActivity.class);
				intent.putExtra("roleid", roleid);
				intent.putExtra("uid", uid);
			} else if (transitionUrl.contains("galleryDetail")) {//案例详情
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String id = dataArr[0];
				intent = new Intent(mContext, CaseDetailActivity.class);
				intent.putExtra("id", id);
			} else if (transitionUrl.contains("houseReport")) {//房屋播报
				String[] dataArr = splitParamValues(transitionUrl, false);
				if (dataArr == null) return;
				String roleid = dataArr[0];
				String uid = dataArr[1];


				intent = new Intent(mContext, MyTrendsActivity.class);
				intent.putExtra("roleid", roleid);
				intent.putExtra("uid", uid);
			} else if (transitionUrl.contains("userOrderDetail")) {//我的活动订单
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String id = dataArr[0];
				intent = new Intent(mContext, CaseLiveDetailActivity.class);
				intent.putExtra("CompanyLiveCase_order_id", id);
			} else if (transitionUrl.contains("goodsDetail")) {//商品详情
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String id = dataArr[0];
				// ActivityStack is asked to finish open GoodsDetailsActivity instances before a
				// new one starts.
				ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
				intent = new Intent(mContext, GoodsDetailsActivity.class);
				intent.putExtra("DiscountGoods_id", id);
			} else if (transitionUrl.contains("jumpUrl")) {//外链跳转
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String uid = dataArr[0];
				WebPageUtils.openUrlInBrowser(mContext, uid);
				return;
			} else if (transitionUrl.contains("singleProductOrder")) {//单品订单支付
				// Either login kind may pay; otherwise the login page opens only when no
				// LoginActivity is already in the stack.
				if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
					String[] dataArr = splitParamValues(transitionUrl, false);
					if (dataArr == null) return;
					String orderId = dataArr[0], supply_id = dataArr[1];

					//进入到支付页面
					ActivityStack.getInstance().finishActivitiesByClass(OrderDetailActivity.class);
					intent = new Intent(mContext, OrderDetailActivity.class);
					intent.putExtra("gotopay", true);
					intent.putExtra("pay_id", orderId);
					intent.putExtra("spec_id", supply_id);
				} else {
					if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
						intent = new Intent(mContext, LoginActivity.class);
						new MessageToast(mContext, "请先登录", Toast.LENGTH_SHORT);
					}
				}
			} else if (transitionUrl.contains("goodsMerchant")) {//商家详情
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String id = dataArr[0];
				intent = new Intent(mContext, MerchantDetailActivity.class);
				intent.putExtra("goodsMerchant_id", id);
			} else if (transitionUrl.contains("liveCaseDetail")) {//活动案例
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String id = dataArr[0];
				intent = new Intent(mContext, CaseLiveDetailActivity.class);
				intent.putExtra("CompanyLiveCase_id", id);
			} else if (transitionUrl.contains("decorationTopic")) {//装修专题
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String id = dataArr[0];

				// When a TopicDetailActivity is already open and the caller is not one, the link
				// is ignored.
				if (!(mContext instanceof TopicDetailActivity) && ActivityStack.getInstance().containsActivity(TopicDetailActivity.class)) {
					return;
				}

				intent = new Intent(mContext, TopicDetailActivity.class);
				intent.putExtra("id", id);
			} else if (transitionUrl.contains("crowdfunding")) {
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String id = dataArr[0];
				// Id "0" opens the list instead of a single project.
				if (id.equals("0")) {
					intent = new Intent(mContext, CrowdFundingListActivity.class);
				} else {
					intent = new Intent(mContext, CrowdFundingActivity.class);
					intent.putExtra(CrowdFundingData.ID_DATA, id);
				}
			} else if (transitionUrl.contains("decorationActivity")) {//装修活动，不跳转
			} else if (transitionUrl.contains("galleryList")) {//案例列表
				// The first query value is skipped; the next three, when present, fill the style,
				// room and structure ids of a kind-5 DefData.
				String[] dataArr = splitQueryValues(transitionUrl);
				DefData defData = new DefData();
				defData.setKind(5);
				if (dataArr.length > 1) {
					defData.setStyleid(dataArr[1]);
					if (dataArr.length > 2) defData.setRoomid(dataArr[2]);
					if (dataArr.length > 3) defData.setStructureid(dataArr[3]);
				}
				intent = new Intent(mContext, PinterestActivity.class);
				intent.putExtra("defData", defData);
			} else if (transitionUrl.contains("booklist")) {//账本
				// Only a full login opens the account book; third-party login is not accepted
				// here.
				if (App.userManager.isLoggedIn()) {
					intent = new Intent(mContext, AccountBookActivity.class);
				} else {
					if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
						intent = new Intent(mContext, LoginActivity.class);
						new MessageToast(mContext, "请先登录", Toast.LENGTH_SHORT);
					}
				}
			} else if (transitionUrl.contains("couponCenter")) {//优惠券主页面
				intent = new Intent(mContext, CouponMainActivity.class);
			} else if (transitionUrl.contains("faceToFaceMerchantList")) {//面对面商家
				// With a non-empty uid this opens SceneBillActivity; a link with no '=' opens the
				// merchant list, or login when signed out; an empty uid starts nothing.
				final String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr != null) {
					final String uid = dataArr[0];
					if (!TextUtils.isEmpty(uid)) {
						intent = new Intent(mContext, SceneBillActivity.class);
						intent.putExtra("uid", uid);
					}
				} else {
					if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
						intent = new Intent(mContext, F2FMerchanantListActivity.class);
					} else {
						intent = new Intent(mContext, LoginActivity.class);
					}
				}
			} else if (transitionUrl.contains("couponPackage")) {//优惠券大礼包
				final String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr != null) {
					final String couponId = dataArr[0];
					if (!TextUtils.isEmpty(couponId)) {
						intent = new Intent(mContext, CouponBagDetailActivity.class);
						intent.putExtra(CouponData.BAG_ID, couponId);
					}
				}
			} else if (transitionUrl.contains("couponDetail")) {//优惠券详情
				final String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr != null) {
					final String couponId = dataArr[0];
					if (!TextUtils.isEmpty(couponId)) {
						intent = new Intent(mContext, CouponDetailActivity.class);
						intent.putExtra(CouponData.COUPON_ID, couponId);
					}
				}
			} else if (transitionUrl.contains("videoList")) {//攻略分享列表
				final String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr != null) {
					final String videoId = dataArr[0];
					if (!TextUtils.isEmpty(videoId)) {
						// Integer.valueOf decides: a positive id opens the detail page, zero or
						// below opens the list, and text that is not a number throws
						// NumberFormatException.
						if (Integer.valueOf(videoId) > 0) {
							intent = new Intent(mContext, StrategyWebViewActivity.class);
							intent.putExtra("video_data_id", videoId);
						} else {
							intent = new Intent(mContext, StrategyActivity.class);
						}
					}
				}
			} else if (transitionUrl.contains("couponNewList")) {//有礼以拿直达活动列表或详情
				final String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr != null) {
					final String couponId = dataArr[0];
					if (!TextUtils.isEmpty(couponId)) {
						if (Integer.valueOf(couponId) > 0) {
							intent = new Intent(mContext, PrivilegeDetailActivity.class);
							intent.putExtra(CouponData.COUPON_ID, couponId);
						} else {
							intent = new Intent(mContext, GiftBagActivity.class);
						}
					}
				}
			} else if (transitionUrl.contains("sealBalconyMerchDetail")) {//封阳台商户详情
				final String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr != null) {
					final String merchId = dataArr[0];
					if (!TextUtils.isEmpty(merchId)) {
						if (Integer.valueOf(merchId) > 0) {
							intent = new Intent(mContext, SealMerchantDetailActivity.class);
							intent.putExtra("id", merchId);
							intent.putExtra("card_uniqid", "");
						} else {
							intent = new Intent(mContext, SealBalconyActivity.class);
						}
					}
				}
			} else if (transitionUrl.contains("answerDetail")) {//装修问答详情
				final String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr != null) {
					final String id = dataArr[0];
					if (!TextUtils.isEmpty(id) && Integer.valueOf(id) > 0) {
						// The view is counted before the answer page opens; the count itself runs
						// later through mainHandler.
						updateViewCount(mContext, AppUtil.ASK_ANSWER, id, null);
						intent = new Intent(mContext, AnswerActivity.class);
						intent.putExtra("id", id);
					}
				}
			} else if (transitionUrl.contains("answerHome")) {//装修问答主页
				final String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr != null) {
					final String id = dataArr[0];
					if (!TextUtils.isEmpty(id) && Integer.valueOf(id) > 0) {
						intent = new Intent(mContext, AnswerHomeActivity.class);
						intent.putExtra("answerId", id);
					}
				}
			} else if (transitionUrl.contains("orderList")) {//订单列表
				final String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr != null) {
					final String kind = dataArr[0];
					if (!TextUtils.isEmpty(kind)) {
						// Kind 0 needs a full login; kinds 1 and 2 also accept third-party login
						// and differ only in the crowd flag; any other kind starts nothing.
						if (kind.equals("0")) {
							if (App.userManager.isLoggedIn()) {
								intent = new Intent(mContext, MyBillActivity.class);
							} else {
								intent = new Intent(mContext, LoginActivity.class);
							}
						} else if (kind.equals("1")) {
							if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
								intent = new Intent(mContext, ProcurementBillActivity.class);
								intent.putExtra(ProcurementBillActivity.crowdExtraKey, false);
							} else {
								intent = new Intent(mContext, LoginActivity.class);
							}
						} else if (kind.equals("2")) {
							if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
								intent = new Intent(mContext, ProcurementBillActivity.class);
								intent.putExtra(ProcurementBillActivity.crowdExtraKey, true);
							} else {
								intent = new Intent(mContext, LoginActivity.class);
							}
						}
					}
				}
			} else if (transitionUrl.contains("supplierList")) {//供应商列表
				intent = new Intent(mContext, MerchantListActivity.class);
			} else if (transitionUrl.contains("deployerList")) {//施工工长列表
				intent = new Intent(mContext, DepAndDesActivity.class);
				intent.putExtra("position", 0);
			} else if (transitionUrl.contains("designerList")) {//装修管家列表
				intent = new Intent(mContext, DepAndDesActivity.class);
				intent.putExtra("position", 1);
			} else if (transitionUrl.contains("sealBalconyMain")) {//封阳台主页面
				intent = new Intent(mContext, SealBalconyActivity.class);
			} else if (transitionUrl.contains("deyijiaMall")) {//商城首页
				// setPendingTab(3) is called on the existing HomeActivity instance before the
				// Intent for it is started.
				ActivityStack.getInstance().finishAllExceptHome();
				HomeActivity.getInstance().setPendingTab(3);
				intent = new Intent(mContext, HomeActivity.class);
			} else if (transitionUrl.contains("prepareToDecorate")) {//签约/拿包申请
				WebPageUtils.openWebPage(mContext, URL_APPLY, mContext.getString(R.string.i_decorate_content), true);
				return;
			} else if (transitionUrl.contains("decorationLoan")) {//装修贷款
				WebPageUtils.openWebPage(mContext, URL_LOAN, mContext.getString(R.string.decorate_payment_content), true);
				return;
			} else if (transitionUrl.contains("decorationGift")) {//有礼以拿
				if (App.userManager.isLoggedIn()) {
					// The gift page needs the uid appended to URL_GIFT; when signed out, the gift
					// flag is set on userManager before login opens.
					WebPageUtils.openWebPage(mContext, URL_GIFT + App.userManager.getUid(), mContext.getString(R.string.start_content), true);
					return;
				} else {
					App.userManager.setGotoGift(true);
					intent = new Intent(mContext, LoginActivity.class);
				}
			} else if (transitionUrl.contains("acceptanceCheckTips")) {//报验资询
				WebPageUtils.openWebPage(mContext, URL_STANDARD, mContext.getString(R.string.examine_content), true);
				return;
			} else if (transitionUrl.contains("freeCheck")) {//上门报验
				WebPageUtils.openWebPage(mContext, URL_CHECK, mContext.getString(R.string.public_benifit_one_title), true);
				return;
			} else if (transitionUrl.contains("freeMeasure")) {//免费量房
				WebPageUtils.openWebPage(mContext, URL_MEASURE, mContext.getString(R.string.free_content), true);
				return;
			} else if (transitionUrl.contains("decorationGuarantee")) {//质保
				WebPageUtils.openWebPage(mContext, URL_GUARANTEE, mContext.getString(R.string.security_content), true);
				return;
			} else if (transitionUrl.contains("merchantInformation")) {//传递到公益和福利(点击立即付款)
				// Hands the two link values back to the calling Activity as its result; mContext
				// must be an Activity or the cast throws ClassCastException, and the Activity is
				// not finished here.
				String[] dataArr = splitParamValues(transitionUrl, false);
				Intent backIntent = new Intent();
				backIntent.putExtra("data", dataArr);
				((Activity) mContext).setResult(Activity.RESULT_OK, backIntent);
				return;
			} else if (transitionUrl.contains("fourSevice")) {//四大服务
				intent = new Intent(mContext, DecorateBudgetActivity.class);
			} else if (transitionUrl.contains("calculator")) {//计算器
				WebPageUtils.openWebPage(mContext, "https://www.homedecor.example/tool/zxzt", "四大装修服务极速预约", true);
				return;
			} else if (transitionUrl.contains("communityCaseList")) {//社区案例列表
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String id = dataArr[0];
				if (!TextUtils.isEmpty(id) && Integer.valueOf(id) > 0) {
					intent = new Intent(mContext, HandpickActivity.class);
					intent.putExtra("CompanyLiveCase_id", id);
				}
			} else if (transitionUrl.contains("localCaseDetail")) {//本地精选案例详情
				String[] dataArr = splitParamValues(transitionUrl, true);
				if (dataArr == null) return;
				String id = dataArr[0];
				if (!TextUtils.isEmpty(id) && Integer.valueOf(id) > 0) {
					intent = new Intent(mContext, HandpickDetailActivity.class);
					intent.putExtra("id", id);
				}
			} else if (transitionUrl.contains("myRecords")) {
				if (App.userManager.isLoggedIn()) {
					// Each target opens only when no instance of it is already in the stack.
					if (!ActivityStack.getInstance().containsActivity(MyWelfareActivity.class)) {
						intent = new Intent(mContext, MyWelfareActivity.class);
					}

				} else {
					if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
						intent = new Intent(mContext, LoginActivity.class);
					}
				}

			} else if (transitionUrl.contains("activityLogin")) {
				intent = new Intent(mContext, LoginActivity.class);
			} else {
				// An app link with no known key shows a toast and starts nothing.
				new MessageToast(mContext, "链接不合法", Toast.LENGTH_SHORT);
				return;
			}
		} else {
			// 其他网页，比如导航展示的
			WebPageUtils.openWebPage(mContext, transitionUrl, null, false);
			return;
		}
		if (intent != null)
			mContext.startActivity(intent);
	}

	/**
	 * url按键排序生成url参数串，出错时返回 null
	 *
	 * @param reqData
	 * @return
	 */
	public static String buildSortedQuery(Map<String, String> reqData,
	                                      boolean urlEncode, boolean toLowerCase) {
		try {
			// Sorts by key with String.compareTo, i.e. by UTF-16 code units, before any
			// lowercasing, so "B" still sorts ahead of "a" when toLowerCase is set.
			List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
					reqData.entrySet());

			// 对所有传入的参数按照字段名的 ASCII 码从小到大排序（字典序）
			Collections.sort(infoIds,
					new Comparator<Map.Entry<String, String>>() {
						@Override
						public int compare(Map.Entry<String, String> o1,
						                   Map.Entry<String, String> o2) {
							return (o1.getKey()).compareTo(o2.getKey());
						}

					});

			// 构造URL 键值对的格式
			StringBuilder buf = new StringBuilder();
			for (Map.Entry<String, String> item : infoIds) {
				// A null key makes the sort throw and the method return null; empty keys are
				// skipped. The output keeps a trailing '&': {b=2, a="x y"} with urlEncode gives
				// "a=x+y&b=2&".
				if (item.getKey() != null && !item.getKey().isEmpty()) {
					String key = item.getKey();
					String val = item.getValue();
					if (urlEncode) {
						val = URLEncoder.encode(val, "utf-8");
					}
					if (toLowerCase) {
						buf.append(key.toLowerCase());
					} else {
						buf.append(key);
					}
					buf.append("=").append(val);
					buf.append("&");

				}

			}
			return buf.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 显示App设置的帮助提示对话框
	 */
	public static void showHelpDialog(final Context context) {
		// Not cancelable by back or outside touch, so the user must pick Cancel, which only
		// dismisses, or Settings, which opens this app's details screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.help);
		builder.setMessage(R.string.string_help_text);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});

		builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				openAppSettings(context);
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	public static String formatPercent(double value) {
		// The percent format multiplies by 100 and, with at least two decimals, 0.1234 gives
		// "12.34%" in an English locale.
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(2);
		return percentFormat.format(value);
	}

	public static void openFocusUrl( Context mContext, FocusData focusData) {
		// jump_url takes precedence; the plain url is used only when jump_url is null or empty.
		String jump_url = focusData.getJump_url();
		if (TextUtils.isEmpty(jump_url)) {
			handleAppScheme(mContext,focusData.getUrl());
		}else {
			handleAppScheme(mContext,jump_url);
		}
	}

	public static void openFocusAddress( Context mContext, FocusData focusData) {
		// Same precedence, falling back to url_address.
		String jump_url = focusData.getJump_url();
		if (TextUtils.isEmpty(jump_url)) {
			handleAppScheme(mContext,focusData.getUrl_address());
		}else {
			handleAppScheme(mContext,jump_url);
		}
	}

	private static final String PACKAGE_PREFIX = "package:";

	private static void openAppSettings(Context context) {
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI names this app, so the settings screen opens on its details page.
		intent.setData(Uri.parse(PACKAGE_PREFIX + context.getPackageName()));
		context.startActivity(intent);
	}

	public static boolean isChatLink(String link) {
		// Same prefix that buildChatLinkFull writes.
		return link != null && link.startsWith("homedecorapp://chatLink/?");
	}


	/**
	 * 判断是否需要动态显示 项目阶段名
	 */
	public static String getStageName(String oldString) {
		// Checks run in order and the first hit wins: "泥木施工" gives 拆改阶段 because 施工 is tested
		// before 泥, and "厨房水电" gives 水电阶段 because 水电 is tested before 房. Text with no keyword
		// gives 设计阶段; null or empty gives "".
		if (TextUtils.isEmpty(oldString)) {
			return "";
		}
		if (oldString.contains("毕业照") || oldString.contains("竣工")) {
			return oldString;
		}
		if (oldString.contains("施工")) {
			return "拆改阶段";
		}
		if (oldString.contains("泥")) {
			return "泥木阶段";
		}
		if (oldString.contains("油漆")) {
			return "油漆阶段";
		}
		if (oldString.contains("水电")) {
			return "水电阶段";
		}
		if (oldString.contains("房")) {
			return "交房阶段";
		} else {
			return "设计阶段";
		}
	}

	public static void setUnderlineText(TextView textView, String content) {
		// Underlines the whole text; INCLUSIVE_EXCLUSIVE extends the span over text later inserted
		// at its start.
		SpannableString spannableString = new SpannableString(content);
		spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
	}

	/**
	 * 描述：获取设备标识（依次尝试 MAC 地址、IMEI、SIM 序列号、生成的 id）.
	 *
	 * @param context the context
	 * @return 设备标识
	 */
	public static String getDeviceId(Context context) {
		// Always starts with "0", then a tag and value from the first source that gives non-empty
		// text: "wifi" plus MAC, "imei" plus IMEI, "sn" plus SIM serial, then "id" plus
		// buildUniqueId.
		StringBuilder deviceId = new StringBuilder();
		deviceId.append("0");
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo winfo = wifi.getConnectionInfo();
			String mac = winfo.getMacAddress();
			if (!TextUtils.isEmpty(mac)) {
				deviceId.append("wifi");
				deviceId.append(mac);
				return deviceId.toString();
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (!TextUtils.isEmpty(imei)) {
				deviceId.append("imei");
				deviceId.append(imei);
				return deviceId.toString();
			}
			String sn = tm.getSimSerialNumber();
			if (!TextUtils.isEmpty(sn)) {
				deviceId.append("sn");
				deviceId.append(sn);
				return deviceId.toString();
			}
			String uuid = AppUtil.buildUniqueId();
			if (!TextUtils.isEmpty(uuid)) {
				deviceId.append("id");
				deviceId.append(uuid);
				return deviceId.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Appends happen only just before a return, so on an exception, such as a
			// SecurityException without phone-state permission, the builder still holds "0" and
			// the result is "0id" plus a generated id.
			deviceId.append("id").append(AppUtil.buildUniqueId());
		}

		// Reached only when buildUniqueId returns empty text, giving just "0".
		return deviceId.toString();
	}


	/**
	 * 点击计数方法
	 *
	 * @param context
	 * @param type
	 * @param id
	 */
	public static void updateViewCount(final Context context, final String type, final String id, final ResultCallback resultCallback) {
		// Posts instead of running inline, so the request is sent later on mainHandler's thread;
		// init() must have run first, and callback may be null.
		mainHandler.post(new ViewStatTask(type, id, context, resultCallback));
	}

	/**
	 * Start with currentIndex 0 and i = j = -1 to take the first two of numbers; later ones are
	 * folded in after that. Example: (0, -1, -1, 12, 18, 24) → 6. A zero divisor throws
	 * ArithmeticException.
	 */
	public static int gcdRecursive(int currentIndex, int i, int j, int... numbers)
			throws Exception {
		final int[] pair = checkIntegerPair(i, j, numbers);
		i = pair[0];
		j = pair[1];
		// Euclid's step on the current pair; when it divides evenly and more numbers remain, the
		// divisor j is carried on as the running result and paired with the next number.
		if ((i % j == 0) && currentIndex + 1 < numbers.length) {
			return gcdRecursive(currentIndex + 1, j, numbers[(currentIndex + 1)], numbers);
		}
		if (i % j == 0)
			return j;
		return gcdRecursive(currentIndex, j, i % j, numbers);
	}


	private static int[] checkIntegerPair(int m, int n, int... numbers) throws Exception {
		// Needs at least two numbers; the pair (-1, -1) is replaced by the first two. The regex
		// allows only digits after an optional '+', so any other negative value throws.
		if (numbers.length < 2) {
			throw new Exception("参数不够 ! ");
		} else if (m == -1 && n == -1) {
			m = numbers[0];
			n = numbers[1];
		}
		if (!String.valueOf(n).matches("^\\+?\\d+$")
				|| !String.valueOf(m).matches("^\\+?\\d+$")) {
			throw new Exception("相比较的两个数必须是: 非负整数 !");
		}
		return new int[]{m, n};
	}


	/**
	 * Ordinals are written as the type number in chat links, NULL 0 through ANSWER 5, so
	 * reordering or inserting constants changes what existing links mean.
	 */
	public enum LinkType {
		NULL,
		NEW_BAG,
		LOGO,
		LOCATION,
		COUNTER,
		ANSWER
	}

	public static String buildChatLinkWithIndex(@NonNull String url, String title, String img, int index) {

		// Always validates, so a url that is not a web URL returns null.
		return buildChatLinkFull(url, title, img, index, true);

	}

	public static String buildChatLinkWithType(@NonNull String url, String title, int cha) {

		// No image, so the type comes from cha.
		return buildChatLinkWithIndex(url, title, null, cha);
	}

	public static String buildChatLinkWithImage(@NonNull String url, String title, String img) {
		// Index -1 means no explicit type.
		return buildChatLinkWithIndex(url, title, img, -1);
	}

	public static String buildChatLinkFull(@NonNull String url, String title, String img, int index, boolean check) {
		StringBuffer sb = new StringBuffer("homedecorapp://chatLink/?");

		// With check, a url that ImageSaver does not call a web URL returns null, and an empty or
		// "null" title becomes "链接".
		if (check) {
			if (!ImageSaver.isWebUrl(url)) {
				return null;
			} else if (TextUtils.isEmpty(title) || title.equals("null")) {
				title = "链接";
			}
		}

		if (!TextUtils.isEmpty(img) && !img.equals("null")) {
			sb.append("url=")
					.append(url)
					.append("&title=")
					.append(title)
					.append("&img=")
					.append(img).append("&type=100");
			return sb.toString();
		} else {
			sb.append("url=").append(url).append("&title=").append(title).append("&img=");
			// A non-negative index adds "&type=" with that index; otherwise only a null or empty
			// img adds type 2 (LOGO), and an img of the text "null" gets no type, matching the old
			// form parsed with isNewData false.
			if (index >= 0) {
				sb.append("&");
				sb.append("type=");
				// index picks a constant by ordinal and the switch writes the same ordinal back,
				// so 0..5 appear as themselves; an index of 6 or more throws
				// ArrayIndexOutOfBoundsException.
				switch (AppUtil.LinkType.values()[index]) {
					case NEW_BAG:
						sb.append(AppUtil.LinkType.NEW_BAG.ordinal());
						break;
					case LOGO:
						sb.append(AppUtil.LinkType.LOGO.ordinal());
						break;
					case LOCATION:
						sb.append(AppUtil.LinkType.LOCATION.ordinal());
						break;
					case COUNTER:
						sb.append(AppUtil.LinkType.COUNTER.ordinal());
						break;
					case ANSWER:
						sb.append(AppUtil.LinkType.ANSWER.ordinal());
						break;
					default:
						sb.append(AppUtil.LinkType.NULL.ordinal());
						break;
				}
			} else {
				//如果没有图片的时候，默认显示为LOGO
				if (TextUtils.isEmpty(img)) {
					sb.append("&");
					sb.append("type=");
					sb.append(AppUtil.LinkType.LOGO.ordinal());
				}
			}
			return sb.toString();
		}
	}

	public static String searchJoinedIds(String users) {
		String result = "";
		try {
			// All whitespace is removed first, then jieba segments in SEARCH mode and the words
			// are joined with '&'; any exception returns null.
			users = removeWhitespace(users);
			JiebaSegmenter segmenter = new JiebaSegmenter();
			List<SegToken> terms = segmenter.process(users, JiebaSegmenter.SegMode.SEARCH);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < terms.size(); i++) {
				sb.append(terms.get(i).word);
				if (i < terms.size() - 1) {
					sb.append("&");
				}
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	private static String removeWhitespace(String s) {
		// \s* also matches empty text, which replaceAll passes over, so the effect is to delete
		// every whitespace run: "a b\tc" → "abc".
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(s);
		String after = m.replaceAll("");
		return after;
	}

	/**
	 * 浏览计数请求完成的回调
	 */
	public interface ResultCallback {
		/**
		 * Called from ViewStatCallback after the stats request ends, on success and failure alike,
		 * and only when the task holds a context.
		 */
		void onComplete();
	}
}
