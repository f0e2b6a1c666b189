/*
 * Builds a numeric stepper in code: a minus button, an EditText and a plus button in one
 * horizontal row. currentNum holds the value. A button click steps it by one and tells the
 * OnNumChangeListener at once. Every text change passes through NumTextWatcher, which clamps the
 * text to minNum..maxNum, sets which buttons are enabled and, for a keyboard edit, schedules a
 * notify through NotifyHandler 1500 ms later. The Done key cancels that pending notify and
 * notifies at once. setNum raises programmaticChange, so the next watcher pass keeps the text as
 * written and notifies no one.
 */
package com.mivara.deyijia.widget;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.util.AppUtil;

import java.lang.ref.WeakReference;

public class AddAndSubView<TT> extends LinearLayout {

    /**
     * The watcher clamps typed values to minNum..maxNum; the buttons compare only against minNum
     * before writing the text, which the watcher then checks again.
     */
    private int maxNum;
    private int minNum;
    /**
     * All size fields are in dp and hold -1 after resetSizes, meaning unset; applyLayoutParams
     * acts only on positive values.
     */
    private int editHeight;
    private int editLayoutHeight;
    private int editMinimumHeight;
    private int editMinWidth;
    private int editMinHeight;
    private int editLayoutWidth;
    /**
     * afterTextChanged rewrites this from the final text, so it follows what the EditText shows.
     */
    private int currentNum;


    private LinearLayout rowLayout;
    private LinearLayout subtractContainer;
    private LinearLayout editContainer;
    private LinearLayout addContainer;
    private EditText numberEdit;
    private Button addButton;
    private Button subButton;

    private NumTextWatcher textWatcher;

    private Context context;
    private OnNumChangeListener numChangeListener;
    private NotifyHandler<Context> handler;
    private Vibrator vibrator;
    /**
     * Set by setNum; the watcher pass triggered by that setText clears it and skips both clamping
     * and notifying.
     */
    private boolean programmaticChange;
    /**
     * Set by a button click, which notifies directly, so the watcher pass its setText triggers
     * does not schedule a second, delayed notify.
     */
    private boolean userInput;
    private boolean enableFlag;

    /**
     * 在普通代码中实例化该对象时使用
     *
     * @param context
     */
    public AddAndSubView(Context context) {
        super(context);
        maxNum = Integer.MAX_VALUE;
        minNum = 0;
        programmaticChange = false;
        userInput = false;

        this.context = context;
        currentNum = this.minNum;

        // init must run after these fields are set, because createViews writes currentNum into the
        // EditText and configureViews uses minNum as the hint.
        init();
    }

    /**
     * 在普通代码中实例化该对象时使用
     *
     * @param context
     */
    public AddAndSubView(Context context, int minNum) {
        super(context);
        maxNum = Integer.MAX_VALUE;
        this.minNum = 0;
        programmaticChange = false;
        userInput = false;

        this.context = context;
        currentNum = minNum;

        init();
    }

    /**
     * 在XML文件中使用时的构造函数
     *
     * @param context
     * @param attrs
     */
    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxNum = Integer.MAX_VALUE;
        minNum = 0;
        programmaticChange = false;
        userInput = false;

        this.context = context;
        currentNum = 0;

