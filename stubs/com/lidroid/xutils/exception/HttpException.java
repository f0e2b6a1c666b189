// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the failure handed to
// RequestCallBack.onFailure. exceptionCode is the HTTP status (0 when no answer came); result is
// the body of an answer with status 300 or higher.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;
	private String result;

	public HttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpException(int exceptionCode, String detailMessage, String result) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
		this.result = result;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	/** Body of the failed answer, or null when no answer came. */
	public String getResult() {
		return result;
	}
}
