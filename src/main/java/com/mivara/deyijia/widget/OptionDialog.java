/*
 * A dialog of stacked text rows built on one inflated layout, used in two ways. With the
 * one-argument constructor, setOptions shows one, two or three rows wired to onClick, which passes
 * the tapped row's text to OnOptionClickListener. The flag constructor builds a fixed menu
 * instead: "1" shows a 转发 row and a cancel row, and any other flag shows 高德地图 and 百度地图 above
 * cancel. Those rows call OnButtonClickListener, and cancel dismisses. The content view is
 * inflated in each constructor but attached only in onCreate, so rows can be set up before show.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

public class OptionDialog extends Dialog implements View.OnClickListener {

	/**
	 * Values accepted by setOptions; any other type leaves every row's visibility as it was.
	 */
	public static final int TYPE_ONE = 0;
	public static final int TYPE_TWO = 1;
	public static final int TYPE_THREE = 2;

	private final View contentView;
	private TextView textOnlyOne;
	private TextView text1View;
	private TextView text2View;
	private TextView text3View;
	private View divider1;
	private View divider2;

	private OnOptionClickListener clickListener;
	private int type;
	private String[] texts;
	private OnButtonClickListener buttonListener;

	public interface OnOptionClickListener {
		void onOptionClick(OptionDialog dialog, View view, String text);
	}

	public interface OnButtonClickListener {
		void onFirstClick();

		void onSecondClick();
	}

	public OptionDialog(Context context) {
		super(context, R.style.Dialog);
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);
		textOnlyOne = (TextView) contentView.findViewById(R.id.text_only_one);
		text1View = (TextView) contentView.findViewById(R.id.text1);
		text2View = (TextView) contentView.findViewById(R.id.text2);
		text3View = (TextView) contentView.findViewById(R.id.text3);
		divider1 = contentView.findViewById(R.id.div_1);
		divider2 = contentView.findViewById(R.id.div_2);

		ViewUtils.setSecondaryTypeface(new TextView[]{textOnlyOne, text1View, text2View, text3View});
	}


	/**
	 * Leaves text2View null, so setOptions cannot be used on a dialog built this way.
	 */
	public OptionDialog(Context context, String flag) {
		super(context, R.style.Dialog);
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);
		text1View = (TextView) contentView.findViewById(R.id.text1);
		// 此构造中 text2 由 textOnlyOne 持有
		textOnlyOne = (TextView) contentView.findViewById(R.id.text2);
		text3View = (TextView) contentView.findViewById(R.id.text3);
		divider1 = contentView.findViewById(R.id.div_1);
		divider2 = contentView.findViewById(R.id.div_2);
		textOnlyOne.setBackgroundResource(R.drawable.radius_left_right_top);
		textOnlyOne.setGravity(Gravity.CENTER);
		text1View.setGravity(Gravity.CENTER);
		text3View.setGravity(Gravity.CENTER);
		textOnlyOne.setVisibility(View.VISIBLE);
		text1View.setVisibility(View.VISIBLE);
		text3View.setVisibility(View.VISIBLE);
		divider1.setVisibility(View.VISIBLE);
		divider2.setVisibility(View.VISIBLE);
		// Only the exact string "1" selects the forward-only menu; null or any other flag gives
		// the two map rows.
		if("1".equals(flag)) {
			text1View.setText("转发");
			textOnlyOne.setVisibility(View.GONE);
		} else {
			text1View.setText("高德地图");
			textOnlyOne.setText("百度地图");
		}
		text3View.setText("取消");

		// The middle row (text2, held by textOnlyOne) reports onFirstClick and the top row reports
		// onSecondClick. With a map flag that means 百度地图 → first and 高德地图 → second; with "1", 转发 →
		// second. The null checks let setButtonListener be called after construction.
		textOnlyOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (buttonListener != null)
						buttonListener.onFirstClick();
			}
		});

		text1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener != null)
					buttonListener.onSecondClick();
			}
		});
		text3View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ViewUtils.setSecondaryTypeface(new TextView[]{textOnlyOne, text1View, text3View});
	}
	/**
	 * 设置浮层类型
	 * 
	 * @param type
	 * @param texts
	 */
	public void setOptions(int type, String... texts) {
		this.type = type;
		this.texts = texts;
		if (type == TYPE_ONE) {
			textOnlyOne.setVisibility(View.VISIBLE);
			text1View.setVisibility(View.GONE);
			text2View.setVisibility(View.GONE);
			text3View.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			textOnlyOne.setText(texts[0]);
			textOnlyOne.setOnClickListener(this);
		} else if (type == TYPE_TWO) {
			textOnlyOne.setVisibility(View.GONE);
			text1View.setVisibility(View.VISIBLE);
			text2View.setVisibility(View.GONE);
			text3View.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.GONE);
			text1View.setText(texts[0]);
			text3View.setText(texts[1]);
			text1View.setOnClickListener(this);
			text3View.setOnClickListener(this);
		} else if (type == TYPE_THREE) {
			textOnlyOne.setVisibility(View.GONE);
			text1View.setVisibility(View.VISIBLE);
			text2View.setVisibility(View.VISIBLE);
			text3View.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			text1View.setText(texts[0]);
			text2View.setText(texts[1]);
			text3View.setText(texts[2]);
			text1View.setOnClickListener(this);
			text2View.setOnClickListener(this);
			text3View.setOnClickListener(this);
		}
	}

	public void setButtonListener(OnButtonClickListener listener) {
		this.buttonListener = listener;
	}

	public void setClickListener(OnOptionClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * The tapped view is cast to TextView and its label is passed on, so callers tell rows apart
	 * by text. The dialog stays open; the listener receives the dialog so it can dismiss it.
	 */
	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onOptionClick(this, v, ((TextView)v).getText().toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}

}
