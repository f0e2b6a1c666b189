package com.mivara.deyijia.util;

import java.nio.charset.Charset;

/**
 * Packs the user parameters (uid, union_id, roleid, time, token as JSON) that the site's web
 * pages read from the "p" query parameter.
 */
public class CryptoUtils {

	/** text as Base64 of its UTF-8 bytes. */
	public static String encrypt(String text) {
		if (text == null) {
			return "";
		}
		return Base64Util.encode(text.getBytes(Charset.forName("UTF-8")));
	}
}
