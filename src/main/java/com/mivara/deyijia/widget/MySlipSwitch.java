/*
 * A two-state slide switch drawn from a background bitmap and a slider bitmap. A touch down inside
 * the background starts a drag, moves update the slider's x, and the up sets the state by whether
 * it lands in the right half. The listener is notified only when that state changes. The
 * background shown follows the last finger x, while the slider's resting spot follows isChecked.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivara.deyijia.R;

/**
 * 描述：MySlipSwitch滑动开关的控件
 */
public class MySlipSwitch extends View implements View.OnTouchListener {
	
	public interface OnSwitchListener {
		public abstract void onSwitchChanged(boolean isSwitchOn);
	}
	
	// 开关状态
	private boolean isChecked = false;// 默认是false
	// 是否在滑动
	private boolean isDragging = false;
	// 开关打开bitmap
	private Bitmap switchOnBitmap;
	// 开关关闭bitmap
	private Bitmap switchOffBitmap;
	// 滑块bitmap
	private Bitmap sliderBitmap;
	
	// 滑块的矩形范围
	private Rect onRect, offRect;
	
	private float currentX;
	private float downX;
	private boolean hasSwitchListener = false;
	
	private OnSwitchListener switchListener;
	
	public MySlipSwitch(Context context) {
		super(context);
		initView();
	}
	
	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		//背景图片设置
		setBitmaps(R.drawable.bkg_switch, R.drawable.bkg_switch,
				R.drawable.btn_slip);
		//注册监听
		setOnTouchListener(this);
	}
	
	/**
	 * Decodes the three resources; the on and off slider rectangles come from the off background's
	 * width and the slider's size, e.g. a 100 wide background and 40 wide slider put the on slider
	 * at 60.
	 */
	public void setBitmaps(int switchOnBitmap, int switchOffBitmap,
			int sliderBitmap) {
		this.switchOnBitmap = BitmapFactory.decodeResource(getResources(),
				switchOnBitmap);
		this.switchOffBitmap = BitmapFactory.decodeResource(getResources(),
				switchOffBitmap);
		this.sliderBitmap = BitmapFactory
				.decodeResource(getResources(), sliderBitmap);
		this.onRect = new Rect(this.switchOffBitmap.getWidth()
				- this.sliderBitmap.getWidth(), 0, this.switchOffBitmap.getWidth(),
				this.sliderBitmap.getHeight());
		this.offRect = new Rect(0, 0, this.sliderBitmap.getWidth(),
				this.sliderBitmap.getHeight());
	}
	
	protected void updateSwitchState(boolean isChecked) {
		this.isChecked = isChecked;
		this.invalidate();
	}
	
	protected boolean getSwitchState() {
		return isChecked;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;
		// The background is chosen by comparing with half its width, using integer division.
		if (currentX < (switchOnBitmap.getWidth() / 2)) {
			// 画关闭状态的背景
			canvas.drawBitmap(switchOffBitmap, matrix, paint);
		} else {
			// 画打开状态的背景
			canvas.drawBitmap(switchOnBitmap, matrix, paint);
		}
		// 拖动时滑块跟随手指
		if (isDragging) {
			// While dragging, the slider is centred on the finger and pins to the end past the
			// right edge, e.g. a finger at 30 draws it at 10.
			if (currentX > switchOnBitmap.getWidth()) {
				x = switchOnBitmap.getWidth() - sliderBitmap.getWidth();
			} else {
				x = currentX - (sliderBitmap.getWidth() / 2);
			}
		} else {
			x = isChecked ? onRect.left : offRect.left;
		}
		// Clamps to 0 through background width minus slider width, so a finger at 10 gives -10 and
		// draws at 0.
		if (x < 0) {
			x = 0;
		} else if (x > (switchOnBitmap.getWidth() - sliderBitmap.getWidth())) {
			x = switchOnBitmap.getWidth() - sliderBitmap.getWidth();
		}
		canvas.drawBitmap(sliderBitmap, x, 0, paint);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down outside the background does not start a drag.
				if (event.getX() > switchOnBitmap.getWidth()
						|| event.getY() > switchOnBitmap.getHeight()) {
					return false;
				} else {
					isDragging = true;
					downX = event.getX();
					currentX = downX;
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				currentX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				isDragging = false;
				boolean lastStatus = isChecked;
				// A release at or past half the width turns the switch on: with width 100, a
				// release at 50 is on.
				isChecked = event.getX() >= (switchOnBitmap.getWidth() / 2);
				if (hasSwitchListener && (lastStatus != isChecked)) {
					switchListener.onSwitchChanged(isChecked);
				}
				break;
			default:
				break;
		}
		this.invalidate();
		return true;
	}
	
	/**
	 * 设置开关状态切换的监听器
	 *
	 * @param listener
	 */
	public void setOnSwitchListener(OnSwitchListener listener) {
		switchListener = listener;
		hasSwitchListener = true;
	}
	
	/**
	 * 设置开关的状态
	 *
	 * @param flag
	 *            传入的开关状态
	 */
	public void setSwitchState(boolean flag) {
		// Changes only the field; no redraw is requested here and the listener is not told.
		isChecked = flag;
	}
	
}
