// Stand-in for umeng push (com.umeng.message, not served by any registry): see PushAgent.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String errCode, String errDesc);
}
