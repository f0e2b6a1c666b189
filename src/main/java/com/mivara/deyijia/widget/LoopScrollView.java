/*
 * Shows its child pages as a horizontally looping carousel with a 3D tilt. Measuring and layout
 * size each direct child, which must be a ViewGroup, to pageWidth by pageHeight and place them
 * edge to edge, then reset the scroll to currentPage's slot. Drawing paints each child three
 * times: shifted one strip width left, shifted one strip width right, and in place. Each copy is
 * tilted by a Camera according to its side of currentPage and how far the scroll has left the
 * resting offset. Dragging scrolls directly; on release smoothScrollToPage picks a target, moves
 * one child from one end to the other and starts the Scroller, which computeScroll advances frame
 * by frame. currentPage is never reassigned here, so the loop works by reordering children rather
 * than by changing the page index.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ImageLoader2;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Both a ViewGroup and the click listener that onMeasure attaches to every grandchild view, so a
 * tap on any page's content arrives in onClick.
 */
public class LoopScrollView extends ViewGroup implements View.OnClickListener{

    /**
     * Selects which copy of a child is drawn (shifted left, in place, shifted right); the same
     * values also record scrollDirection for a click.
     */
    private static final int SIDE_LEFT = 0;  
    private static final int SIDE_CENTER = 1;  
    private static final int SIDE_RIGHT = 2;
    /**
     * Release velocity threshold in pixels per second, compared unscaled against the tracker's
     * value in onTouchEvent.
     */
    private static final int MIN_FLING_VELOCITY = 600;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Feeds the velocity-based duration in smoothScrollToPage together with SPEED_FACTOR; a fling
     * of 2500 px/s adds 0.4 times the base duration.
     */
    private static final float SCROLL_SPEED_REFERENCE = 2500.0f;
    private static final float SPEED_FACTOR = 0.4f;
    /*子view的起始和结束外边距*/
    private int itemMarginStart;
    private int itemMarginEnd;
    /*滚动时的缩放比*/
    private static final float SIDE_SCALE = 0.75f;
    /*滚动时的3d效果中被出去的内容的移动距离*/
    private static final float ROTATE_TRANSLATE_X = 75.0f;
    /*
     * 滚动时的3d效果中的立体移动距离*/
    private static final float ROTATE_TRANSLATE_Z = 250.0f;
    /*
     * 整体旋转的倾斜角度*/
    private static final float ROTATE_DEGREES = 20.0f;
    /**
     * The screen is at rest.
     */
    private static final int STATE_IDLE = 0;

    /**
     * The user is actively dragging the flipper.
     */
    private static final int STATE_DRAGGING = 1;

    /**
     * The flipper is settling after the user lifted their finger.
     */
    private static final int STATE_SETTLING = 2;
    /**
     * 滑动的状态
     */
    private int dragState = STATE_IDLE;
    /*当前页数*/
    private int currentPage=1;
    /*最小页数*/
    private int minPage=currentPage - 1;
    /*最大页数*/
    private int maxPage = currentPage + 1;
    /*滚动的最小滑动距离*/
    private float flingDistance = 30;
    /*分发或者说触摸的事件id*/
    private int activePointerId=INVALID_POINTER_ID;
    /*系统设置的最小移动距离*/
    private int touchSlop = 0;
    /*默认的滚动的时间*/
    private int defaultDuration=200;
    
