/*
 * Builds a form dialog for joining a group. The constructor's boolean flags decide which of six
 * fields appear: name, phone, address, area, time and a pick-up point chosen from tags. onCreate
 * hides the disabled rows and fills the tag list. The confirm handler checks the required fields
 * in order and collects the values into a Bundle for JoinListener.onJoin. It cannot be cancelled
 * with the back key, so the two buttons are the exits, and touches that no child consumes hide the
 * soft keyboard.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;

public class JoinGroupDialog extends Dialog  {
	public static final int CHOICE_0 = 0;
	public static final int CHOICE_1 = 1;
	public static final int CHOICE_2 = 2;
	public static final int CHOICE_3 = 3;
	public static final int CHOICE_4 = 4;
	public static final int CHOICE_5 = 5;
	private TextView titleView, nameView, phoneView, addressView, areaView,
			timeView, takeBusView, takeBusTagView, cancelButton, confirmButton;
	private EditText nameEdit, phoneEdit, addressEdit, areaEdit, timeEdit;
	private View nameLayout, phoneLayout, addressLayout, areaLayout,
					timeLayout, dirLayout;
	private JoinListener listener;
	private TagListView tagsView, dirTagsView;
	private String title;
	/**
	 * Set only by the flag-taking constructor; with any other constructor all stay false, so every
	 * row is hidden and confirm passes null to onJoin.
	 */
	private boolean nameEnabled, phoneEnabled, addressEnabled, areaEnabled,
					timeEnabled, dirEnabled, anyEnabled;
	private String[] tagNames = null;
	/**
	 * Kept across taps. A rejected attempt leaves any keys already stored, and the next attempt
	 * overwrites them.
	 */
	private Bundle result = new Bundle();
	
	public JoinGroupDialog(Context ctx) {
		super(ctx);
	}
	
	public interface JoinListener {
		public void onJoin(Bundle bundle);

		public void onCancel();
	}

	/**
	 * When checked is non-null it must hold at least six values, read in order as name, phone,
	 * address, area, time and pick-up point; fewer throws ArrayIndexOutOfBoundsException.
	 * anyEnabled is true when at least one of them is set.
	 */
	public JoinGroupDialog(Context ctx, boolean cancelable, JoinListener listener, String title,
			String tags, boolean... checked) {
		super(ctx, R.style.Dialog);
		this.listener = listener;
		this.title = title;
		if (checked != null) {
			nameEnabled = checked[0];
			phoneEnabled = checked[1];
			addressEnabled = checked[2];
			areaEnabled = checked[3];
			timeEnabled = checked[4];
			dirEnabled = checked[5];
			anyEnabled = nameEnabled || phoneEnabled || addressEnabled || areaEnabled || timeEnabled || dirEnabled;
		}
		if (!TextUtils.isEmpty(tags)) {
			// Comma-separated tags become the pick-up choices, so "East,West" gives two tags; null
			// or "" leaves tagNames null and the list empty.
			this.tagNames = tags.split(",");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_join_group);
		View content = findViewById(R.id.dialog_content);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content
				.getLayoutParams();
		// The card fills the screen width less 40dp, 20dp per side at the usual split; on a 1080px
		// screen at density 3 that is 1080 - 120 = 960px.
		params.width = App.screenWidth - AppUtil.dipToPx(getContext(), 40.0F);
		content.setLayoutParams(params);
		
		dirTagsView = (TagListView) findViewById(R.id.join_tags_view);
		// Single selection makes getTags() return one pick-up point at most.
		dirTagsView.setCanOnlySelectOne(true);
		
		titleView = (TextView) findViewById(R.id.join_title);
		nameView = (TextView) findViewById(R.id.join_name);
		addressView = (TextView) findViewById(R.id.join_address);
		areaView = (TextView) findViewById(R.id.join_area);
		timeView = (TextView) findViewById(R.id.join_time);
		takeBusView = (TextView) findViewById(R.id.take_bus);
		takeBusTagView = (TextView) findViewById(R.id.take_bus_tag);
		cancelButton = (TextView) findViewById(R.id.join_cancel);
		confirmButton = (TextView) findViewById(R.id.join_conform);
		
		nameEdit = (EditText) findViewById(R.id.join_name_ed);
		phoneEdit = (EditText) findViewById(R.id.join_phone_ed);
		addressEdit = (EditText) findViewById(R.id.join_address_ed);
		areaEdit = (EditText) findViewById(R.id.join_area_ed);
		timeEdit = (EditText) findViewById(R.id.join_time_ed);
		
		nameLayout = findViewById(R.id.name_ll);
		phoneLayout = findViewById(R.id.phone_ll);
		areaLayout = findViewById(R.id.area_ll);
		addressLayout = findViewById(R.id.address_ll);
		timeLayout = findViewById(R.id.time_ll);
		dirLayout = findViewById(R.id.dir_ll);
	    tagsView = (TagListView) findViewById(R.id.join_tags_view);
		
	    titleView.setText(title);
	    if (!nameEnabled) {
	    	nameLayout.setVisibility(View.GONE);
	    }
	    if (!phoneEnabled) {
	    	phoneLayout.setVisibility(View.GONE);
	    }
	    if (!addressEnabled) {
	    	addressLayout.setVisibility(View.GONE);
	    }
	    if (!areaEnabled) {
	    	areaLayout.setVisibility(View.GONE);
	    }
	    if (!timeEnabled) {
	    	timeLayout.setVisibility(View.GONE);
	    }
	    // Tags are added unselected, so the user must pick one before confirm passes the pick-up
	    // check.
	    if (dirEnabled) {
	    	for (int i = 0; tagNames != null && i < tagNames.length; i++) {
				dirTagsView.addTagSelectable(tagNames[i], false);
			}
	    } else {
	    	// tagsView and dirTagsView come from the same id, so this hides the same tag list that
	    	// dirLayout holds.
	    	dirLayout.setVisibility(View.GONE);
	    	tagsView.setVisibility(View.GONE);
	    }
	    
	    cancelButton = (TextView) findViewById(R.id.join_cancel);
		confirmButton = (TextView) findViewById(R.id.join_conform);
	    
		ViewUtils.setSecondaryTypeface(new TextView[]{titleView, nameView, phoneView, addressView, areaView,
				timeView, takeBusView, cancelButton, confirmButton,
				nameEdit, phoneEdit, addressEdit, areaEdit, timeEdit, takeBusTagView});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes before calling back, so the listener runs with the dialog already going
				// away.
				dismiss();
				listener.onCancel();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run name, then phone, then pick-up point; the first failure shows a toast
				// and returns with the dialog left open. For example, an empty name stops the
				// check before the phone is read.
				if (anyEnabled) {
					if (nameEnabled) {
						String name = nameEdit.getText().toString();
						if (TextUtils.isEmpty(name)) {
							new MessageToast(getContext(), "请填写姓名", Toast.LENGTH_SHORT);
							return;
						} else {
							result.putString("name", name);
						}
					}
					if (phoneEnabled) {
						String phone = phoneEdit.getText().toString();
						// checkPhone returns a message to show for a bad number and null for a
						// good one.
						String error = ValidationUtils.checkPhone(getContext(), phone);
						if (error != null) {
							new MessageToast(getContext(), error, Toast.LENGTH_SHORT);
							return;
						} else {
							result.putString("phone", phone);
						}
					}
					if (dirEnabled) {
						String choice = dirTagsView.getTags();
						if (TextUtils.isEmpty(choice)) {
							new MessageToast(getContext(), "请选择接车点", Toast.LENGTH_SHORT);
							return;
						} else {
							result.putString("dir", choice);
						}
					}
					// Address, area and time are not required; their text is stored even when
					// empty.
					if (addressEnabled) {
						String address = addressEdit.getText().toString();
						result.putString("address", address);
					}
					if (areaEnabled) {
						String area = areaEdit.getText().toString();
						result.putString("area", area);
					}
					if (timeEnabled) {
						String time = timeEdit.getText().toString();
						result.putString("time", time);
					}
				} else {
					// With no field enabled there is nothing to collect, so the listener receives
					// null rather than an empty Bundle.
					result = null;
				}
				listener.onJoin(result);
				dismiss();
			}
		});

		// The back key cannot close the dialog, so onCancel fires only through the cancel button.
		setCancelable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent gets only touches no view consumed, so tapping blank space hides the
		// soft keyboard; without focus there is no window token to use.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.onTouchEvent(event);
	}

	public void setListener(JoinListener listener) {
		this.listener = listener;
	}

	public JoinGroupDialog(Context ctx, int theme, JoinListener listener) {
		super(ctx, theme);
		this.listener = listener;
	}

	public JoinGroupDialog(Context ctx, boolean cancelable, OnCancelListener cancelListener) {
		super(ctx, cancelable, cancelListener);
	}

}
