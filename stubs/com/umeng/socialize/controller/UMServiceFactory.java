// Stand-in for the older umeng share API (com.umeng.socialize.controller, not served by any
// registry): one share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<>();

	public static synchronized UMSocialService getUMSocialService(final String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService() {
				@Override
				public String getDescriptor() {
					return descriptor;
				}
			};
			services.put(descriptor, service);
		}
		return service;
	}
}
