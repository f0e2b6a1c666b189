package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mivara.deyijia.util.ImageLoader2;

import java.util.ArrayList;

/**
 * A row of round avatars that overlap like a pile of coins. addAvatar only records the url;
 * refresh rebuilds the row from the recorded urls, so a recycled row never stacks old avatars.
 */
public class PileLayout extends LinearLayout {
	/** Side of one avatar and the part of it that the next one covers, in dp. */
	private static final int AVATAR_DP = 22;
	private static final int OVERLAP_DP = 8;

	private final ArrayList<String> avatarUrls = new ArrayList<String>();

	public PileLayout(Context context) {
		this(context, null);
	}

	public PileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void clear() {
		avatarUrls.clear();
		removeAllViews();
	}

	public void addAvatar(String url) {
		avatarUrls.add(url);
	}

	public void refresh() {
		removeAllViews();
		int size = dp(AVATAR_DP);
		for (int i = 0; i < avatarUrls.size(); i++) {
			RoundedImageView avatar = new RoundedImageView(getContext());
			avatar.setOval(true);
			avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams params = new LayoutParams(size, size);
			if (i > 0) {
				params.leftMargin = -dp(OVERLAP_DP);
			}
			addView(avatar, params);
			ImageLoader2.displayImage(avatar, avatarUrls.get(i));
		}
		requestLayout();
		invalidate();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
