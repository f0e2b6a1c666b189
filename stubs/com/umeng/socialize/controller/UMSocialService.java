// Stand-in for the older umeng share API (com.umeng.socialize.controller, not served by any
// registry): the share service that UMServiceFactory hands out; the app only passes it on.
package com.umeng.socialize.controller;

public interface UMSocialService {
	String getDescriptor();
}
