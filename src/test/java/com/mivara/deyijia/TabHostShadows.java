package com.mivara.deyijia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run, as on a phone (Robolectric's fake keeps the tab views out of the
 * TabWidget). Named for every test in robolectric.properties, since HomeActivity outlives a test.
 */
public final class TabHostShadows {

	private TabHostShadows() {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/** The framework's own TabSpec, so that the real TabHost gets its indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
