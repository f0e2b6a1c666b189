/*
 * Rows are placed from selectedIndex and offset. onDraw puts the row that is i rows from the
 * selection at the centre plus i row heights, minus offset. onTouchEvent adds the drag distance to
 * offset, and each time offset passes half a row it steps selectedIndex through moveSelection and
 * takes one row height off. On release offset goes back to zero, so the wheel rests on the
 * selected row, and the listener is told. Row height is the inner height divided by visibleItems.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows of its data with the selected row in the middle
 * between two lines. Dragging scrolls it; on release it settles on the nearest row and reports that
 * row to the listener. Not cyclic stops at both ends; cyclic wraps around. Curved tilts the rows
 * away from the middle.
 */
public class WheelView extends View {

	public interface OnItemSelectedListener {
		void onItemSelected(WheelView wheelView, Object item, int position);
	}

	/**
	 * Holds the items given to setData; each row shows String.valueOf of its item.
	 */
	private final List<Object> data = new ArrayList<Object>();
	private int visibleItems = 3;
	private boolean cyclic;
	private boolean curved;
	private int selectedIndex;
	private OnItemSelectedListener listener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused by every curved row in onDraw.
	 */
	private final Camera camera = new Camera();
	private final Matrix matrix = new Matrix();
	/** Scroll offset in pixels from the selected row; positive moves the rows up. */
	private float offset;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		textPaint.setTextSize(size);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setTextSize(size);
		selectedPaint.setColor(Color.BLACK);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(1);
	}

	public void setVisibleItems(int count) {
		// Kept at 1 or more so itemHeight and the curve angle never divide by zero.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCurved(boolean curved) {
		this.curved = curved;
		invalidate();
	}

	public void setData(List<?> items) {
		data.clear();
		if (items != null) {
			data.addAll(items);
		}
		// New data always starts at the first row with no scroll.
		selectedIndex = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public Object getSelectedItemData() {
		if (data.isEmpty()) {
			return null;
		}
		// Null when there is no data, as checked above.
		return data.get(selectedIndex);
	}

	private float itemHeight() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (h <= 0) {
			// Before layout the height is 0; this fallback matches the row height that onMeasure
			// asks for.
			return textPaint.getTextSize() * 2.5f;
		}
		return (float) h / visibleItems;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 2.5 text sizes per visible row plus padding, and resolveSize lets the parent's
		// spec limit that. An unspecified width falls back to four text sizes.
		int wanted = (int) (textPaint.getTextSize() * 2.5f * visibleItems) + getPaddingTop() + getPaddingBottom();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (textPaint.getTextSize() * 4);
		}
		setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemH = itemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, linePaint);
		canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, linePaint);
		if (data.isEmpty()) {
			return;
		}
		// Draws one row more than half on each side so a row sliding in during a drag is already
		// drawn; with 5 visible rows i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = selectedIndex + i;
			if (cyclic) {
				// Example with 10 items: index -1 becomes ((-1 % 10) + 10) % 10 = 9, the last
				// item.
				index = ((index % data.size()) + data.size()) % data.size();
			} else if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * itemH - offset;
			// Skips rows lying more than one row outside the view.
			if (y < -itemH || y > getHeight() + itemH) {
				continue;
			}
			// The row within half a row of the centre uses the selected paint.
			Paint paint = Math.abs(y - centerY) < itemH / 2 ? selectedPaint : textPaint;
			String text = String.valueOf(data.get(index));
			// Moves the baseline so the text's vertical centre sits on y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			if (curved) {
				// The tilt grows with distance from the centre: with 5 visible rows, a row two
				// rows away is tilted 2/5 of 90, which is 36 degrees.
				float angle = (y - centerY) / (itemH * visibleItems) * 90f;
				canvas.save();
				camera.save();
				camera.rotateX(-angle);
				camera.getMatrix(matrix);
				camera.restore();
				// Moves the rotation pivot from the canvas origin to the row's own centre.
				matrix.preTranslate(-centerX, -y);
				matrix.postTranslate(centerX, y);
				canvas.concat(matrix);
				canvas.drawText(text, centerX, baseline, paint);
				canvas.restore();
			} else {
				canvas.drawText(text, centerX, baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float itemH = itemHeight();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops parents such as scroll containers from taking the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				// Dragging the finger up makes offset positive, which brings later rows toward the
				// centre.
				offset += lastY - event.getY();
				lastY = event.getY();
				// Whole rows scrolled past move the selection.
				while (offset >= itemH / 2) {
					if (!moveSelection(1)) {
						// At a non-cyclic end the wheel can be pulled at most half a row past the
						// end row.
						offset = Math.min(offset, itemH / 2);
						break;
					}
					// Example with itemH 100: an offset of 60 selects the next row and becomes
					// -40, so the drawn rows stay under the finger.
					offset -= itemH;
				}
				while (offset <= -itemH / 2) {
					if (!moveSelection(-1)) {
						offset = Math.max(offset, -itemH / 2);
						break;
					}
					offset += itemH;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Snaps to the selected row. The listener is called on every release or cancel,
				// even when the selection did not change.
				offset = 0;
				invalidate();
				if (listener != null) {
					listener.onItemSelected(this, getSelectedItemData(), selectedIndex);
				}
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					// Only a real release counts as a click.
					performClick();
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// onTouchEvent calls this on each ACTION_UP; it hands over to View, so click listeners and
		// accessibility events still fire.
		return super.performClick();
	}

	/**
	 * When a non-cyclic wheel is already at an end, returns false and changes nothing; a cyclic
	 * wheel always moves.
	 */
	private boolean moveSelection(int step) {
		int next = selectedIndex + step;
		if (cyclic) {
			selectedIndex = ((next % data.size()) + data.size()) % data.size();
			return true;
		}
		if (next < 0 || next >= data.size()) {
			return false;
		}
		selectedIndex = next;
		return true;
	}
}
