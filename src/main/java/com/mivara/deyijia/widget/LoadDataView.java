/*
 * Builds a vertical, horizontally centred column of placeholder content inside this layout: a top
 * image and a first title, plus a second title and an action button depending on the mode. The
 * constructor converts the built-in dip and sp defaults to pixels and then reads the XML
 * attributes over them. initViews then creates the children from those fields. setMode later adds
 * or removes the second title and the button at the end of the column, so the order image, title,
 * subtitle, button holds in every mode. Button clicks go to whatever OnButtonClickListener is
 * registered at the time of the click.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;

public class LoadDataView extends FilterLinearLayout{
	
	/**
	 * Mode A shows only the image and the first title, B adds the second title, and C adds both
	 * the second title and the button.
	 */
	public static final int A = 0;
	public static final int B = 1;
	public static final int C = 2;
	
	/**
	 * The click handler reads this field on each click, so it can be set or replaced after the
	 * button is built; while it is null, clicks do nothing.
	 */
	public OnButtonClickListener clickListener;
	private int buttonMarginTop;
	private int titleColor = getResources().getColor(R.color.gray14);
	private int subtitleColor = getResources().getColor(R.color.gray16);
	private int titleTextSize = 15;
	private int subtitleTextSize = 13;
	/**
	 * -1 marks a value as unset: after dip conversion it stays negative, for example -3 px at
	 * density 3, and the add methods apply padding or line spacing only when the value is above
	 * zero.
	 */
	private int titlePaddingTop = -1;
	private int subtitlePaddingTop = -1;
	private int titleLineSpacing  = -1;
	private int subtitleLineSpacing  = -1;
	private int mode = A;
	
	private int buttonTextColor = -1;
	private int buttonTextSize = 12;
	/**
	 * A negative width or height makes addButton use WRAP_CONTENT.
	 */
	private int buttonWidth  = -1;
	private int buttonHeight  = -1;
	private int imagePaddingTop = -1;
	
	private String buttonText;
	private int buttonBackgroundResId;
	private int imageResId = R.drawable.ic_no_data_12;

	private String title1Text;
	private String title2Text;
	
	private ImageView topImageView;
	private TextView title1View;
	private TextView title2View;
	private Button actionButton;
	private LinearLayout rootLayout;
	
	public LoadDataView(Context context) {
		this(context, null);
	}

	public LoadDataView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor no attributes are read and no children are created, so the preview
		// shows no content from this view.
		if (isInEditMode()) {
			return;
			}
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoadDataView, defStyle, 0);
		
		// Converting the defaults before the attribute reads puts each fallback in pixels already;
		// for example, 15 sp at a scaled density of 2 becomes a 30 px default for the first title.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		imagePaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
		titleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleTextSize, metrics);
		subtitleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize, metrics);
		titlePaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titlePaddingTop, metrics);
		subtitlePaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, subtitlePaddingTop, metrics);
		buttonMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonMarginTop, metrics);
		buttonTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize, metrics);
		buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
		buttonHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
		
		// Each read falls back to the given default when the attribute is absent.
		imagePaddingTop = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvImagePaddingTop, -1);
		imageResId = a.getResourceId(R.styleable.LoadDataView_ldvImage, imageResId);
		titleColor = a.getColor(R.styleable.LoadDataView_ldvTitleColor, titleColor);
		subtitleColor = a.getColor(R.styleable.LoadDataView_ldvSubtitleColor, subtitleColor);
		titleTextSize = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvTitleTextSize, titleTextSize);
		subtitleTextSize = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvSubtitleTextSize, subtitleTextSize);
		titleLineSpacing = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvTitleLineSpacing, -1);
		subtitleLineSpacing = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvSubtitleLineSpacing, -1);
		title1Text = a.getString(R.styleable.LoadDataView_ldvTitle1Text);
		title2Text = a.getString(R.styleable.LoadDataView_ldvTitle2Text);
		titlePaddingTop = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvTitlePaddingTop, titlePaddingTop);
		subtitlePaddingTop = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvSubtitlePaddingTop, subtitlePaddingTop);
		buttonMarginTop = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvButtonMarginTop, buttonMarginTop);
		// An absent attribute gives 0, which is mode A; the value is not range-checked here.
		mode = a.getInt(R.styleable.LoadDataView_ldvMode, 0);
		
		buttonText = a.getString(R.styleable.LoadDataView_ldvButtonText);
		buttonTextColor = a.getColor(R.styleable.LoadDataView_ldvButtonTextColor, buttonTextColor);
		buttonTextSize = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvButtonTextSize, buttonTextSize);
		buttonBackgroundResId = a.getResourceId(R.styleable.LoadDataView_ldvButtonBackground, buttonBackgroundResId);
		buttonWidth = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvButtonWidth, buttonWidth);
		buttonHeight = a.getDimensionPixelSize(R.styleable.LoadDataView_ldvButtonHeight, buttonHeight);
		// The TypedArray is recycled only after the last read, because reading it afterwards is
		// not allowed.
		a.recycle();

		initViews();
	}
	
	/**
	 * The order of the add calls sets the vertical order of the children; the image and the first
	 * title are created in every mode.
	 */
	private void initViews() {
		rootLayout = new LinearLayout(getContext());
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		topImageView = new ImageView(getContext());
		title1View = new TextView(getContext());

		addImageView();
		addTitle1View();

		// A mode value outside A..C matches no case, so only the image and the first title are
		// shown.
		switch (mode) {
		case A:
			break;
		case B:
			title2View = new TextView(getContext());
			addTitle2View();
			break;
		case C:
			title2View = new TextView(getContext());
			addTitle2View();

			actionButton = new Button(getContext());
			addButton(actionButton);
			break;
		}
		// rootLayout fills this view, and every child goes into rootLayout rather than directly
		// into this layout.
		addView(rootLayout);
	}

	public void setMode(int mode) {
		// Asking for the current mode or a value outside A..C does nothing, so the existing views
		// and any text set on them are kept.
		if (mode == this.mode || mode < A || mode > C) {
			return;
		}
		// Views are only removed from the end of rootLayout or appended to it. A second title that
		// is recreated takes its text and style from the fields again, so text set earlier with
		// setTitle2Text is lost.
		if (mode == A) {
			if (title2View != null) {
				rootLayout.removeView(title2View);
				title2View = null;
			}
			if (actionButton != null) {
				rootLayout.removeView(actionButton);
				actionButton = null;
			}
		} else if (mode == B) {
			if (title2View == null) {
				title2View = new TextView(getContext());
				addTitle2View();
			}
			if (actionButton != null) {
				rootLayout.removeView(actionButton);
				actionButton = null;
			}
		} else if (mode == C) {
			if (title2View == null) {
				title2View = new TextView(getContext());
				addTitle2View();
			}
			if (actionButton == null) {
				actionButton = new Button(getContext());
				addButton(actionButton);
			}
		}
		this.mode = mode;
	}
	
	/**
	 * Returns null unless the mode is C.
	 */
	public Button getButton() {
		return actionButton;
	}
	
	public TextView getTextView1() {
		return title1View;
	}
	
	/**
	 * Returns null in mode A.
	 */
	public TextView getTextView2() {
		return title2View;
	}
	
	public void setBtnOnClickLinstener(LoadDataView.OnButtonClickListener listener) {
		clickListener = listener;
	}
		
	private void addButton(Button btn) {
		// A negative size means unset and becomes WRAP_CONTENT, while zero is kept as an exact
		// size.
		int width = buttonWidth < 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : buttonWidth;
		int height = buttonHeight >= 0 ? buttonHeight: LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				width, height);
		btn.setText(buttonText);
		btn.setTextColor(buttonTextColor);
		// buttonTextSize is already in pixels, so passing COMPLEX_UNIT_PX stops it from being
		// scaled a second time.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		btn.setBackgroundResource(buttonBackgroundResId);
		btn.setTypeface(App.fallbackTypeface);
		// With a margin of zero or less, no top margin is set.
		if (buttonMarginTop > 0) {
			btnParams.setMargins(0, buttonMarginTop, 0, 0);
		}
		btn.setLayoutParams(btnParams);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onButtonClick();
				}
			}
		});
		rootLayout.addView(btn);
	}

	private void addImageView() {
		topImageView.setImageResource(imageResId);
		if (imagePaddingTop > 0) {
			topImageView.setPadding(0, imagePaddingTop, 0, 0);
		}
		rootLayout.addView(topImageView);
	}
	
	/**
	 * Requires mode C, the only mode in which actionButton exists.
	 */
	public void setButton(@StringRes int text) {
		 actionButton.setText(text);
	}
	
	public void setTitle1Text(@StringRes int text) {
		 title1View.setText(text);
	}
	
	/**
	 * Requires mode B or C; in mode A title2View is null.
	 */
	public void setTitle2Text(@StringRes int text) {
		title2View.setText(text);
	}
	
	public void setTopsetImageResource(@DrawableRes int resId) {
		topImageView.setImageResource(resId);
	}

	private void addTitle1View() {
		if (isInEditMode()) {
			return;
		}
		title1View.setText(title1Text);
		title1View.setTypeface(App.fallbackTypeface);
		title1View.setGravity(Gravity.CENTER);
		// titleTextSize already holds pixels from the constructor, so the unit is PX.
		title1View.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				titleTextSize);
		title1View.setTextColor(titleColor);
		if (titlePaddingTop > 0) {
			title1View.setPadding(0, titlePaddingTop, 0, 0);
		}
		if (titleLineSpacing > 0) {
			title1View.setLineSpacing(titleLineSpacing, 1);
		}
		rootLayout.addView(title1View);
	}

	private void addTitle2View() {
		if (isInEditMode()) {
			return;
		}
		title2View.setText(title2Text);
		title2View.setTypeface(App.fallbackTypeface);
		title2View.setGravity(Gravity.CENTER);
		title2View.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				subtitleTextSize);
		title2View.setTextColor(subtitleColor);
		if (subtitlePaddingTop > 0) {
			title2View.setPadding(0, subtitlePaddingTop, 0, 0);
		}
		if (subtitleLineSpacing > 0) {
			title2View.setLineSpacing(subtitleLineSpacing, 1);
		}
		rootLayout.addView(title2View);
	}
	
	public static interface OnButtonClickListener {
		public void onButtonClick();
	}
	
}
