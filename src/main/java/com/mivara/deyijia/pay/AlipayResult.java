package com.mivara.deyijia.pay;

import android.text.TextUtils;

/**
 * The result string of an Alipay payment, "resultStatus={9000};memo={...};result={...}", split
 * into its parts. resultStatus 9000 is paid, 8000 is still being confirmed, anything else failed.
 */
public class AlipayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public AlipayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			}
		}
	}

	/** The text between the braces after key={ . */
	private String valueOf(String part, String key) {
		String prefix = key + "={";
		int end = part.lastIndexOf("}");
		if (!part.startsWith(prefix) || end < prefix.length()) {
			return "";
		}
		return part.substring(prefix.length(), end);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
