/*
 * Writes a banner page's title into the given view, which must be a TextView: the FocusData title,
 * the string itself, or an Integer used as a string resource id; other types change nothing.
 */
package com.mivara.deyijia.widget;

import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.data.FocusData;
import com.youth.banner.loader.BannerTitleLoaderInterface;

public class BannerTitleLoader implements BannerTitleLoaderInterface {
	@Override
	public void displayTitle(Object data, View view) {
		if (data instanceof FocusData) {
			((TextView) view).setText(((FocusData) data).getTitle());
		} else if (data instanceof String) {
			((TextView) view).setText((String) data);
		} else if (data instanceof Integer) {
			((TextView) view).setText((Integer) data);
		}
	}
}
