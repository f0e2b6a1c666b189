/*
 * Runs the screen for recording a new bill or editing an existing one. A keypad builds an amount
 * that may be an addition or subtraction chain; the first OK press evaluates it and a later OK
 * press saves the bill through BookSyncManager. A category comes from the pager, and a tag comes
 * from that category's tag list. A bottom input panel is shared by remark editing and new-tag
 * entry, and a layout-resize handler closes it once the keyboard goes away. The intent extras give
 * the starting category and an optional bill id for edit mode, and finish reports the category
 * index back when anything changed.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CategoryPagerAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.BillJson;
import com.mivara.deyijia.data.BookCategory;
import com.mivara.deyijia.export.BookSyncManager;
import com.mivara.deyijia.fragment.DatePickerFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ExpressionEvaluator;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.mivara.deyijia.widget.ResizeRelativeLayout;
import com.mivara.deyijia.widget.TagListView;
import com.mivara.deyijia.widget.TagViewLite;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AddAccountBookActivity extends BaseActivity implements
		View.OnClickListener, DatePickerFragment.DatePickerListener {
	/**
	 * One key serves the incoming intent extra, the extra sent to ManageLabelActivity, the result
	 * extra read in onActivityResult and the result extra written in finish.
	 */
	private static final String INTENT_EXTRA_CATEGORY_INDEX = "category_position_in_list";
	private ExpressionEvaluator calculator= new ExpressionEvaluator();
	private TextView titleView, leftInfo, rightInfo, centerInfo, okBtn,
			numButton1, numButton2, numButton3, numButton4, numButton5,
			numButton6, numButton7, numButton8, numButton9, numButton0,
			inputValue, addBtn, subtractBtn, numButtonDot, tagName,

			manageTagsBtn;
	private ImageButton menuBtn;

	private BillJson bill;
	private RelativeLayout deleteBtn, bottomChatLayout;
	private DatePickerFragment datePicker;
	/**
	 * resetInput makes the next appendInput start from "0"; hasExpression decides whether OK
	 * evaluates or saves; editingRemark picks remark mode over new-tag mode in the bottom panel;
	 * dataChanged decides whether finish sets RESULT_OK.
	 */
	private boolean resetInput, hasExpression, editingRemark, dataChanged;
	private Vibrator vibrator;
	private Button sendBtn;
	private TagListView tagListView;
	private EditText editContent;

	private View transCover;
	private BookSyncManager dataManager;
	private ResizeRelativeLayout resizeLayout;
	/**
	 * Swapped onto editContent by showTagInput: 15 characters for a remark, 4 for a new tag.
	 */
	private InputFilter[] maxLength4Filters;
	private InputFilter[] maxLength15Filters;
	private ResizeHandler resizeHandler = new ResizeHandler();
	/**
	 * initialTag is the edited bill's tag, preselected by refreshTags when the current category
	 * still has it; billId is null for a new bill.
	 */
	private String initialTag, billId;
	private HackyViewPager pager;
	private CategoryPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private String[] categoryNames;

	private int pickTarget = 0;// 0: purchase date, 1: warranty expiry

	// arg1: 1 = layout grew (soft keyboard closed), 2 = layout shrank
	@SuppressLint("HandlerLeak")
	private class ResizeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// onResize always sends what 1, so arg1 alone decides the outcome; codes 0 and 2 leave
			// the panel as it is.
			if (msg.what == 1)
				switch (msg.arg1) {
				case 0:
					break;

				case 1:
					bottomChatLayout.setVisibility(View.GONE);
					transCover.setVisibility(View.GONE);
					// This clears sendLocked and leaves remark mode once the layout grows back
					// after the keyboard closes.
					sendLocked = false;
					editingRemark = false;
					break;
				case 2:
					break;
				}
			super.handleMessage(msg);
		}
	};

	boolean  sendLocked;
	private int categoryIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initFromIntent();
	}

	/**
	 * Ends with setupPager, which creates pager; initFromIntent reads pager, so onCreate has to
	 * run this method first.
	 */
	private void initViews() {
		setContentView(R.layout.activity_add_account);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("记一笔");
		titleView.setVisibility(View.VISIBLE);
		menuBtn = (ImageButton) findViewById(R.id.menu);
		menuBtn.setImageResource(R.drawable.ic_btn_close);
		menuBtn.setVisibility(View.VISIBLE);
		manageTagsBtn = (TextView) findViewById(R.id.reading);
		manageTagsBtn.setBackgroundResource(R.drawable.shape_radius_white_gray);
		manageTagsBtn.setVisibility(View.VISIBLE);
		manageTagsBtn.setText("管理标签");
		bottomChatLayout = (RelativeLayout) findViewById(R.id.item_bottom_chat);
		transCover = findViewById(R.id.trans_cover);
		editContent = (EditText) findViewById(R.id.edit_content);
		sendBtn = (Button) findViewById(R.id.btn_send);
		resizeLayout = (ResizeRelativeLayout) findViewById(R.id.topLayout);

		tagName = (TextView) findViewById(R.id.tag_name);
		inputValue = (TextView) findViewById(R.id.input_value);
		numButton1 = (TextView) findViewById(R.id.num_btn1);
		numButton2 = (TextView) findViewById(R.id.num_btn2);
		numButton3 = (TextView) findViewById(R.id.num_btn3);
		numButton4 = (TextView) findViewById(R.id.num_btn4);
		numButton5 = (TextView) findViewById(R.id.num_btn5);
		numButton6 = (TextView) findViewById(R.id.num_btn6);
		numButton7 = (TextView) findViewById(R.id.num_btn7);
		numButton8 = (TextView) findViewById(R.id.num_btn8);
		numButton9 = (TextView) findViewById(R.id.num_btn9);
		numButton0 = (TextView) findViewById(R.id.num_btn0);
		datePicker = DatePickerFragment.newInstance(this);
		leftInfo = (TextView) findViewById(R.id.left_info);

		centerInfo = (TextView) findViewById(R.id.center_info);
		rightInfo = (TextView) findViewById(R.id.right_info);
		okBtn = (TextView) findViewById(R.id.is_ok);
		addBtn = (TextView) findViewById(R.id.num_btn_add);
		subtractBtn = (TextView) findViewById(R.id.num_btn_subtract);
		numButtonDot = (TextView) findViewById(R.id.num_btn_dot);

		deleteBtn = (RelativeLayout) findViewById(R.id.num_btn_del);
		tagListView = (TagListView) findViewById(R.id.tags_view);
		tagListView = (TagListView) findViewById(R.id.tags_view);
		tagListView.setCanOnlySelectOne(true);
		dataManager = BookSyncManager.getInstance(this);
		maxLength15Filters = new InputFilter[] { new InputFilter.LengthFilter(15) };
		maxLength4Filters = new InputFilter[] { new InputFilter.LengthFilter(4) };
		menuBtn.setOnClickListener(this);
		manageTagsBtn.setOnClickListener(this);
		numButton1.setOnClickListener(this);
		numButton2.setOnClickListener(this);
		numButton3.setOnClickListener(this);
		numButton4.setOnClickListener(this);
		numButton5.setOnClickListener(this);
		numButton6.setOnClickListener(this);
		numButton7.setOnClickListener(this);
		numButton8.setOnClickListener(this);
		numButton9.setOnClickListener(this);
		numButton0.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		// Returning true consumes the long press, so no click-delete follows; the whole amount
		// drops straight to "0" without going through appendInput.
		deleteBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				inputValue.setText("0");
				vibrator.vibrate(new long[] { 0, 50 }, -1);
				return true;
			}
		});
		leftInfo.setOnClickListener(this);
		rightInfo.setOnClickListener(this);
		centerInfo.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		subtractBtn.setOnClickListener(this);
		numButtonDot.setOnClickListener(this);
		ViewUtils.setSecondaryTypeface(new TextView[] { titleView, leftInfo, centerInfo, rightInfo,
				tagName, numButton1, numButton2, numButton3, numButton4,
				numButton5, numButton6, numButton7, numButton8, numButton9,
				numButton0, numButtonDot, okBtn, addBtn, subtractBtn });
		inputValue.setTypeface(App.arialTypeface);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		sendBtn.setOnClickListener(this);
		transCover.setOnClickListener(this);

		resizeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {

			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// Code 2 when the height falls by more than 200 (for example 1800 to 1000), code 1
				// when it rises by more than 200, and 0 for smaller changes.
				int change = 0;
				if (oldh - h > 200) {
					change = 2;
				} else if (h - oldh > 200) {
					change = 1;
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				// Queued on the main-thread handler, so the visibility changes run after the
				// resize callback returns instead of inside it.
				resizeHandler.sendMessage(msg);
			}
		});
		setupPager();
	}

	/**
	 * Runs when the pager settles; the first argument plays no part. Rebuilding the tags only for
	 * a real change avoids clearing the tag choice on a scroll that ends on the same page.
	 */
	private void changeCategory(int position, int next) {
		if (categoryIndex == next)
			return;
		categoryIndex  =next;
		dataChanged = true;
		refreshTags();
	}

	/**
	 * 计算加减表达式，返回结果字符串
	 */
	private String evaluateAmount(String expresstion) {
		// Trims one trailing operator and pads a leading one, so "12+3-" becomes "12+3" and "+3"
		// becomes "0+3" before evaluation.
		if (!expresstion.substring(expresstion.length() - 1).matches("[0-9]")) {
			expresstion = expresstion
					.substring(0, expresstion.length() - 1);
		}

		if (!expresstion.substring(0, 1).matches("[0-9]")) {
			expresstion = "0" + expresstion;
		}

		// With no operator the string comes back without evaluation; with one, "12+3" gives 15.0,
		// which comes back as "15.0".
		if (expresstion.contains("+") || expresstion.contains("-")) {
			double result=calculator.evaluate(expresstion);
			// Returns "0" for a zero result instead of "0.0".
			if(result==0){
				return "0";
			}else{
				  
	 	    String value = result + "";

		    // The double's string form can use scientific notation; 1e10 gives "1.0E10", which
		    // BigDecimal turns back into "10000000000".
		    if(value.toLowerCase().contains("e"))
		    {
		     BigDecimal m = new BigDecimal(value);
		     value = m.toPlainString();
		    }
		    
		    
				
		    return  value;
			} 
		  
			}
			 
		return expresstion;

	}

	/**
	 * Back-press path: finish runs only on confirm, and because finish still checks dataChanged,
	 * tags added earlier still get reported.
	 */
	private void showCancelDialog() {	 
		ConfirmDialog dialog = new ConfirmDialog(this,
				R.style.Dialog,  
				 categoryIndex , new ConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm(Object category) {
						
						finish();
					}

					@Override
					public void onCancel() {
						
					}
				}, R.string.message_cacel);
		dialog.show();

	}
	/**
	 * Called before operator, dot and delete keys, so those edits work on plain digits; "1.0E10"
	 * on the display becomes "10000000000".
	 */
	private void normalizeInput(){
		String value=inputValue.getText().toString();
		if(value.toLowerCase().contains("e"))
		{
		 BigDecimal m = new BigDecimal(value);
		 value = m.toPlainString();
		 inputValue.setText(value);
		}
	}
	/**
	 * Both dates arrive as display text, with any two-character expiry suffix already removed by
	 * the OK handler; expireTime may be empty.
	 */
	private void saveBill(String expireTime, String buyTime) {
		// getBillForEdit is given the current category and billId (null for a new bill); a null
		// result shows a failure toast and leaves the screen open.
		if ((bill = dataManager.getBillForEdit(categoryIndex, billId)) == null) {
			@SuppressWarnings("unused")
			MessageToast toast = new MessageToast(this,
					getString(R.string.save_bill_failed), Toast.LENGTH_SHORT);
			return;
		}
		String remark = centerInfo.getText().toString();
		String tag = tagListView.getSelectedStr();;
		String value = inputValue.getText().toString();;

		// The creation time is the current time; BillJson keeps it in seconds.
		bill.setCreatetime(String.valueOf(System.currentTimeMillis()));

		if (!TextUtils.isEmpty(buyTime)) {
			bill.setBuytime(buyTime );
		} else {
			// With no purchase date chosen, the purchase date is formatted as yyyy-MM-dd from that
			// new creation time, scaled back to milliseconds for the formatter.
			bill.setBuytime(new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA).format(Long.valueOf(bill.getCreatetime()) * 1000));
		}
		bill.setExpiretime(expireTime);
		bill.setCategoryid(dataManager.getCategoryId(categoryIndex));
		bill.setRemark(remark);
		bill.setTag(tag);
		// The display has already been reduced to a plain number by the earlier OK press that
		// evaluated any expression, so it parses as a double here.
		bill.setPrice(Double.valueOf(value));

		// Setting dataChanged after the update makes the finish below return RESULT_OK with the
		// category index.
		dataManager.updateBill(bill);
		dataChanged = true;

		finish();

	}

	/**
	 * Rebuilds the tag row for categoryIndex from the current book, then adds a trailing add-new
	 * view whose tag_btn click reaches onClick and opens the tag input.
	 */
	private void refreshTags() {
		tagListView.removeAllViews();

		ArrayList<String> tags = dataManager.getCurrentBook().getCategories()
				.get(categoryIndex).getTags();
		tagName.setText("");
		int selectedId = -1;
		// selectedId stays -1, meaning no selection, unless initialTag appears in this category's
		// tags; the label then shows that tag.
		if (!TextUtils.isEmpty(initialTag)) {
			if ((selectedId = tags.indexOf(initialTag)) >= 0) {
				tagName.setText(initialTag);
			}
		}

		tagListView.addTagsFromList(tags, false, selectedId,
				new TagViewLite.OnTagClickListener() {

					@Override
					public void onTagClick(View view, String text, boolean isAdd) {
						if (isAdd) {
							tagName.setText(text);

						} else {
							tagName.setText( "请选标签");
						}
					}
				}, R.layout.item_tag_account, true);
		tagListView.inflateTagView(R.layout.item_tag_account_addnew)
				.findViewById(R.id.tag_btn).setOnClickListener(this);
	}

	/**
	 * clear deletes the last character; inputAdd appends a digit; otherwise text is an operator or
	 * a dot and goes through the checks below.
	 */
	private void appendInput(boolean clear, boolean inputAdd, String text) {
		if (resetInput) {
			inputValue.setText("0");
			resetInput = false;
		}
		StringBuffer value = new StringBuffer(inputValue.getText());
		if (clear) {
			value.deleteCharAt(value.length() - 1);
			if (value.length() == 0) {
				value.append("0");
			}
		} else {
			if (inputAdd) {
				// A lone "0" gives way to the first digit, so "0" then "5" gives "5", not "05".
				if (value.toString().equals("0")) {
					value.deleteCharAt(0);
				}
				value.append(text);
			} else {
				String last = value.substring(value.length() - 1);

				if (text.equals(".")) {
					int dotIndex = value.lastIndexOf(".");

					// the current number already has a dot
					if (Math.max(value.lastIndexOf("+"), value.lastIndexOf("-")) <= dotIndex && dotIndex >= 0) {
						return;
					}
					if (last.matches("[0-9]")) {
						value.append(text);
					}
				} else {
					// A second operator replaces the first, so "12+" followed by "-" gives "12-"
					// rather than "12+-".
					if (last.matches("[0-9]")) {

						value.append(text);

					} else {
						// replace the operator at the end
						value.deleteCharAt(value.length() - 1);
						value.append(text);

					}

				}
			}
			}
			// The first character is skipped, so a leading sign alone does not count as an
			// expression; the flag and OK label change only when the text has more than one
			// character.
			if (value.length() > 1) {
				String expr = new String(value).substring(1);
				boolean hasOper = expr.contains("+")|| expr.contains("-");
				hasExpression=hasOper;
				if (hasOper) {
					okBtn.setText("=");
				}else{
					okBtn.setText("OK");
				}
			}
			inputValue.setText(value);
		}

		/**
		 * The category index defaults to 0 when the extra is absent; pager is moved to it before
		 * the tags are built.
		 */
		private void initFromIntent() {
			categoryIndex = getIntent().getIntExtra(INTENT_EXTRA_CATEGORY_INDEX, categoryIndex);
			billId = getIntent().getStringExtra("bill_id");
			pager.setCurrentItem(categoryIndex);
			if (billId != null) {
				BillJson billjson = dataManager.getCurrentBook().getBilljson(
						billId);
				if (billjson != null) {
					String buyTime = billjson.getBuytime();

					// Without a stored purchase date, the creation time is treated as seconds and
					// formatted as yyyy-MM-dd.
					if (TextUtils.isEmpty(buyTime)) {
						buyTime = new SimpleDateFormat("yyyy-MM-dd",
								Locale.CHINA).format(Long.valueOf(billjson.getCreatetime()) * 1000);
					}
					leftInfo.setText(buyTime);

					String expireTime = billjson.getExpiretime();
					if (!TextUtils.isEmpty(expireTime)) {
						rightInfo.setText(expireTime + "到期");
					}
					String remark = billjson.getRemark();
					if (!TextUtils.isEmpty(remark)) {
						centerInfo.setText(remark);
					}
					String tag = billjson.getTag();
					if (!TextUtils.isEmpty(tag)) {
						initialTag = tag;
					}
					double price = billjson.getPrice();
					// A nonzero price is shown with resetInput set, so the first digit typed
					// replaces it, while an operator key clears resetInput and extends it.
					if (price != 0) {
						inputValue.setText(AppUtil.formatDecimal(price));
						resetInput = true;
					}

				}
			}

			refreshTags();
		}

		/**
		 * Builds the tab titles from the current book's categories; the null check means the
		 * pager, tab strip and listener are set up only once.
		 */
		private void setupPager() {
			ArrayList<BookCategory> categories = dataManager.getCurrentBook()
					.getCategories();
			categoryNames = new String[categories.size()];

			for (int i = 0; i < categories.size(); i++) {
				categoryNames[i] = categories.get(i).getCategoryname();
			}

			if (pager == null) {
				pager = (HackyViewPager) findViewById(R.id.pager);
				tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_tags);
				pagerAdapter = new CategoryPagerAdapter(
						getSupportFragmentManager(), categoryNames);
				pager.setAdapter(pagerAdapter);

				tabStrip.setViewPager(pager);
				pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Category changes are taken only when scrolling reaches idle, using the
						// page the pager settled on.
						if (state == ViewPager.SCROLL_STATE_IDLE) {
							changeCategory(state, pager.getCurrentItem());
						}
					}
				});
			}
		}

		/**
		 * Remark mode opens prefilled with the current remark under the 15-character filter; tag
		 * mode opens empty under the 4-character filter.
		 */
		public void showTagInput() {
			String initialRemark = "";
			if (editingRemark) {
				editContent.setHint("限制15个字");
				editContent.setFilters(maxLength15Filters);
				initialRemark = centerInfo.getText().toString();
			} else {
				editContent.setHint("限制4个字");
				editContent.setFilters(maxLength4Filters);
			}
			// The panel opens only when it is hidden, so a second tap while it is open changes
			// only the hint and filter.
			if (!bottomChatLayout.isShown()) {
				bottomChatLayout.setVisibility(View.VISIBLE);
				transCover.setVisibility(View.VISIBLE);
				editContent.setText(initialRemark);
				editContent.setSelection(initialRemark.length());
				editContent.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) editContent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		/**
		 * Builds a centered 15-size title with 10dp vertical padding for the picker dialog; the
		 * caller sets pickTarget afterward, before the date is chosen.
		 */
		public void showDatePicker(String text) {
			TextView title = new TextView(this);
			title.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			title.setTextColor(getResources().getColor(R.color.gray14));
			title.setTextSize(15);
			title.setPadding(
					0,
					getResources().getDimensionPixelOffset(R.dimen.dp_length_10),
					0,getResources().getDimensionPixelOffset(R.dimen.dp_length_10));
			title.setGravity(Gravity.CENTER);
			title.setText(text);
			title.setTypeface(App.fallbackTypeface);
			datePicker.setCustomTitle(title);
			datePicker.show(getSupportFragmentManager(), "timePicker");
			setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		}

		/**
		 * Pads the parts to widths 4, 2 and 2 in yyyy-MM-dd shape; the expiry field gets a
		 * two-character suffix that the OK handler strips again.
		 */
		@Override
		public void onDateSelected(int year, int month, int day) {
			StringBuffer date = new StringBuffer();
			date.append(String.format("%04d", year));
			date.append("-");
			date.append(String.format("%02d", month));
			date.append("-");
			date.append(String.format("%02d", day));
			if (pickTarget == 0) {
				leftInfo.setText(date);
			} else if (pickTarget == 1) {
				rightInfo.setText(date.append("到期"));
			}
			hideKeyboard();
		}

		/**
		 * dataChanged is cleared before super.finish, so a repeat call does not set the result
		 * again.
		 */
		@Override
		public void finish() {
			if (dataChanged) {
				dataChanged = false;
				Intent data = new Intent();
				data.putExtra(INTENT_EXTRA_CATEGORY_INDEX, categoryIndex);
				setResult(RESULT_OK, data);
			}
			super.finish();
			overridePendingTransition(R.anim.no_ani,
					R.anim.slide_out_to_bottom);
		}

		/**
		 * Any returned data counts as a change, whatever the request or result code; the category
		 * may have moved, and the tags are reloaded since they may have been edited.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (data != null) {
				dataChanged = true;
				categoryIndex = data.getIntExtra(INTENT_EXTRA_CATEGORY_INDEX,	categoryIndex);
				if(categoryIndex != pager.getCurrentItem()){
					pager.setCurrentItem(categoryIndex);					
				}
				refreshTags();

			}
		}

		@Override
		public void onBackPressed() {
			showCancelDialog();
		}

		/**
		 * Every click vibrates first, including keys that then do nothing.
		 */
		@Override
		public void onClick(View v) {
			vibrator.vibrate(new long[] { 0, 50 }, -1);
			switch (v.getId()) {
			case R.id.menu:
				finish();
				break;
			case R.id.reading: {
				// Request code 37; the label screen opens only when ActivityStack does not already
				// hold one.
				if (!ActivityStack.getInstance().containsActivity(
						ManageLabelActivity.class)) {
					Intent intent = new Intent(this, ManageLabelActivity.class);
					intent.putExtra(INTENT_EXTRA_CATEGORY_INDEX, categoryIndex);
					startActivityForResult(intent, 37);
					overridePendingTransition(R.anim.slide_in_from_right,
							R.anim.no_ani);
				}

			}
				break;
			case R.id.trans_cover:
				if (bottomChatLayout.isShown()) {
					hideKeyboard();
				}
				break;
			case R.id.btn_send: {
				// Stops repeat sends; it is cleared when the resize handler sees the keyboard
				// close, or when a tag is rejected.
				if (sendLocked) {
					return;
				}
				sendLocked= true;
				String content = editContent.getText().toString().trim();
				// In remark mode the text, even when empty, replaces the remark, and sendLocked
				// stays set until the resize handler clears it.
				if (editingRemark) {
					centerInfo.setText(content);
					hideKeyboard();
					return;
				}
				if (!TextUtils.isEmpty(content)) {
					// A duplicate tag is refused against the tags now shown, and the lock is
					// released so the user can edit and send again.
					if (tagListView.containsTag(content)) {
						MessageToast toast = new MessageToast(this, "标签\""
								+ content + "\"已存在", Toast.LENGTH_SHORT);
						sendLocked = false;
						return;
					}
					dataManager.addTag(categoryIndex  , content);
					refreshTags();

					hideKeyboard();
				} else {
					MessageToast toast = new MessageToast(this, "输入不能为空",
							Toast.LENGTH_LONG);
					sendLocked = false;
				}
			}
				break;
			case R.id.tag_btn: {

				showTagInput();

			}
				break;
			// pickTarget tells onDateSelected which field gets the chosen date.
			case R.id.left_info:
				showDatePicker("购买日期");
				pickTarget = 0;
				break;
			case R.id.right_info:
				showDatePicker("保修期");
				pickTarget = 1;
				break;
			case R.id.center_info:
				editingRemark = true;
				showTagInput();
				break;
			case R.id.num_btn1:
				appendInput(false, true, "1");
				break;
			case R.id.num_btn2:
				appendInput(false, true, "2");
				break;
			case R.id.num_btn3:
				appendInput(false, true, "3");
				break;
			case R.id.num_btn4:
				appendInput(false, true, "4");
				break;
			case R.id.num_btn5:
				appendInput(false, true, "5");
				break;
			case R.id.num_btn6:
				appendInput(false, true, "6");
				break;
			case R.id.num_btn7:
				appendInput(false, true, "7");
				break;
			case R.id.num_btn8:
				appendInput(false, true, "8");
				break;
			case R.id.num_btn9:
				appendInput(false, true, "9");
				break;
			case R.id.num_btn0:
				appendInput(false, true, "0");

				break;
			// Clearing resetInput first keeps a just-evaluated result so an operator extends it
			// instead of resetting to "0".
			case R.id.num_btn_add:
				resetInput=false;
				normalizeInput();
				appendInput(false, false, "+");
				break;
			case R.id.num_btn_subtract:
				resetInput=false;
				normalizeInput();
				appendInput(false, false, "-");
				break;
			case R.id.num_btn_dot:
				resetInput=false;
				normalizeInput();
				appendInput(false, false, ".");
				break;
			case R.id.num_btn_del:
				resetInput=false;
				normalizeInput();
				appendInput(true, true, null);

				break;
			// Setting resetInput means the next digit after OK starts a new number.
			case R.id.is_ok: {
				resetInput = true;
				// The first press with an expression only evaluates it into the display; saving
				// needs another press.
				if (hasExpression) {
					String value = evaluateAmount(inputValue.getText().toString());
					inputValue.setText(value);
					hasExpression = false;
					okBtn.setText("OK");
					return;
				}

				// Compared with the placeholder that the tag listener shows when a tag is
				// deselected.
				if (tagName.getText().equals("请选标签")) {

					MessageToast toast = new MessageToast(this,
							"请选标签", Toast.LENGTH_SHORT);
					return;
				}

				String buyTime = leftInfo.getText().toString();
				String expireTime = rightInfo.getText().toString();


				// Removes the two-character suffix that onDateSelected and initFromIntent add to
				// the expiry text.
				if (!TextUtils.isEmpty(expireTime)) {
					expireTime = expireTime.substring(0,
							expireTime.length() - 2);
				}
				// Editing an existing bill asks for confirmation before saving; a new bill is
				// saved at once.
				if (billId != null) {
					final String expire = expireTime;
					ConfirmDialog dialog = new ConfirmDialog(this,
							R.style.Dialog, 
							 categoryIndex ,
							new ConfirmDialog.ConfirmListener() {

								@Override
								public void onConfirm(Object category) {
									saveBill(expire, buyTime);
								}

								@Override
								public void onCancel() {}
							}, R.string.message_edit);
					dialog.show();
				} else {
					saveBill(expireTime, buyTime);
				}
			}
				break;
			}
		}

		/**
		 * Closing the date picker also hides the keyboard.
		 */
		@Override
		public void onDismiss() {
			hideKeyboard();
		}
	}