        init();
    }

    /**
     * Converts the dp size fields to pixels and applies them. Each size is first raised to its
     * matching minimum; for example, editHeight 30 with editMinHeight 40 is applied as 40 dp.
     */
    private void applyLayoutParams() {
        if (editMinWidth < 0) {
            // editMinWidth = 80dp
            editMinWidth = 80;
        }
        numberEdit.setMinimumWidth(AppUtil.dipToPx(context, editMinWidth));
        editContainer.setMinimumWidth(AppUtil.dipToPx(context, editMinWidth));

        // 设置EditText的高度
        if (editHeight > 0) {
            if (editMinHeight >= 0 && editMinHeight > editHeight) {
                editHeight = editMinHeight;
            }
            numberEdit.setHeight(AppUtil.dipToPx(context, editHeight));
        }

        // editLayoutHeight 是外层linearLayout的高度
        if (editLayoutHeight > 0) {
            if (editMinimumHeight > 0 && editMinimumHeight > editLayoutHeight) {
                editLayoutHeight = editMinimumHeight;
            }
            // The EditText's own params object is changed and then given to editContainer as well,
            // so both take the new height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberEdit
                    .getLayoutParams();
            params.height = AppUtil.dipToPx(context, editLayoutHeight);
            numberEdit.setLayoutParams(params);
            editContainer.setLayoutParams(params);
        }
        // editLayoutWidth 是外层linearLayout的宽度
        if (editLayoutWidth > 0) {
            if (editMinWidth > 0 && editMinWidth > editLayoutWidth) {
                editLayoutWidth = editMinWidth;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberEdit
                    .getLayoutParams();
            params.width = AppUtil.dipToPx(context, editLayoutWidth);
            numberEdit.setLayoutParams(params);
            editContainer.setLayoutParams(params);
        }
    }

    /**
     * The watcher is attached after createViews has written the first text, so that initial value
     * is neither clamped nor reported.
     */
    private void bindListeners() {
        // 设置增加按钮的处理
        addButton.setOnClickListener(new ButtonClickListener());

        // 设置值改变事件监听器
        textWatcher = new NumTextWatcher();

        // 设置减少按钮的处理
        subButton.setOnClickListener(new ButtonClickListener());
        numberEdit.addTextChangedListener(textWatcher);
    }

    private void configureViews() {
        // One params object is given to all three views, so each later change to it below also
        // reaches every view still holding it.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addButton.setLayoutParams(buttonLayoutParams);
        subButton.setLayoutParams(buttonLayoutParams);
        numberEdit.setLayoutParams(buttonLayoutParams);

        // 设置numberEdit的位置居中
        numberEdit.setGravity(Gravity.CENTER);

        // 设置numberEdit的长度，只能输入9个字符
        numberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

        // The nine-character filter above caps input at 999999999, below Integer.MAX_VALUE
        // (2147483647), so Integer.parseInt in the watcher cannot overflow.
        numberEdit.setBackgroundColor(Color.WHITE);
        numberEdit.setPadding(15, 0, 15, 0);
        numberEdit.setTextColor(getResources().getColor(R.color.edit_subtract_bg));
        numberEdit.setHint(String.valueOf(minNum));        //提示
        numberEdit.setHintTextColor(0xFF323232);

        numberEdit.setTypeface(App.arialTypeface);

        // Each of these setters calls applyLayoutParams itself, and the call after them applies
        // the sizes once more.
        setEditTextLayoutWidth(AppUtil.pxFromDp(context, 110));
        setEditTextLayoutHeight(45);

        applyLayoutParams();

        buttonLayoutParams.gravity = Gravity.CENTER;
        editContainer.setLayoutParams(buttonLayoutParams);
        editContainer.setFocusable(true);
        editContainer.setFocusableInTouchMode(true);

        buttonLayoutParams.width = LayoutParams.WRAP_CONTENT;
        buttonLayoutParams.weight = 1;
        subtractContainer.setLayoutParams(buttonLayoutParams);
        addContainer.setLayoutParams(buttonLayoutParams);

        buttonLayoutParams.width = LayoutParams.WRAP_CONTENT;
        rowLayout.setLayoutParams(buttonLayoutParams);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * The order matters: views must exist before they are configured and attached, and the
     * listeners go on last. The defaults after that replace the button and row params set in
     * configureViews.
     */
    private void init() {
        // 重置尺寸
        resetSizes();
        // 创建相应的组件
        createViews();
        // 对创建的组件进行设置
        configureViews();
        // 将创建的组件加入到布局中
        attachViews();
        // 设置对应的事件监听器
        bindListeners();

        // 默认设置
        setButtonSize(35, 31);
        // setButtonSize has just given the buttons and side containers their own 35x31 dp params,
        // so these later calls do not reach them through the shared object.
        setRowSize(110, 31);
        setButtonBackgroundResources(R.drawable.btn_add_bg, R.drawable.btn_subtract_bg);
        setTextSize(15);

        // Handler() binds to the Looper of the thread running init; the editor and watcher
        // callbacks use handler only on later events.
        handler = new NotifyHandler<>(context);
    }

    private void resetSizes() {
        editLayoutWidth = -1;
        editLayoutHeight = -1;
        editMinWidth = -1;
        editMinimumHeight = -1;
        editMinHeight = -1;
        editHeight = -1;
    }

    private void createViews() {
        rowLayout = new LinearLayout(context);
        subtractContainer = new LinearLayout(context);
        editContainer = new LinearLayout(context);
        addContainer = new LinearLayout(context);

        addButton = new Button(context);
        subButton = new Button(context);
        numberEdit = new EditText(context);
        // Done is the action that the editor listener below treats as committing the value.
        numberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // ButtonClickListener uses these tags to tell the two buttons apart.
        addButton.setTag("+");
        subButton.setTag("-");
        vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);

        // A number input type with no sign or decimal flag limits the keyboard to plain digits for
        // parseInt.
        numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberEdit.setText(String.valueOf(currentNum));
        numberEdit.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isEnabled = v.isEnabled();
                if (isEnabled) {
                    // The pattern {0, 50} starts at once and vibrates for 50 ms; repeat index -1
                    // plays it once.
                    vibrator.vibrate(new long[]{0, 50}, -1);
                    numberEdit.setSelection(0, numberEdit.getText().length());
                    numberEdit.setSelectAllOnFocus(true);
                }
                // Returning isEnabled consumes the long click only when the field is enabled.
                return isEnabled;
            }
        });
        numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done cancels any pending delayed notify, hides the keyboard and reports
                // currentNum at once, so a value typed and confirmed is reported once.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Drops any pending delayed notify, since the listener is called here
                    // directly.
                    handler.removeMessages(NotifyHandler.MSG_NOTIFY);
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    if (numChangeListener != null) {
                        numChangeListener.onNumChanged(currentNum);
                    }

                    return true;
                }
                return false;
            }
        });
    }

    private void attachViews() {
        rowLayout.addView(subtractContainer, 0);
        rowLayout.addView(editContainer, 1);
        rowLayout.addView(addContainer, 2);
        subtractContainer.addView(subButton);
        editContainer.addView(numberEdit);
        addContainer.addView(addButton);
        addView(rowLayout);
    }

    public void setButtonColors(int addButtonColor, int subButtonColor) {
        addButton.setBackgroundColor(addButtonColor);
        subButton.setBackgroundColor(subButtonColor);
    }

    public void setButtonBackgrounds(Drawable addButtonDrawable, Drawable subButtonDrawable) {
        addButton.setBackgroundDrawable(addButtonDrawable);
        subButton.setBackgroundDrawable(subButtonDrawable);
        addButton.setText("");
        subButton.setText("");
    }

    public void setButtonBackgroundResources(int addButtonResource, int subButtonResource) {
        addButton.setBackgroundResource(addButtonResource);
        subButton.setBackgroundResource(subButtonResource);
        addButton.setText("");
        subButton.setText("");
    }

    public void setButtonSize(int buttonWidth, int buttonHeight) {
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                AppUtil.dipToPx(context, buttonWidth), AppUtil.dipToPx(context, buttonHeight));
        addButton.setLayoutParams(buttonLayoutParams);
        subButton.setLayoutParams(buttonLayoutParams);
        subtractContainer.setLayoutParams(buttonLayoutParams);
        addContainer.setLayoutParams(buttonLayoutParams);
    }

    public void setRowSize(int rowWidth, int rowHeight) {
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                AppUtil.dipToPx(context, rowWidth), AppUtil.dipToPx(context, rowHeight));
        rowLayout.setLayoutParams(rowLayoutParams);
    }

    /**
     * Reads the EditText rather than currentNum.
     */
    public int getNum() {
        if (numberEdit.getText().toString() != null) {
            return Integer.parseInt(numberEdit.getText().toString());
        }
        return minNum;
    }

    /**
     * Values below minNum are raised to it; for example, setNum(-3) with minNum 0 shows "0". There
     * is no check against maxNum here.
     */
    public void setNum(int currentNum) {
        this.currentNum = currentNum;
        if (currentNum < minNum) {
            this.currentNum = minNum;
        }
        programmaticChange = true;
        numberEdit.setText(String.valueOf(this.currentNum));
    }

    /**
     * Stored only; the current text is checked against the new bound on the next text change.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public void setTextSize(int i) {
        this.numberEdit.setTextSize(i);
    }

    /**
     * Besides enabling or disabling the parts, this swaps the text colour so a disabled stepper
     * shows gray18.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setSubEnable(enabled);
        setAddEnable(enabled);
        setEditTextEnable(enabled);
        if (enabled) {
            numberEdit.setTextColor(getResources().getColor(R.color.edit_subtract_bg));
        } else {
            numberEdit.setTextColor(getResources().getColor(R.color.gray18));
        }
    }

    public void setSubEnable(boolean enabled) {
        subButton.setEnabled(enabled);
    }

    public void setAddEnable(boolean enabled) {
        addButton.setEnabled(enabled);
    }

    public void setEditTextEnable(boolean enabled) {
        numberEdit.setEnabled(enabled);
    }

    public void setOnNumChangeListener(OnNumChangeListener numChangeListener) {
        this.numChangeListener = numChangeListener;
    }

    /**
     * Disables the whole control when both bounds are 0, since no other value is allowed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (minNum == 0 && maxNum == 0) {
            setEnabled(false);
        }
    }

    public void onInitialized() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setEditTextLayoutWidth(int editLayoutWidth) {
        this.editLayoutWidth = editLayoutWidth;
        applyLayoutParams();
    }

    public void setEditTextLayoutHeight(int editLayoutHeight) {
        this.editLayoutHeight = editLayoutHeight;
        applyLayoutParams();
    }

    /**
     * Non-positive values are ignored. The stored value is the lower limit applyLayoutParams uses
     * for editLayoutHeight.
     */
    public void setEditTextMinimumHeight(int minimumHeight) {
        if (minimumHeight > 0) {
            this.editMinimumHeight = minimumHeight;
            numberEdit.setMinimumHeight(AppUtil.dipToPx(context, minimumHeight));
        }
    }

    /**
     * Stored as the lower limit for editLayoutWidth and the minimum width applyLayoutParams sets.
     */
    public void setEditTextMinimumWidth(int minimumWidth) {
        if (minimumWidth > 0) {
            this.editMinWidth = minimumWidth;
            numberEdit.setMinimumWidth(AppUtil.dipToPx(context, minimumWidth));
        }
    }

    /**
     * Stored as the lower limit applyLayoutParams applies to editHeight.
     */
    public void setEditTextMinHeight(int minHeight) {
        if (minHeight > 0) {
            this.editMinHeight = minHeight;
            numberEdit.setMinHeight(AppUtil.dipToPx(context, minHeight));
        }
    }

    public void setEditTextHeight(int editHeight) {
        this.editHeight = editHeight;
        applyLayoutParams();
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marks this change as button driven before setText triggers the watcher.
            userInput = true;

            String currentValue = numberEdit.getText().toString();
            // Empty text is reset to minNum without notifying the listener.
            if (currentValue == null || currentValue.equals("")) {
                currentNum = minNum;
                numberEdit.setText(String.valueOf(minNum));
                return;
            }

            if (v.getTag().equals("+")) {
                currentNum++;
                // A step that would end below minNum is undone and the text shows minNum with no
                // notify; for example, minNum 0, value 0 and "-" gives -1, which is put back to 0.
                if (currentNum < minNum) {
                    currentNum--;
                    numberEdit.setText(String.valueOf(minNum));
                } else {
                    numberEdit.setText(String.valueOf(currentNum));
                    if (numChangeListener != null) {
                        numChangeListener.onNumChanged(currentNum);
                    }
                }
            } else if (v.getTag().equals("-")){
                currentNum--;
                if (currentNum < minNum) {
                    currentNum++;
                    numberEdit.setText(String.valueOf(minNum));
                } else {
                    numberEdit.setText(String.valueOf(currentNum));
                    if (numChangeListener != null) {
                        numChangeListener.onNumChanged(currentNum);
                    }
                }
            }
        }
    }

    class NumTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Selects the characters that are about to be replaced.
            numberEdit.setSelection(0, count);
            numberEdit.setSelectAllOnFocus(true);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString().trim();
            // The watcher removes itself before its own setText below and adds itself back at the
            // end, so that write does not start another pass.
            numberEdit.removeTextChangedListener(textWatcher);
            if (programmaticChange == false) {
                if (value == null || value.equals("")) {
                    currentNum = minNum;
                    value = String.valueOf(minNum);
                } else {
                    int tampVal = Integer.parseInt(value);
                    // Example with minNum 0 and maxNum 5: typing 9 becomes "5" and disables plus;
                    // typing 0 disables minus. Plus stays enabled at the minimum only when the
                    // range holds more than one value.
                    if (tampVal <= minNum) {
                        value = String.valueOf(minNum);
                        subButton.setEnabled(false);
                        addButton.setEnabled(minNum < maxNum);
                    } else if (tampVal >= maxNum) {
                        value = String.valueOf(maxNum);
                        addButton.setEnabled(false);
                        subButton.setEnabled(minNum < maxNum);
                    } else {
                        addButton.setEnabled(true);
                        subButton.setEnabled(true);
                    }
                }
                InputMethodManager imm = (InputMethodManager) numberEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // A button press consumes the userInput flag; a keyboard edit on the active input
                // target schedules a notify 1500 ms later.
                if (imm.isActive(numberEdit)) {
                    if (userInput) {
                        userInput = false;
                    } else {
                        if (numChangeListener != null) {
                            handler.sendEmptyMessageDelayed(NotifyHandler.MSG_NOTIFY, 1500);
                        }
                    }
                } else {
                    userInput = false;
                }
            } else {
                programmaticChange = false;
            }
            numberEdit.setText(value);
            numberEdit.setSelection(value.length());
            // currentNum is taken from the final text, so it ends up matching what is shown after
            // clamping.
            currentNum = Integer.valueOf(value);
            numberEdit.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Delivers the delayed keyboard notify. The weak reference holds the context, and once it is
     * collected, queued messages are dropped.
     */
    class NotifyHandler<T> extends Handler {
        private WeakReference<T> ref;

        public NotifyHandler(T cls) {
            this.ref = new WeakReference<>(cls);
        }

        protected static final int MSG_NOTIFY = 1;

        @Override
        public void handleMessage(Message msg) {
            if (ref.get() == null) {
                return;
            }
            // This acts as a debounce: a later MSG_NOTIFY still queued means another edit came
            // within 1500 ms, so only the last one reports. For example, typing "1" and then "12"
            // quickly reports 12 once.
            if (hasMessages(MSG_NOTIFY)) {
            } else {
                if (numChangeListener != null) {
                    numChangeListener.onNumChanged(currentNum);
                }
            }
        }
    }

    public interface OnNumChangeListener {
        void onNumChanged(int value);
    }
}
