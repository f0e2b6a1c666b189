// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the answer of
// HttpUtils.sendSync, already read into memory.
package com.lidroid.xutils.http;

import java.io.IOException;

public class ResponseStream {
	private final int statusCode;
	private final String body;

	ResponseStream(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String readString() throws IOException {
		return body;
	}
}
