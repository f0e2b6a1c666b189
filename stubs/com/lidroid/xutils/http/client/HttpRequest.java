// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): only the request
// method enum that the app names as HttpRequest.HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD;
	}
}
