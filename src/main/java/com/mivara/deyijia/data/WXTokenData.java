/*
 * Holds a WeChat OAuth token reply plus two local timestamps, accessTime and refreshTime. The
 * reply covers the access and refresh tokens, the lifetime, openid, scope and unionid.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * 微信Token数据
 */
public class WXTokenData implements Serializable{

	private static final long serialVersionUID = 7564093439987767200L;

	//微信返回的数据
	private String access_token;//授权口令
	private long expires_in;//有效期
	private String refresh_token;//刷新口令
	private String openid;//用户标识
	private String scope;
	private String unionid;
	/**
	 * Not among the reply fields above; accessTime is the only field here with a setter.
	 */
	private long accessTime;
	private long refreshTime;


	public long getAccessTime() {
		return accessTime;
	}

	public String getAccess_token() {
		return access_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public String getOpenid() {
		return openid;
	}

	public long getRefreshTime() {
		return refreshTime;
	}

	public String getRefresh_token() {
		return refresh_token;
	}


	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

}
