/*
 * Shows a list of DefData entries in a white PopupWindow just below a CheckBox. Each row displays
 * the entry's title. A tap sends the entry at that row to the select listener, if one is set, and
 * then dismisses the popup. The width follows the anchor twice, once when the popup is built and
 * again in show, because an anchor that has not been laid out yet reports a width of 0. show
 * checks the anchor, and nothing in this class unchecks it.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.deyijia.data.DefData;

import java.util.List;

/**
 * A drop-down list of options (DefData titles) under the field it belongs to. A tap on an option
 * tells the select listener and closes the list.
 */
public class DefDataPickerDialog extends PopupWindow {

	/**
	 * Told which option was picked.
	 */
	public interface OnSelectListener {
		void onSelect(DefData data);
	}

	/**
	 * The adapter gets this same list, and the click handler indexes it by row position, so row i
	 * always refers to items.get(i).
	 */
	private final List<DefData> items;
	private OnSelectListener selectListener;

	public DefDataPickerDialog(Context context, CheckBox anchor, List<DefData> items) {
		super(context);
		this.items = items;
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		// simple_list_item_1 has a TextView as its root, which makes the cast in getView hold; the
		// row text is set to getTitle() instead of the adapter's default toString().
		listView.setAdapter(new ArrayAdapter<DefData>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).getTitle());
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectListener != null) {
					// The ListView row position is used directly as the index into items.
					selectListener.onSelect(DefDataPickerDialog.this.items.get(position));
				}
				// Dismisses even when no listener is set, so any tap on a row closes the list.
				dismiss();
			}
		});
		setContentView(listView);
		// Before layout the anchor's width is 0 (or the anchor is null), and the popup then falls
		// back to MATCH_PARENT; for example, an anchor 320px wide gives a popup 320px wide.
		setWidth(anchor != null && anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// The popup is focusable so it takes key events such as back, and with outside touch on, a
		// tap outside the list closes it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	/**
	 * Alias of setOnSelectListener; both replace the single stored listener.
	 */
	public void setOnItemSelectListener(OnSelectListener listener) {
		setOnSelectListener(listener);
	}

	/** Opens the list under anchor and marks anchor as open (checked). */
	public void show(CheckBox anchor) {
		// The width is read again here because by now the anchor has usually been laid out; a
		// width of 0 keeps the earlier value.
		if (anchor.getWidth() > 0) {
			setWidth(anchor.getWidth());
		}
		anchor.setChecked(true);
		showAsDropDown(anchor);
	}
}
