/*
 * Collects the first step of a new project, a project name, an order type and a price, and hands
 * it to its CreateProjectActivity host. The height changes of the root ResizeLinearLayout are
 * posted through a Handler that tracks whether the soft keyboard is up. That flag lets a touch on
 * the scroll area close the keyboard, and lets submit wait for the keyboard to close before
 * confirmCreate runs. Losing focus on the name field, after it has had focus, asks the host to
 * check the company online. The host reads the fields through the getters and fills them through
 * setProjectInfo.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CreateProjectActivity;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeLinearLayout;

public class CreateProjectFragment extends BaseFragment implements
		View.OnClickListener {
	private View rootView;
	private LayoutInflater inflater;
	private EditText projectNameEdit;
	private ResizeLinearLayout parentLayout;
	private CreateProjectActivity activity;
	private View headLayout;
	private ImageView imageView;
	private ImageView scanIcon;
	private EditText priceEdit;
	private TextView orderTypeView, projectNameTag,orderTypeTag,textInfo,priceTag;
	private Button nextButton;

	private boolean focused = false;

	/**
	 * The price is pushed to the host before confirmCreate runs, so the host already has it. With
	 * the keyboard up, confirmCreate runs 500 ms after hideKeyboard on a Handler bound to the
	 * calling thread's looper; otherwise it runs at once.
	 */
	private void submit() {
		activity.setPrice(priceEdit.getText().toString());
		if (keyboardShown) {
			Handler editHandler = new Handler();
			hideKeyboard();
			editHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.confirmCreate();
				}
			}, 500);
		} else {
			activity.confirmCreate();
		}
	}

	/**
	 * Handles messages with what 1 sent from onResize: arg1 1 means the layout grew back (keyboard
	 * hidden), anything else means it shrank (keyboard shown). Every message is consumed, whatever
	 * its what value.
	 */
	private Handler keyboardHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					keyboardShown = false;
					if(keyboardWasShown){
						keyboardWasShown = false;
					}
				} else {
					keyboardShown = true;
				}
			}
			return true;
		}
	});
	private View scrollView;
	private boolean keyboardShown = false;
	private boolean keyboardWasShown;

	private void initViews() {
		parentLayout = (ResizeLinearLayout) rootView
				.findViewById(R.id.create_parent);
		scrollView = rootView.findViewById(R.id.scroll_view);
		headLayout = rootView.findViewById(R.id.head_layout);

		projectNameTag = (TextView) rootView.findViewById(R.id.pro_name_tag);
		projectNameEdit = (EditText) rootView.findViewById(R.id.pro_name_ed);
		scanIcon = (ImageView) rootView.findViewById(R.id.scan_ico);
		priceTag = (TextView) rootView.findViewById(R.id.pro_price_tag);
		projectNameEdit = (EditText) rootView.findViewById(R.id.pro_name_ed);
		orderTypeTag = (TextView) rootView.findViewById(R.id.order_type_tag);
		orderTypeView = (TextView) rootView.findViewById(R.id.order_type_tv);
		priceTag = (TextView) rootView.findViewById(R.id.pro_price_tag);
		priceEdit = (EditText) rootView.findViewById(R.id.pro_price);
		nextButton = (Button) rootView.findViewById(R.id.create_next);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		textInfo = (TextView) rootView.findViewById(R.id.text_info);
		imageView.setImageResource(R.drawable.ic_create_one);
		textInfo.setText(R.string.create_one_str);
		ViewUtils.setSecondaryTypeface(new TextView[]{textInfo,projectNameTag,projectNameEdit,orderTypeTag,orderTypeView,priceTag,priceEdit,nextButton});
		nextButton.setOnClickListener(this);
		scanIcon.setOnClickListener(this);
		// Returning false leaves the touch to the scroll view, so scrolling still works while the
		// keyboard is being closed.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (keyboardShown) {
					hideKeyboard();
				}
				return false;
			}
		});

		parentLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// 2: the layout shrank (keyboard shown), 1: it grew back
				int change;
				// For example, a drop from oldh 1920 to h 1200 gives 2 and marks the keyboard
				// shown. Equal heights count as growth and mark it hidden.
				if (h < oldh) {
					change = 2;
				} else {
					change = 1;
				}
				// Sending through the Handler queues the flag change for a later turn of the
				// message loop instead of applying it inside the resize callback.
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				keyboardHandler.sendMessage(msg);
			}
		});

		projectNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focusIn) {
				// focused latches true on the first focus-in. From then on, every focus loss calls
				// checkCompanyOnline(false); a focus loss before any focus-in does nothing.
				if (focusIn) {
					focused = focusIn;
				} else if (focused) {
					focused = true;
					activity.checkCompanyOnline(false);
				}
			}
		});
	}

	public static CreateProjectFragment newInstance(
			CreateProjectActivity activity) {
		CreateProjectFragment fragment = new CreateProjectFragment();
		// The activity is set directly rather than through the arguments bundle. A recreated
		// instance takes it from its host in onActivityCreated.
		fragment.activity = activity;
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (CreateProjectActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is reused across view recreations, so the same EditText views, with
		// their typed text, are returned.
		if (rootView == null) {
			this.inflater = inflater;
			rootView = inflater.inflate(R.layout.fragment_create_pro, null);
			initViews();
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	public void clearOrderType() {
		orderTypeView.setText("");
	}

	public String getProjectName() {
		return projectNameEdit.getText().toString();
	}

	public String getOrderType() {
		return orderTypeView.getText().toString();
	}

	public String getPrice() {
		return priceEdit.getText().toString();
	}

	/**
	 * orderType must be non-null: the value "3" selects the construction-contract label and any
	 * other value selects the design-contract label.
	 */
	public void setProjectInfo(String orderType, String proName) {
		if (orderType.equals(String.valueOf(3))) {
			orderTypeView.setText("施工合同");
		} else
			orderTypeView.setText("设计合同");
		projectNameEdit.setText(proName);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_next:
			// Order type, name and price must all be non-empty, or a toast is shown and submit
			// does not run; the price text is not checked for a number here.
			if(TextUtils.isEmpty(orderTypeView.getText())||TextUtils.isEmpty(projectNameEdit.getText())||TextUtils.isEmpty(priceEdit.getText()))
				new MessageToast(getActivity(),"请正确填写！",Toast.LENGTH_SHORT);
			else
				submit();
			break;
		case R.id.scan_ico:
			openScanner();
			break;
		default:
			break;
		}
	}
}
