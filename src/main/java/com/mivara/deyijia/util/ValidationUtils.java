package com.mivara.deyijia.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.mivara.deyijia.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Checks of what the user typed, and small text helpers.
 */
public class ValidationUtils {
	/** A mainland mobile number: 11 digits starting with 1. */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

	/**
	 * Null if phone is a valid mobile number, else the message to show.
	 */
	public static String checkPhone(Context context, String phone) {
		if (TextUtils.isEmpty(phone) || phone.trim().length() == 0) {
			return "请输入手机号码";
		}
		if (!MOBILE_PATTERN.matcher(phone.trim()).matches()) {
			return context.getString(R.string.pls_input_right);
		}
		return null;
	}

	/** True for null, "" and the text "null". */
	public static boolean isEmpty(String value) {
		return TextUtils.isEmpty(value) || "null".equals(value.trim());
	}

	/** True if value holds something (see isEmpty). */
	public static boolean isValid(String value) {
		return !isEmpty(value);
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/** value encoded for a URL query (UTF-8). */
	public static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** text cut to maxLength characters with "..." when longer. */
	public static String truncate(String text, int maxLength) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		return text.substring(0, maxLength) + "...";
	}
}
