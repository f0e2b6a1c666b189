// Stand-in for umeng common SDK (com.umeng.commonsdk, not served by any registry): its settings
// matter only to the umeng services, which are stand-ins too.
package com.umeng.commonsdk;

public class UMConfigure {
	private static boolean processEvent;

	public static void setProcessEvent(boolean enable) {
		processEvent = enable;
	}
}
