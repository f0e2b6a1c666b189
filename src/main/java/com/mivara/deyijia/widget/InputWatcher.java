package com.mivara.deyijia.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.mivara.deyijia.data.InquiresData;

/**
 * Copies what is typed into one field of the inquiry being filled in. kind picks the field:
 * 0 real name, 1 mobile, 2 community, 3 house area, 4 requirement. Until an inquiry is set,
 * typing is not recorded.
 */
public class InputWatcher implements TextWatcher {
	public static final int KIND_NAME = 0;
	public static final int KIND_MOBILE = 1;
	public static final int KIND_COMMUNITY = 2;
	public static final int KIND_AREA = 3;
	public static final int KIND_REQUIREMENT = 4;

	private final int kind;
	private InquiresData data;

	public InputWatcher(int kind) {
		this.kind = kind;
	}

	public InputWatcher(int kind, InquiresData data) {
		this.kind = kind;
		this.data = data;
	}

	public void setInquiresData(InquiresData data) {
		this.data = data;
	}

	public void setData(InquiresData data) {
		setInquiresData(data);
	}

	public void bind(InquiresData data) {
		setInquiresData(data);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (data == null) {
			return;
		}
		String text = s.toString().trim();
		switch (kind) {
			case KIND_NAME:
				data.setReal_name(text);
				break;
			case KIND_MOBILE:
				data.setMobile(text);
				break;
			case KIND_COMMUNITY:
				data.setCommunity(text);
				break;
			case KIND_AREA:
				data.setHouse_area(text);
				break;
			case KIND_REQUIREMENT:
				data.setRequirement(text);
				break;
			default:
				break;
		}
	}
}
