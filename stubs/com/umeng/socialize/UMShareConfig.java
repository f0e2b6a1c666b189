// Stand-in for umeng share (com.umeng.socialize, not served by any registry): share/sign-in settings.
package com.umeng.socialize;

public class UMShareConfig {
	private boolean needAuthOnGetUserInfo;

	public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
		this.needAuthOnGetUserInfo = need;
		return this;
	}
}
