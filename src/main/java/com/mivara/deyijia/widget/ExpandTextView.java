package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows its first lines with a "展开" toggle below; the toggle opens the whole text
 * and then reads "收起" to fold it again. The toggle shows only when the text is longer than the
 * folded lines.
 */
public class ExpandTextView extends LinearLayout implements View.OnClickListener {
	private static final int FOLDED_LINES = 3;

	private final TextView contentView;
	private final TextView toggleView;
	private boolean expanded;

	public ExpandTextView(Context context) {
		this(context, null);
	}

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		contentView = new TextView(context);
		contentView.setTextColor(Color.DKGRAY);
		contentView.setMaxLines(FOLDED_LINES);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggleView = new TextView(context);
		toggleView.setTextColor(Color.rgb(0xff, 0x69, 0x41));
		toggleView.setGravity(Gravity.END);
		toggleView.setText("展开");
		toggleView.setVisibility(GONE);
		toggleView.setOnClickListener(this);
		addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setContent(String content) {
		expanded = false;
		contentView.setMaxLines(FOLDED_LINES);
		contentView.setText(content);
		toggleView.setText("展开");
		toggleView.setVisibility(GONE);
		contentView.post(new Runnable() {
			@Override
			public void run() {
				// The line count is known only after layout.
				toggleView.setVisibility(contentView.getLineCount() > FOLDED_LINES
						|| (contentView.getLayout() != null && contentView.getLayout().getEllipsisCount(contentView.getLineCount() - 1) > 0)
						? VISIBLE : GONE);
			}
		});
	}

	public void setTypefaces(Typeface typeface) {
		contentView.setTypeface(typeface);
		toggleView.setTypeface(typeface);
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		contentView.setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
		toggleView.setText(expanded ? "收起" : "展开");
	}
}