	/**
	 * 记录上一次触摸的x坐标
	 */
	private float lastMotionX;
	/**
	 * 这个是手指的速度追踪器
	 */
	private VelocityTracker velocityTracker;
	/**
	 * 最大的滑动速度
	 */
	private int maxFlingVelocity;
	/**
	 * 插值器
	 */
	private OvershootScrollInterpolator interpolator;
	/**
	 * 这个是动画的控制器
	 */
	private Scroller scroller;	
	/**
	 * 用于计算子view 3D旋转的camera
	 */
	private Camera camera;
	/**
	 * camera的matrix
	 */
	private Matrix matrix;
	/**显示的长宽，自己设置的*/
    private int pageWidth;
    /**
     * Together with pageWidth this is both the measured size of the view and the slot each child
     * is laid out in; child i starts at i*pageWidth.
     */
    private int pageHeight;
    /**
     * 真个viewgroup的每一个item的padding
     */
    private int padding;
    /**
     * 子view的长宽
     */
    private int itemWidth;
    /**
     * itemWidth and itemHeight are forced onto every grandchild's LayoutParams in onMeasure, not
     * onto the pages themselves.
     */
    private int itemHeight;
    /**
     * 屏幕宽度
     */
    private final int screenWidth;
    /**
     * 分发的方向
     */
    private int scrollDirection = SIDE_CENTER;
    /**
     * 注册的点击事件，
     */
    private OnLoopViewItemClickListener itemClickListener;
    /**
     * 更新标记，onLayout中用到了
     */
    private boolean needsLayout;

    
	/** 
     * 构造方法初始化
     * @param context 
     */  
	public LoopScrollView(Context context,AttributeSet attribute){
		super(context,attribute);
		//初始化判断逻辑的一些数据
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // screenWidth drives the default item size, so the carousel scales with the display rather
        // than with its parent.
        screenWidth = dm.widthPixels;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        interpolator = new OvershootScrollInterpolator();
        // The Scroller shares the interpolator instance, so retuning tension in smoothScrollToPage
        // changes the curve of the next scroll.
        scroller = new Scroller(context, interpolator);
        camera = new Camera();
        matrix = new Matrix();
        final TypedArray a = context.obtainStyledAttributes(attribute,R.styleable.LoopScrollView);
        /*子view之间的起始偏移距离*/
		padding = a.getDimensionPixelSize(R.styleable.LoopScrollView_lsvPadding, 0);
		/*子view的长宽控制*/
		itemWidth = (int)(((float)screenWidth/5)*3f);
		// The item is three fifths of the screen wide and about 5/6 as tall as it is wide; on a
		// 1080 px wide screen that is 648 by 540.
		itemHeight = (int)((float)itemWidth*0.8333333333f);
		// Default page width is the item plus padding on both sides (padding<<1 doubles it), e.g.
		// 648 + 2*24 = 696; the default expression also writes pageWidth before the lookup, and
		// the lookup result then overwrites it.
		this.pageWidth = a.getDimensionPixelSize(R.styleable.LoopScrollView_lsvPageWidth, pageWidth =itemWidth+(padding<<1));
        // Default page height is item height plus 19 dp converted with the display density, e.g.
        // 540 + 57 = 597 at 3x density.
        this.pageHeight = a.getDimensionPixelSize(R.styleable.LoopScrollView_lsvPageHeight, pageHeight=(int)(itemHeight+TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, dm)));
		// Both margins start from lsvItemMarginStart, which defaults to a fifth of the screen
		// width; the next line overrides only the end margin, and only if its own attribute is
		// present.
		this.itemMarginEnd=this.itemMarginStart = a.getDimensionPixelSize(R.styleable.LoopScrollView_lsvItemMarginStart,itemMarginStart=(int)(((float)screenWidth/5)));
		this.itemMarginEnd = a.getDimensionPixelSize(R.styleable.LoopScrollView_lsvItemMarginEnd,itemMarginEnd);
		a.recycle();
	}
	
	/** 
     * 具备3D旋转的滚动view的绘制过程
     * @param canvas 画布 
     */  
	private void drawLoopChildren(Canvas canvas){
		/**
		 * 获取整个view的已绘制的时间
		 */
        final long drawingTime = getDrawingTime();
		int childCount  = this.getChildCount();
		int scrollX = getScrollX();
		for(int i=0;i<childCount;i++){
			//左、中、右三个位置各绘制一次
			drawRotatedChild(canvas,scrollX,i, drawingTime, SIDE_LEFT);
			drawRotatedChild(canvas,scrollX,i, drawingTime, SIDE_RIGHT);
			drawRotatedChild(canvas,scrollX,i, drawingTime, SIDE_CENTER);
		}
	}
	
	/** 
     * 根据3D效果缩放和移动控件的位置
     * @param canvas 画布
     * @param scrollX ,移动距离
     * @param child  子children 
     * @param drawingTime 
     * @param side 子类位置
     */  
	private void drawRotatedChild(Canvas canvas, int scrollX,int child, long drawingTime,int side){
			//获取子view
	        View view = getChildAt(child);
	        //y轴的中点
	        final int y = pageHeight/2;
	        //x轴的中点
	        final int childCenterX = pageWidth/2+pageWidth*child;
	        /**
	         * 先算出子view相对滑动位置的距离和单页宽度的比例。
	         */
	        float childDistance = (view.getLeft()-scrollX);
	        // Distance of the scroll from one page width, the resting offset of page 1: positive
	        // while dragged toward later pages, negative toward earlier ones.
	        int scrollDistance = scrollX-pageWidth;
	        // Fraction of a page between this child's left edge and the scroll position, e.g. a
	        // child at 648 with scrollX 810 gives 162/648 = 0.25; it scales the tilt so the effect
	        // grows as a page moves off centre.
	        float percent = Math.abs(childDistance/pageWidth);
	        final Camera camera = this.camera;
	        //matrix
	        final Matrix m = this.matrix;
	        /*
	         * 保存canvas的画布状态，restore时恢复
	         */
	        canvas.save();
	        // Shifts the canvas for the wrapped copies; the canvas.save above lets the final
	        // restore undo this together with the camera matrix.
	        if(side==SIDE_LEFT){//左边
	        	canvas.translate(-this.pageWidth*getChildCount(), 0);
	        }else if(side==SIDE_RIGHT){//右边
	        	canvas.translate(this.pageWidth*getChildCount(), 0);
	        }
	        // The camera state is saved and restored around each child's transform so rotations
	        // from earlier draws never accumulate.
	        camera.save();
	        
	        // Pages before the centre page: while the scroll is forward by more than half a page
	        // (pageWidth>>1, e.g. 324 for 648) they take the full 75/250/20 tilt one way, up to
	        // that the full tilt the other way, and at or behind rest the tilt is scaled by
	        // percent.
	        if(child<currentPage){//当前显示的左边	
	        	if(scrollDistance>0){
	        		if(scrollDistance>pageWidth>>1){
	        			camera.translate(-ROTATE_TRANSLATE_X,0,ROTATE_TRANSLATE_Z);
	        			camera.rotate(0, ROTATE_DEGREES, 0);
	        		}else{
	        			camera.translate(ROTATE_TRANSLATE_X,0,ROTATE_TRANSLATE_Z);
	        			camera.rotate(0, -ROTATE_DEGREES, 0);
	        		}
	        	}else{
		        	camera.translate(ROTATE_TRANSLATE_X*percent,0,ROTATE_TRANSLATE_Z*percent);
		        	camera.rotate(0, -ROTATE_DEGREES*percent, 0);
	        	}
	        }else if(child>currentPage){//当前显示的右边
	        	// Pages after the centre mirror the left case: scaled tilt while the scroll is at
	        	// or past rest, full tilt once it has moved back.
	        	if(scrollDistance>=0){
	        		camera.translate(-ROTATE_TRANSLATE_X*percent,0,ROTATE_TRANSLATE_Z*percent);
		        	camera.rotate(0,ROTATE_DEGREES*percent, 0);
	        	}else{
		        	// Shift binds tighter than the comparison, so this reads (-pageWidth)>>1, i.e.
		        	// minus half a page, e.g. -324 for 648.
		        	if(scrollDistance<-pageWidth>>1){
	        			camera.translate(ROTATE_TRANSLATE_X,0,ROTATE_TRANSLATE_Z);
	        			camera.rotate(0, -ROTATE_DEGREES, 0);
		        	}else{
			        	camera.translate(-ROTATE_TRANSLATE_X,0,ROTATE_TRANSLATE_Z);
			        	camera.rotate(0, +ROTATE_DEGREES, 0);
		        	}
	        	}
	        }else if(child==currentPage){//当前显示的中间位置 (动画)
	        	// The centre page tilts in proportion to how far it has left the view: at percent
	        	// 0.25 on a forward scroll it is offset 18.75 on x and 62.5 on z and turned -5
	        	// degrees about the y axis; at rest it is not transformed.
	        	if(scrollDistance>0){
	        		camera.translate(ROTATE_TRANSLATE_X*percent,0,ROTATE_TRANSLATE_Z*percent);
	        		camera.rotate(0, -ROTATE_DEGREES*percent, 0);
	        	}else if(scrollDistance<0){
	        		camera.translate(-ROTATE_TRANSLATE_X*percent,0,ROTATE_TRANSLATE_Z*percent);
	        		camera.rotate(0, ROTATE_DEGREES*percent, 0);
	        	}else{
		        	camera.translate(0,0,0);
	        	}
	        }
	        //将camera转为的matrix
	        camera.getMatrix(m);
	        // The matrix was read before this restore, so it holds this child's transform only.
	        camera.restore();
	        //以子view中心点为变换中心
	        m.preTranslate(-childCenterX, -y);
	        // preTranslate and postTranslate move the pivot to the child's centre (pageWidth/2 +
	        // pageWidth*child, pageHeight/2), so the tilt turns the page in place instead of
	        // around the view's origin.
	        m.postTranslate(childCenterX, y);
	        //将translated+rotated视图的矩阵与画布做最终的结合
	        canvas.concat(m);
	        //单独的重新绘制单独的view
	        drawChild(canvas, view, drawingTime);
	        //恢复到上一次保存位置的图层状态
	        canvas.restore();
	}
	
	/** 
	 * 切换动画时，根据移动距离缩放
	 * @param canvas 
	 * @param child
	 * @param drawingTime
	 * @param side
	 */
	private void drawScaledChild(Canvas canvas,int child, long drawingTime,int side){
		//获取子view
        View view = getChildAt(child);
        //子view的左边界
        final int x = view.getLeft();
        //控件滚动值
        final int scrollX = getScrollX();
        final int scrollDistance = scrollX-pageWidth;
        //子view的left减去当前scrollX，除以pageWidth
        final float percent = Math.abs((float)(x-scrollX)/pageWidth);
        final int height = view.getMeasuredHeight()/2;
        // Pivot x is the child's centre slot derived from its index; pivot y is half its measured
        // height.
        final int childCenterPos = view.getMeasuredWidth()/2+pageWidth*child;
        
        canvas.save();
        if(side==SIDE_LEFT){
        	canvas.translate(-this.pageWidth*getChildCount(), 0);
        }else if(side==SIDE_RIGHT){
        	canvas.translate(this.pageWidth*getChildCount(), 0);
        }
        
        // Scale falls linearly from 1 at percent 0 to SIDE_SCALE 0.75 at percent 1, e.g. percent
        // 0.4 gives 0.9; side pages keep the fixed 0.75 while the scroll moves away from them and
        // take the linear value while it moves toward them.
        if(child<currentPage){//当前显示的左边
        	if(scrollDistance>=0){
            	canvas.scale(SIDE_SCALE, SIDE_SCALE, childCenterPos, height);
        	}else{
            	float forCenter = 1f-percent*0.25f;
            	canvas.scale(forCenter, forCenter, childCenterPos, height);
        	}
        }else if(child>currentPage){//当前显示的右边
        	if(scrollDistance>=0){
            	float forCenter = 1f-percent*0.25f;
            	canvas.scale(forCenter, forCenter, childCenterPos, height);
        	}else{
            	canvas.scale(SIDE_SCALE, SIDE_SCALE, childCenterPos, height);
        	}
        }else{//当前显示的中间位置 (动画)
            float forCenter = 1f-percent*0.25f;
        	canvas.scale(forCenter, forCenter, childCenterPos, height);
        }
        //单独的重新绘制单独的view
        drawChild(canvas, view, drawingTime);
        canvas.restore();
	}
	
	
	/**
	 * 丢给上层处理，不在此处理
	 * @param child
	 */
	private void onItemClicked(View child) {
	    // Nothing happens without a listener, not even the page move. lastMotionX, the last touch
	    // x in this view's own coordinates, is compared with getLeft and getRight, the view's
	    // edges in its parent; beyond either edge the carousel also moves one page that way before
	    // the listener is told.
	    if (itemClickListener != null) {
	        if (lastMotionX < this.getLeft()) {
	        	scrollDirection = SIDE_LEFT;
	            moveToPage(currentPage - 1);
	        } else if(lastMotionX > this.getRight()) {
	            scrollDirection = SIDE_RIGHT;
	            moveToPage(currentPage + 1);
	        } else {
	            scrollDirection = SIDE_CENTER;
	        }
	        itemClickListener.onItemClick(child);
	    }
	}
	/** 
	 * 回收velocitytracker
	 */
	private void releaseVelocityTracker() {
		// The null check lets release run from both intercept and touch handling; nulling makes
		// onTouchEvent obtain a fresh tracker for the next gesture.
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	/**
	 * 将最后一个子view放置到第一个
	 */
	private void shiftLastChildToFront(){
		int childCount = getChildCount();
		int index = childCount-1;
		View removedChild = getChildAt(index);
		// Adding at index 0 pushes every other child one index later; onLayout only repositions
		// them because smoothScrollToPage sets needsLayout.
		this.removeViewAt(index);
		this.addView(removedChild,0);
	}
   /**
     * 将第一个放置到最后面
     */
	private void shiftFirstChildToEnd(){
		int childCount = getChildCount();
		View removedChild = getChildAt(0);
		this.removeViewAt(0);
		// After the removal there are childCount-1 children, so index childCount-1 appends at the
		// end.
		this.addView(removedChild,childCount-1);
	}
	/**
	 * 切换到指定页码，不使用回弹插值,点两侧控件切换时
	 * @param page
	 */
	private void moveToPage(int page){
		// Without easing, tension 0 gives a plain cubic ease-out with no overshoot, and velocity 0
		// picks the fixed duration.
		smoothScrollToPage(page, 0, false);
	}
	
	/**
	 * 平滑的滚动
	 * @param page 
	 * @param velocity 速度
	 * @param easeOut 是否使用插值
	 */
	private void smoothScrollToPage(int page,int velocity,boolean easeOut){
		//将未更新的view更新
		needsLayout = true;
		//最小返回0，最大不能超过childcount-1
		final int child = Math.max(0,Math.min(page, getChildCount()-1));
		//获取当前滚动值
		int scrollX = getScrollX();
		/**
		 * 新page，目标值应该在哪儿，page*pagewidth
		 */
		final int startValue = pageWidth*child;
		/*滑动间距，最小为1*/
		int span = Math.max(1, Math.abs(child-currentPage));
		/*默认的滚动时间*/
		int defaultDuration = 100*(span+1);
        // A running scroll is stopped first so its end position does not compete with the new one.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        //根据滚动宽度个数，来设置返回动画的插值器
		if(easeOut){
			// Overshoot shrinks with distance: tension 1.3 for one page, 0.65 for two.
			interpolator.scaleTensionByPages(span);
		}else{
			interpolator.disableOvershoot();
		}
		// Leftward flings arrive negative; only speed matters for duration.
		velocity = Math.abs(velocity);
		// Calculate the duration of the scroll animation based on velocity.
		int duration;
		// Faster flings shorten the extra time: with base 200 ms, 2500 px/s gives 200 + 200*0.4 =
		// 280 and 5000 px/s gives 240; without velocity it is base + 100. This value is only
		// passed to awakenScrollBars, while the Scroller gets twice the pixel distance as its
		// duration in ms.
		if (velocity > 0) {
			//根据滑动速度来控制滑动的时间
			duration = (int) (defaultDuration + (defaultDuration / (velocity / SCROLL_SPEED_REFERENCE)) * SPEED_FACTOR);
		} else {
			duration = defaultDuration+100;
		}
		awakenScrollBars(duration);
		// Already at the target: no child is moved and no scroll starts.
		if(scrollX!=startValue){
			int moveAmountLeft = startValue - scrollX;
			// Forward case, e.g. page width 648, scrollX 1037, target 2 (startValue 1296): the
			// first child moves to the end, the start becomes 1037 + 648 - 1296 = 389, and the
			// scroll runs 259 px to 648, where the old page 2 now sits at index 1.
			if(child>currentPage){
				//第一个子view移到最后，起始位置随之调整
				shiftFirstChildToEnd();
				scrollX += pageWidth - startValue;
			}else if(child<currentPage){
				//最后一个子view移到最前，起始位置随之调整
				shiftLastChildToFront();
				// Backward case: the target is index 0, so the distance is -scrollX; after the
				// last child moves to the front every page sits one slot later, so the start gains
				// pageWidth, e.g. scrollX 259 scrolls from 907 back to 648.
				moveAmountLeft = -scrollX;
				scrollX += pageWidth;
			}
			//移动至应该在的位置，同时刷新view
			scroller.startScroll(scrollX,0,moveAmountLeft,0,Math.abs(moveAmountLeft)*2);
			invalidate();
		}
	}
	
	   /** 
     * scroller的滚动控制
     */  
	@Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs; each frame applies the
        // position, and postInvalidate asks for another frame, which calls this again until the
        // Scroller finishes.
        if (scroller.computeScrollOffset()) {
        	//移动
        	 scrollTo(scroller.getCurrX(), scroller.getCurrY());
             postInvalidate();
        }
    }

	/** 
	 * 在子view的绘制阶段，根据滑动位置对每个子view做3D旋转绘制
     * @param canvas 画布
     */  
	@Override  
    protected void dispatchDraw(Canvas canvas) {
        // Replaces the default child drawing entirely, so children are only ever drawn through the
        // tilted three-copy path.
        drawLoopChildren(canvas);
	}
	
    /**
     * Touch-down position from dispatchTouchEvent, used only to compare horizontal against
     * vertical travel; reset to 0 at up or cancel.
     */
    float downX;
    float  downY;
    /**
     * 左右滑动为主时，禁止父控件拦截触摸事件
     */  
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once horizontal travel is at least the vertical travel, the parent is asked not to
			// intercept, so an enclosing vertical scroller does not take the drag; ties count as
			// horizontal, so a move with no travel also triggers it.
			if (Math.abs(ev.getX()-downX) - Math.abs(ev.getY()-downY) >= 0) {
				// 左右滑动
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downX = 0;
			downY = 0;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * 显示上一个childView
	 */
	public void showPreviousPage(){
		//直接跳过去
		moveToPage(currentPage - 1);
	}
	/**
     * 显示下一个childView
     */
	public void showNextPage(){
		moveToPage(currentPage + 1);
	}

	@Override
	public void onClick(View v) {
		// Reached from the grandchild views that onMeasure registers.
		onItemClicked(v);
	}

	/**
	 * 判断是否拦截触摸事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		boolean intercepted=false;
		
		// Once a drag is recognised, every further move is claimed without re-checking the slop.
		if ((action == MotionEvent.ACTION_MOVE) && (dragState != STATE_IDLE)) {
			//已经具备了滑动条件，不再做任何事情，
			return true;
		}
		
		switch (action) {
	        case MotionEvent.ACTION_MOVE:
	        	// If the tracked pointer is missing from this event, the first pointer is adopted
	        	// and lastMotionX is reset to it, so the slop is measured from there.
	        	int pointerIndex = ev.findPointerIndex(activePointerId);
	        	if (pointerIndex < 0) {
	        		pointerIndex = 0;
	        		activePointerId = ev.getPointerId(0);
	        		lastMotionX = ev.getX(0);
	        	}
	        	final float x = ev.getX(pointerIndex);
	            final int xDiff = (int) Math.abs(x - lastMotionX);
	            // Claims the gesture only after movement beyond touchSlop, so small movements
	            // still reach the child views as clicks.
	            if (xDiff > touchSlop) {
	                dragState = STATE_DRAGGING;
	                lastMotionX = x;
	            }
	            break;

	        case MotionEvent.ACTION_DOWN:
	        	lastMotionX = ev.getX();
	            activePointerId = ev.getPointerId(0);
	            // A down during a running scroll is intercepted at once, which sends the gesture
	            // to onTouchEvent, where the down aborts the animation.
	            dragState = scroller.isFinished() ? STATE_IDLE
	                    : STATE_DRAGGING;
	            break;

	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	        	dragState = STATE_IDLE;
	        	activePointerId = INVALID_POINTER_ID;
	        	releaseVelocityTracker();
	            break;

	        default:
	                break;
		}
        // Any non-idle state hands the rest of the gesture to onTouchEvent.
        intercepted = dragState != STATE_IDLE;
        return intercepted;
	}
	
	@Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs for a size change or after smoothScrollToPage reordered children; otherwise the
        // positions are kept.
        if (changed || needsLayout) {  
            int childLeft = 0;  
            final int childCount = getChildCount();  
            for (int i = 0; i < childCount; i++) {  
            	// Every direct child must be a ViewGroup; the cast throws otherwise.
            	final ViewGroup child = (ViewGroup) this.getChildAt(i);  
                // GONE children take no slot, so the next visible child takes their place in the
                // row.
                if (child.getVisibility() != View.GONE) {
                    
                    final int childWidth = pageWidth;  
                    child.layout(childLeft, 0, childLeft + childWidth, pageHeight);
                    childLeft += childWidth;
                }
            }
            needsLayout = false;
        }  
    }  


	@Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = pageWidth;
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightFinally = pageHeight;
        
        // Without a positive page size, the default ViewGroup measuring is used and no child
        // sizing or scroll reset happens.
        if(width<=0||heightFinally<=0){
        	//未设定页面尺寸时使用默认测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        	return;
        }
    	//ViewGroup的padding
        int heightPadding = (getPaddingTop() + getPaddingBottom());
        int widthPadding = (getPaddingLeft() + getPaddingRight());
        int childHeightMeasureSpec;
        int childWidthMeasureSpec;
        //定义子View的长宽
        int mMaxChildHeight =0;
        //PageView的高度和宽度设定
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
        	//遍历子view
            ViewGroup child = (ViewGroup) getChildAt(i);
            // Every grandchild is sized to the item size and given this view as its click listener
            // on each measure pass; null entries are skipped.
            for(int j = 0; j< child.getChildCount(); j++){
            	//遍历子view的子view
            	View kid = child.getChildAt(j);
            	if(kid==null)continue;
            	ViewGroup.LayoutParams kidLayParams = kid.getLayoutParams();
            	kidLayParams.width=itemWidth;
            	kidLayParams.height=itemHeight;
            	kid.setOnClickListener(this);
            }
            LayoutParams params = child.getLayoutParams();
            // Page LayoutParams are overwritten with the page size minus this view's padding, and
            // the same numbers become the child measure specs.
            int measureSpecWidth = params.width = pageWidth - widthPadding;
            int measureSpecHeight = params.height = pageHeight - heightPadding;
            
            if (measureSpecWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            	childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width - widthPadding, MeasureSpec.AT_MOST);
            } else {
            	childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width - widthPadding, MeasureSpec.EXACTLY);
            }
            if (measureSpecHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightFinally - heightPadding, MeasureSpec.AT_MOST);
            } else {
            	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightFinally - heightPadding, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthMeasureSpec,childHeightMeasureSpec);
            // The tallest measured page decides the height when the parent gives AT_MOST;
            // otherwise pageHeight is used as is.
            mMaxChildHeight = Math.max(mMaxChildHeight,child.getMeasuredHeight());
        }
        
        //子View测量完成后才能设置自身尺寸
        setMeasuredDimension(width,(heightMode == MeasureSpec.AT_MOST) ? mMaxChildHeight + heightPadding: heightFinally);
        // Every measure pass snaps the scroll to currentPage's slot (one page width for page 1),
        // which is where layout puts the centre page.
        scrollTo(currentPage*width, 0);
    }
	/**
	 * 处理滑动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(velocityTracker==null){
			// The tracker is created lazily on the first event and released at up or cancel, so
			// each gesture starts with no history.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		
		int action  = event.getAction();
		float x ,deltaX;
		switch (action){
			case MotionEvent.ACTION_DOWN:
				// Touching during a settle stops the animation where it is, and the drag continues
				// from there.
				if(!scroller.isFinished()){
					scroller.abortAnimation();
				}
				lastMotionX = event.getX();
				activePointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_MOVE:
				//拿到触摸对象的id
				int pointerIndex = event.findPointerIndex(activePointerId);
				if (pointerIndex < 0) {
					pointerIndex = 0;
					activePointerId = event.getPointerId(0);
					lastMotionX = event.getX(0);
				}
				x = event.getX(pointerIndex);
				// A finger moving left makes deltaX positive and increases the scroll, carrying
				// the content with the finger; fractions are dropped by the int cast.
				deltaX = (int)(lastMotionX-x);
				lastMotionX = x;
				scrollBy((int)deltaX, 0);
				// Also set here because a drag can reach onTouchEvent without passing through the
				// slop check in onInterceptTouchEvent, as when no child takes the down.
				dragState = STATE_DRAGGING;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				//向右为正的
				final VelocityTracker velocity = velocityTracker;
				// Velocity is in pixels per second, capped at the system maximum; positive means
				// the finger moved right, toward earlier pages.
				velocity.computeCurrentVelocity(1000, maxFlingVelocity);
				int initVelocity = (int)velocity.getXVelocity(activePointerId);
				// Only a recognised drag snaps; a tap leaves the position as it is.
				if(dragState==STATE_DRAGGING){
					final int width = getWidth();
					// offSet rounds the scroll to the nearest page: with width 648 and scrollX
					// 810, (810 + 324)/648 = 1; scrollOffset is the unrounded 1.25.
					int offSet = (getScrollX()+(width/2))/width;
	                float scrollOffset = (float) getScrollX() / width;
	                // A fast rightward fling goes back a page if the scroll is already short of
	                // the nearest page, else to currentPage, taking the smaller index, e.g.
	                // scrollX 518 gives offSet 1, scrollOffset 0.8, target min(1, 0) = 0.
	                if (initVelocity > MIN_FLING_VELOCITY && currentPage > 0) {
	                	//根据滑动的距离和速度，判断是否滚动至下一页和上一页
	                    smoothScrollToPage(Math.min(offSet, scrollOffset < offSet ? currentPage - 1 : currentPage), initVelocity,true);
	                } else if (initVelocity < -MIN_FLING_VELOCITY
	                        && currentPage < getChildCount() - 1) {
	                    // Mirror for leftward flings, taking the larger index; a slow release
	                    // snaps to offSet with overshoot.
	                    smoothScrollToPage(Math.max(offSet, scrollOffset > offSet ? currentPage + 1 : currentPage), initVelocity,true);
	                } else {
	                    smoothScrollToPage(offSet, 0,true);
	                }
				}
				releaseVelocityTracker();
				activePointerId = INVALID_POINTER_ID;
                dragState = STATE_IDLE;
				break;
		}
		// Always consumes the event so the rest of the gesture keeps arriving.
		return true;
	}
	
	/**
	 * 设置资源
	 */
	public void setDatas(ArrayList<String> strings){
		// An empty list leaves the current images untouched.
		if(strings.isEmpty())return;
		// Only as many pages as there are both children and URLs are filled; 5 pages and 3 URLs
		// fill pages 0 to 2, with URL i going to page i.
		final int lastCount = getChildCount() < strings.size() ? getChildCount() : strings.size();
		for (int i = 0; i < lastCount; i++) {
			//遍历子view
            ViewGroup child = (ViewGroup) getChildAt(i);
            for(int j = 0, pageChildCount = child.getChildCount(); j< pageChildCount; j++){
            	//遍历子view的子view
            	View kid = child.getChildAt(j);
            	
            	// Only the first non-null grandchild of each page gets an image, because of the
            	// break below, and it must be an ImageView.
            	if(child.getChildAt(j)!=null){
            		// The listener keeps only a weak reference, so each callback checks that the
            		// view still exists before changing its scale type.
            		final WeakReference<ImageView> ref = new WeakReference<ImageView>((ImageView)kid);
            		ImageLoader2.displayImage(ref.get(), strings.get(i), new ImageLoadingListener() {
    					@Override
    					public void onLoadingStarted(String imageUri, View view) {
    						// CENTER while loading and on failure or cancel; FIT_XY once the
    						// bitmap arrives, so it fills the item.
    						if (ref.get() != null) {
    							ref.get().setScaleType(ImageView.ScaleType.CENTER);
    						}
    					}

    					@Override
    					public void onLoadingFailed(String imageUri,
    							View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    						if (ref.get() != null) {
    							ref.get().setScaleType(ImageView.ScaleType.CENTER);
    						}
    					}

    					@Override
    					public void onLoadingCancelled(String imageUri, View view) {
    						if (ref.get() != null) {
    							ref.get().setScaleType(ImageView.ScaleType.CENTER);
    						}
    					}

    					@Override
    					public void onLoadingComplete(String imageUri, View view,
    							Bitmap loadedImage) {
    						if (ref.get() != null) {
    							ref.get().setScaleType(ImageView.ScaleType.FIT_XY);
    						}
    					}
            		}, false);
            		break;
	            }
        	}
    	}
	}
	
	/**
	 * Without a listener, clicks do nothing, including the side-page move.
	 */
	public void setOnLoopViewItemClickListener(OnLoopViewItemClickListener onLoopViewItemClickListener) {
	    this.itemClickListener = onLoopViewItemClickListener;
	}
	/** 
     * 点击事件接口
     * 
     */  
    public interface OnLoopViewItemClickListener {
        public void onItemClick(View item);
    }
    /** 
     * 滑动的动画插值器的构建
     * 
     */  
	private static class OvershootScrollInterpolator implements Interpolator {  
	    /**
	     * Overshoot tension for a one-page scroll.
	     */
	    private static final float DEFAULT_TENSION = 1.3f;  
	  
	  
	    private float tension = DEFAULT_TENSION;  
	  
	  
	    /**
	     * Tension 0 reduces the curve to t^3 + 1 with t shifted by -1, a cubic ease-out that ends
	     * exactly at 1 without passing it.
	     */
	    public void disableOvershoot(){
	        tension = 0;  
	    }
	    /**
	     * 差值Scale的计算，默认的是1.3，除以滑动的过的页数，如果页数不大于0时，直接用1.3值
	     * @param numberPage
	     */
	    public void scaleTensionByPages(int numberPage){  
	        // Divides the overshoot among the pages travelled; a numberPage of 0 or less keeps
	        // 1.3.
	        tension = numberPage > 0 ? DEFAULT_TENSION / numberPage : DEFAULT_TENSION;
	    }

	    @Override  
	    public float getInterpolation(float t) {  
	        t = t - 1.0f;  
	        // Overshoot curve: 0 at input 0, 1 at input 1, and above 1 near the end for positive
	        // tension; with 1.3, an input of 0.8 gives 0.04 * 0.84 + 1 = 1.0336.
	        return t * t * ((tension + 1.0f) * t + tension) + 1.0f;
	    }  
	}
}
