/*
 * Stand-in for the app fork's addition to banner (com.youth.banner.loader.BannerTitleLoaderInterface):
 * shows the title of one banner item (the same object given to the image loader) in the title view.
 */
package com.youth.banner.loader;

import android.view.View;

public interface BannerTitleLoaderInterface {
	void displayTitle(Object data, View view);
}
