// Stand-in for umeng push (com.umeng.message, not served by any registry): see PushAgent.
package com.umeng.message;

public interface IUmengCallback {
	void onSuccess();

	void onFailure(String errCode, String errDesc);
}
