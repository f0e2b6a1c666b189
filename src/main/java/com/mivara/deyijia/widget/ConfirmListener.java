/*
 * Two-method callback for reporting either a positive or a negative choice.
 */
package com.mivara.deyijia.widget;

public interface ConfirmListener {
	void onPositive();

	void onNegative();
}
