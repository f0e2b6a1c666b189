// Stand-in for afinal's AjaxCallBack (net.tsz.afinal, not served by any registry): the callback
// that HttpUtilsEx.send hands the body to, parsed into T. All methods run on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
