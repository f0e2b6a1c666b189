/*
 * Builds a GradientDrawable background for a TextView from styled XML attributes: a solid fill or
 * three-stop gradient, a stroke with optional dashes, a shape, corner radii and gradient settings.
 * One drawable object is kept in a field and mutated in place afterwards, by the touch handler,
 * which swaps in a pressed color on down and restores the fill or gradient on up or cancel, and by
 * the public setters. Every method after construction depends on background having been created by
 * initAttributes.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mivara.deyijia.R;

public class ShapeTextView extends TextView {


    /**
     * Created once in initAttributes; touch handling and setters change it in place and then hand
     * it back to setBackground.
     */
    GradientDrawable background;

    private boolean pressEffectDisabled;       // 禁用按压效果
    /**
     * A value of 0, the default when the attribute is absent, turns the press effect off, since
     * both touch branches test for nonzero.
     */
    private int pressedColor;                  // 点击时按压颜色
    private int solidColor;                     // 填充色

    private int startColor;                     // 渐变开始色
    private int endColor;                       // 渐变结束色
    private int centerColor;                    // 渐变中间色

    private int cornerRadius;                   // 圆角弧度
    private int topLeftRadius;                  // 左上圆角
    private int topRightRadius;                 // 右上圆角
    private int bottomLeftRadius;               // 左下圆角
    private int bottomRightRadius;              // 右下圆角

    private int strokeColor;                    // 描边颜色
    private int strokeWidth;                    // 描边宽度
    private int dashWidth;                      // 虚线描边宽度
    private int dashGap;                        // 虚线间隔宽度

    private int borderSize;

    private int gradientType;                   // 渐变类型：线性渐变/径向渐变/扫描型渐变
    private int orientationIndex;               // 渐变方向
    private int gradientRadius;                 // 渐变半径
    private boolean useLevel;                   // 是否启用LEVEL

    private int shapeType;                      // 产生什么形状，矩形，圆形等

    /**
     * Every constructor runs initAttributes after super, so the built drawable replaces any
     * background the superclass applied.
     */
    public ShapeTextView(Context context) {
        super(context, null);
        initAttributes(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 将属性值转换为渐变方向
     */
    private GradientDrawable.Orientation toOrientation(int index) {
        GradientDrawable.Orientation orientation = null;
        switch (index){
            case 0: orientation = GradientDrawable.Orientation.BL_TR; break;
            case 1: orientation = GradientDrawable.Orientation.BOTTOM_TOP; break;
            case 2: orientation = GradientDrawable.Orientation.BR_TL; break;
            case 3: orientation = GradientDrawable.Orientation.LEFT_RIGHT; break;
            case 4: orientation = GradientDrawable.Orientation.RIGHT_LEFT; break;
            case 5: orientation = GradientDrawable.Orientation.TL_BR; break;
            case 6: orientation = GradientDrawable.Orientation.TOP_BOTTOM; break;
            case 7: orientation = GradientDrawable.Orientation.TR_BL; break;
        }
        return orientation;
    }

    /**
     * 初始化
     */
    private void initAttributes(Context context, AttributeSet attrs){
        // Colors default to 0 and dimensions to 0; getDimension returns pixels as a float that the
        // casts truncate, so 4.7px becomes 4.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ShapeTextview);
        solidColor = attributes.getColor(R.styleable.ShapeTextview_stvSolidColor, 0);
        strokeColor = attributes.getColor(R.styleable.ShapeTextview_stvStrokeColor, 0);
        startColor = attributes.getColor(R.styleable.ShapeTextview_stvStartColor, 0);
        endColor = attributes.getColor(R.styleable.ShapeTextview_stvEndColor, 0);
        centerColor = attributes.getColor(R.styleable.ShapeTextview_stvCenterColor, 0);
        pressedColor = attributes.getColor(R.styleable.ShapeTextview_stvPressedColor, 0);

        cornerRadius = (int) attributes.getDimension(R.styleable.ShapeTextview_stvCornerRadius, 0);
        topLeftRadius = (int) attributes.getDimension(R.styleable.ShapeTextview_stvTopLeftRadius, 0);
        topRightRadius = (int) attributes.getDimension(R.styleable.ShapeTextview_stvTopRightRadius, 0);
        bottomLeftRadius = (int) attributes.getDimension(R.styleable.ShapeTextview_stvBottomLeftRadius, 0);
        bottomRightRadius = (int) attributes.getDimension(R.styleable.ShapeTextview_stvBottomRightRadius, 0);

        strokeWidth = (int) attributes.getDimension(R.styleable.ShapeTextview_stvStrokeWidth, 0);
        dashWidth = (int) attributes.getDimension(R.styleable.ShapeTextview_stvDashWidth, 0);
        dashGap = (int) attributes.getDimension(R.styleable.ShapeTextview_stvDashGap, 0);

        borderSize = (int) attributes.getDimension(R.styleable.ShapeTextview_stvBorderSize, 0);

        gradientRadius = (int) attributes.getDimension(R.styleable.ShapeTextview_stvGradientRadius, 0);

        useLevel = attributes.getBoolean(R.styleable.ShapeTextview_stvUseLevel, false);

        pressEffectDisabled = attributes.getBoolean(R.styleable.ShapeTextview_stvPressEffectDisabled, false);

        // -1 marks each of these three enum attributes as not set, and the steps below skip the
        // matching setter for it.
        gradientType = attributes.getInt(R.styleable.ShapeTextview_stvGradientType, -1);
        orientationIndex = attributes.getInt(R.styleable.ShapeTextview_stvOrientation, -1);
        shapeType = attributes.getInt(R.styleable.ShapeTextview_stvShapeType, -1);

        background = new GradientDrawable();

        /*描边*/
        background.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
        /*渐变方向设置*/
        if (orientationIndex != -1) {
            // With an orientation the three gradient colors are used and solidColor is ignored;
            // without one only solidColor fills the shape.
            background.setOrientation(toOrientation(orientationIndex));
            /*指定渐变的开始色、中间色、结束色*/
            background.setColors(new int[]{startColor, centerColor, endColor});
        } else {
            background.setColor(solidColor); // 填充颜色
        }
        /* 设置形状 */
        if (shapeType != -1) {
            // The value goes straight to setShape, so the attribute integers must equal
            // GradientDrawable shape constants such as OVAL.
            background.setShape(shapeType);
        }
        /*非椭圆时设置圆角：cornerRadius 不为 0 时统一设置，否则分别设置4个角的半径*/
        if (shapeType != GradientDrawable.OVAL) {
            if (cornerRadius != 0) {
                background.setCornerRadius(cornerRadius);
            } else {
                background.setCornerRadii(new float[]{topLeftRadius, topLeftRadius,
                        topRightRadius, topRightRadius,
                        bottomRightRadius, bottomRightRadius,
                        bottomLeftRadius, bottomLeftRadius});
            }
        }
        /* 设置是否启用LEVEL */
        if (useLevel) {
            background.setUseLevel(useLevel);
        }
        /* 指定GradientType */
        if (gradientType != -1) {
            // Passed unchanged, so the attribute must equal LINEAR_GRADIENT, RADIAL_GRADIENT or
            // SWEEP_GRADIENT.
            background.setGradientType(gradientType);
        }
        /* 设置渐变半径 */
        background.setGradientRadius(gradientRadius);

        setBackground(background);
    }

    /**
     * Reapplies the stored fill and stroke, which is how a color given to setStroke_Color becomes
     * visible; the two-argument setStroke draws a solid line and setColor replaces any gradient.
     */
    public void refreshBackground() {
        background.setColor(solidColor);
        background.setStroke(strokeWidth, strokeColor);
        setBackground(background);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first so click handling still works; returning true regardless keeps
        // the view receiving the whole gesture.
        super.onTouchEvent(event);
        if (!pressEffectDisabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Restores the gradient when an orientation was set, otherwise the solid fill,
                    // undoing the flat pressed color set on down.
                    if(pressedColor != 0) {
                        if (orientationIndex != -1) {
                            background.setColors(new int[]{startColor, centerColor, endColor});
                        } else {
                            background.setColor(solidColor);
                        }
                        setBackground(background);
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    if (pressedColor != 0){
                        // A single color replaces the whole gradient while the finger is down.
                        background.setColor(pressedColor);
                        setBackground(background);
                        postInvalidate();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 设置是否禁用按压效果
     * @param flag true 禁用 false 启用
     */
    public void setIsClick(boolean flag) {
        // Takes effect from the next touch event; a press already showing its color is still
        // restored on up.
        this.pressEffectDisabled = flag;
    }
    /**
     * 设置填充色
     */
    public void setSolidColor(int color) {
        // Replaces a gradient with this flat color, though a later up or cancel with a pressed
        // color set brings the gradient back.
        this.solidColor = color;
        background.setColor(solidColor);
        setBackground(background);
    }

    /**
     * 设置边框颜色
     */
    public void setStroke_Color(int color) {
        // Only stores the value; nothing is redrawn until refreshBackground runs.
        this.strokeColor = color;
    }

}
