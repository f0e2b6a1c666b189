/*
 * Stand-in for banner 1.4.x (com.youth.banner.listener.OnBannerClickListener): a click on a page;
 * the position counts from 1.
 */
package com.youth.banner.listener;

public interface OnBannerClickListener {
	void OnBannerClick(int position);
}
