// Stand-in for the China Merchants Bank secure keyboard (cmb.pb.util, not served by any registry): a
// device. The bank's pay page asks for the keyboard through URLs of the form http://cmbls/...; this
// device has no secure keyboard, so such a call is taken (true) and does nothing. Every other URL is
// left to the caller (false).
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {
	public CMBKeyboardFunc(Activity activity) {
	}

	public boolean HandleUrlCall(WebView webView, String url) {
		return url != null && url.contains("://cmbls/");
	}
}
