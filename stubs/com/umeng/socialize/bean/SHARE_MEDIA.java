// Stand-in for umeng share (com.umeng.socialize, not served by any registry): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
