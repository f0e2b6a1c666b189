/*
 * Builds one white vertical list of centred text rows, one row per type, inside a focusable popup.
 * showOrDismiss opens the list under the given view and checks the anchor box, or closes it if it
 * is already open. Every dismissal goes through a single listener that unchecks the box and then
 * calls the caller's dismiss listener. That includes a pick, an outside touch and a second toggle.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down under the search type box listing the search types. Picking one reports it and
 * closes the list; the box stays checked while the list is open.
 */
public class SearchTypePopup extends PopupWindow {

	/**
	 * Receives the chosen type's text exactly as it appeared in the list.
	 */
	public interface OnSearchTypeListener {
		void onSearchTypeSelected(String type);
	}

	private final CheckBox anchor;

	public SearchTypePopup(Context context, CheckBox anchor, List<String> types,
			final OnSearchTypeListener listener, final PopupWindow.OnDismissListener dismissListener) {
		super(context);
		this.anchor = anchor;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// 12dp converted to pixels for the current density; rows get twice that on the left and
		// right.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		for (final String type : types) {
			TextView item = new TextView(context);
			item.setText(type);
			item.setTextColor(Color.DKGRAY);
			item.setGravity(Gravity.CENTER);
			item.setPadding(padding * 2, padding, padding * 2, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means the box is unchecked and the caller's dismiss
					// listener has run before the pick is reported.
					dismiss();
					if (listener != null) {
						listener.onSearchTypeSelected(type);
					}
				}
			});
			content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Together with focusable, this lets a touch outside the list or the back key close it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Keeps the box's checked state in step with whether the list is showing.
				SearchTypePopup.this.anchor.setChecked(false);
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	/**
	 * anchorView only sets where the list drops down and may be a different view from the check
	 * box.
	 */
	public void showOrDismiss(View anchorView) {
		if (isShowing()) {
			dismiss();
		} else {
			anchor.setChecked(true);
			showAsDropDown(anchorView);
		}
	}
}
