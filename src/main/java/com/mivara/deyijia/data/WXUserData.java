/*
 * Holds the profile returned by WeChat's sns/userinfo call: openid and unionid, nickname, sex, the
 * region fields and the head image. The fields are public and named after the JSON keys, so a
 * mapper can fill them.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * The WeChat user info (sns/userinfo).
 */
public class WXUserData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String openid;
	public String unionid;
	public String nickname;
	public String sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public String getProvince() {
		return province;
	}

	public String getSex() {
		return sex;
	}

	public String getUnionid() {
		return unionid;
	}
}
