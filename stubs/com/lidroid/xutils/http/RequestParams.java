// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the body parameters of
// a request. Text parameters go out form-encoded; once a stream is added the body is multipart.
package com.lidroid.xutils.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** One body parameter: a text value, or a stream with its length and file name. */
	static final class Part {
		final String name;
		final String value;
		final InputStream stream;
		final long length;
		final String fileName;

		Part(String name, String value, InputStream stream, long length, String fileName) {
			this.name = name;
			this.value = value;
			this.stream = stream;
			this.length = length;
			this.fileName = fileName;
		}
	}

	final List<Part> parts = new ArrayList<Part>();

	public void addBodyParameter(String name, String value) {
		parts.add(new Part(name, value, null, 0, null));
	}

	public void addBodyParameter(String key, InputStream stream, long length, String fileName) {
		parts.add(new Part(key, null, stream, length, fileName));
	}

	boolean isMultipart() {
		for (Part part : parts) {
			if (part.stream != null) {
				return true;
			}
		}
		return false;
	}
}
