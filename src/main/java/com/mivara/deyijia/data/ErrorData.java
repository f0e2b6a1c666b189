package com.mivara.deyijia.data;

/**
 * Error body that the server sends with a failed request: {"error":{"message":"..."}}.
 * Callers parse HttpException.getResult() into it and show error.getMessage().
 */
public class ErrorData {
	public ErrorInfo error;

	public static class ErrorInfo {
		private String message;

		public String getMessage() {
			return message;
		}
	}
}
