/*
 * Renders a rotatable circular dial image with a row of stage captions below it: a centred caption
 * plus a dimmed neighbour on each side. Touch moves inside the circle add up to a rotation angle,
 * and onDraw applies each step to one shared Matrix. snapAngle maps the angle to the nearest
 * 45-degree step, sets the caption index and slides the side captions. On release or tap,
 * updateRotation snaps the angle and sets needsInit, so the next onDraw rebuilds the matrix from
 * the absolute angle and resets the side captions. getIndex and getStringCurrentIndex expose the
 * selected step as a position from 0 to 7.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.util.AppUtil;

public class CircleView extends View {

    // Bitmap 有 main_pic 和 text 两张
    private final float[] srcPoints;
    /**
     * srcPoints holds the corners of the diameter-sized square at the bitmap origin and dstPoints
     * the same corners shifted right by bitmapLeft, so setPolyToPoly on their four point pairs
     * yields a pure horizontal translation that centres the bitmap.
     */
    private final float[] dstPoints;

    private Matrix matrix;                      // 渲染的 matrix，主要用 setRotate()、postRotate() 和 setPolyToPoly() 方法
    private Bitmap mainBitmap;                  // 圆形位图
    private Bitmap textBitmap;                  // 圆心文字位图
    private Paint paint;

    private final int defaultIndex = 6;         // 默认文字
    /**
     * onDraw also reads index-1 and index+1, and normalizeIndex keeps the value between 2 and 11
     * so both reads stay inside stageTexts.
     */
    private int index = defaultIndex;           // 当前居中文字的下标

    private PointF topPoint;                    // 圆最顶部的点
    private PointF center;                      // 圆心
    private PointF downPoint;
    private PointF movePoint;
    /**
     * Positive values mean clockwise on screen; touch handling reduces positive values modulo 360
     * but leaves negative ones unreduced.
     */
    private float angle;                        // 当前的角度
    private boolean touching;                   // 当前正在触摸
    /**
     * Holds the rotation from the latest move step: onDraw post-rotates by it and the caption
     * slide helpers scale by it. The rebuild branch of onDraw resets it to 0, which is how
     * ACTION_UP recognises a tap.
     */
    private float lastDelta;                    // 上一次的角度差

    /**
     * Set in onMeasure to half the padded measured width; isInside compares a touch's distance
     * from the bitmap centre against it.
     */
    private int radius;
    private float diameter;                     // 圆直径

    private float bitmapLeft;                   // Bitmap左边坐标
    /**
     * Equals the bitmap width, so the dial is handled as a square; the text bitmap and captions
     * are placed relative to this y.
     */
    private float textY;

    /**
     * While false, onDraw rotates by lastDelta on top of the existing matrix; while true it
     * rebuilds the matrix from angle.
     */
    private boolean needsInit;                  // 松开手后第一次绘制需要重置矩阵

    private float screenWidth;                  // 宽度
    private float offsetTop;                    // 控件距顶部

    private TextPaint titlePaint;               // 中心文字画笔
    private TextPaint subPaint;
    private float titleTextWidth;               // 中心文字的长度
    private float subTextWidth;                 // 周边文字的长度
    private float centerTextX;                  // 中心文字起始X点
    private float leftTextX;                    // 中心文字起始X点向左偏移后的坐标
    private float rightX;                       // 右侧文字开始X坐标
    private float currentX;                     // 左侧文字开始X坐标
    private final int sideOffset;               // 两侧文字的水平偏移
    private final int bitmapWidth;              // Bitmap原始宽度

    /**
     * Fourteen entries in which entry i and entry i+8 hold the same text for i from 0 to 5, so the
     * caption pattern repeats every eight positions.
     */
    private String[] stageTexts = {             // 待选阶段
            "软装：摆好沙发挂窗帘",
            "竣工：安装地板和收尾",
            "油漆：木漆墙漆刷刷刷",
            "泥木：贴砖吊顶打柜子",
            "水电：铺设电线埋水管",
            "拆改：拆拆砌砌改户型",
            "设计：挑选方案定预算",
            "交房：欢欢喜喜拿钥匙",
            "软装：摆好沙发挂窗帘",
            "竣工：安装地板和收尾",
            "油漆：木漆墙漆刷刷刷",
            "泥木：贴砖吊顶打柜子",
            "水电：铺设电线埋水管",
            "拆改：拆拆砌砌改户型"
    };
    /**
     * Indexed by getIndex, whose result stays between 0 and 7 for any index from 0 to 13.
     */
    private String[] stageNames = {             // 阶段名称
            "设计阶段",
            "交房阶段",
            "已竣工阶段",
            "已竣工阶段",
            "油漆阶段",
            "泥木阶段",
            "水电阶段",
            "拆改阶段"
    };

    private final int gapSize;
    private final int titleTextSize;
    private final int subTextSize;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        downPoint = new PointF();
        movePoint = new PointF();
        center = new PointF();
        topPoint = new PointF();
        lastDelta = 0f;

        matrix = new Matrix();
        touching = false;
        mainBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_main);
        textBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_text);
        needsInit = false;

        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);                       // 保持屏幕常亮

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // bitmapWidth and diameter both take the main bitmap's width, and textY below takes the
        // same value.
        bitmapWidth = mainBitmap.getWidth();
        diameter = mainBitmap.getWidth();
        textY = diameter;
        screenWidth = App.screenWidth;
        // offsetTop only enters the height requested in onMeasure.
        offsetTop = context.getResources().getDimensionPixelSize(R.dimen.dp_length_70);

        titleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_sp_17);
        subTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_sp_15);
        titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTypeface(App.fallbackTypeface);
        titlePaint.setColor(Color.WHITE);

        subPaint = new TextPaint();
        subPaint.setAntiAlias(true);
        subPaint.setTypeface(App.fallbackTypeface);
        subPaint.setColor(Color.WHITE);
        subPaint.setAlpha(136);
        subPaint.setTextSize(subTextSize);
        // Both widths are measured from the first entry only, so every caption is positioned as if
        // it had that width; all entries have the same character count.
        subTextWidth = subPaint.measureText(stageTexts[0]);
        titlePaint.setTextSize(titleTextSize);
        titleTextWidth = titlePaint.measureText(stageTexts[0]);
        // Centres the title caption on the screen width, e.g. screen 1080 and text width 340 give
        // 370.
        centerTextX = (App.screenWidth - titleTextWidth) / 2;
        sideOffset = context.getResources().getDimensionPixelSize(R.dimen.dp_length_50);
        leftTextX = centerTextX - sideOffset;
        // The left neighbour starts off-screen so only its last sideOffset pixels show, and the
        // right neighbour starts sideOffset pixels before the right edge.
        currentX = -subTextWidth + sideOffset;
        rightX = App.screenWidth - sideOffset;

        // Bitmap的 srcPoints 和 dstPoints 坐标
        srcPoints = new float[8];
        srcPoints[0] = srcPoints[1] = 0;
        srcPoints[2] = diameter;
        srcPoints[3] = 0;
        srcPoints[4] = diameter;
        srcPoints[5] = textY;
        srcPoints[6] = 0;
        srcPoints[7] = textY;
        bitmapLeft = (App.screenWidth - diameter) / 2;
        dstPoints = new float[8];
        dstPoints[0] = bitmapLeft;
        dstPoints[1] = 0;
        dstPoints[2] = bitmapLeft + diameter;
        dstPoints[3] = 0;
        dstPoints[4] = bitmapLeft + diameter;
        dstPoints[5] = textY;
        dstPoints[6] = bitmapLeft;
        dstPoints[7] = textY;

        // The centre is in view coordinates, and topPoint sits straight above it at y 0;
        // angleBetween measures all angles about this centre.
        center.set(bitmapLeft + diameter / 2, textY / 2);
        topPoint.set(center.x, 0);
        // srcPoints.length >> 1 gives 8 / 2 = 4 point pairs.
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, srcPoints.length >> 1);
        gapSize = context.getResources().getDimensionPixelSize(R.dimen.dp_length_30);

    }

    /**
     * A value below 2 becomes 9 and a value above 11 becomes 4.
     */
    private void normalizeIndex() {
        if (index - 2 < 0) {
            index = 9;
        } else if (index + 2 > stageTexts.length - 1) {
            index = 4;
        }
    }

    /**
     * 判断旋转的角度，旋转1/8
     * @param isOut 是否同时移动两侧文字
     * @param rotate 需要判断的角度
     */
    private float snapAngle(boolean isOut, float rotate) {
        // Buckets |rotate| into 45-degree steps, sets index for the bucket and returns the signed
        // snap target. For example, rotate 100 falls in (67.5, 112.5], so it sets index 4 and
        // returns 90. With isOut true, r above 90 then calls advanceTexts.
        boolean clockwise = rotate > 0 ? true : false;
        float result = 0.0f;
        float r = Math.abs(rotate);
        // Within 22.5 degrees either side the angle snaps back to 0 with index 6 and falls through
        // to return the initial result 0.
        if (r <= 45 + 22.5f) {
            if (r > 22.5f) {
                if (clockwise) {
                    index = 5;
                    if (isOut) {
                        if (r <= 45) {
                            retreatTexts();
                        } else {
                            advanceTexts();
                        }
                    }
                    return 45;
                } else {
                    index = 7;
                    if (isOut) {
                        if (r <= 45) {
                            advanceTexts();
                        } else {
                            retreatTexts();
                        }
                    }
                    return -45;
                }
            } else {
                // r is an absolute value, so this test always holds.
                if (r >= 0) {
                    index = 6;
                    if (isOut) {
                        if (clockwise) {
                            advanceTexts();
                        } else {
                            retreatTexts();
                        }
                    }
                }
            }
        } else if (r <= 90 + 22.5f) {
            if (clockwise) {
                index = 4;
                if (isOut) {
                    if (r <= 90) {
                        retreatTexts();
                    } else {
                        advanceTexts();
                    }
                }
                return 90;
            } else {
                index = 8;
                if (isOut) {
                    if (r <= 90) {
                        advanceTexts();
                    } else {
                        retreatTexts();
                    }
                }
                return -90;
            }
        } else if (r <= 135 + 22.5f) {
            if (clockwise) {
                index = 3;
                if (isOut) {
                    if (r <= 135) {
                        retreatTexts();
                    } else {
                        advanceTexts();
                    }
                }
                return 135;
            } else {
                index = 9;
                if (isOut) {
                    if (r <= 135) {
                        advanceTexts();
                    } else {
                        retreatTexts();
                    }
                }
                return -135;
            }
        } else if (r <= 203.5f) {
            if (clockwise) {
                index = 2;
                if (isOut) {
                    if (r <= 180) {
                        retreatTexts();
                    } else {
                        advanceTexts();
                    }
                }
                return 180;
            } else {
                index = 10;
                if (isOut) {
                    if (r <= 180) {
                        advanceTexts();
                    } else {
                        retreatTexts();
                    }
                }
                return -180;
            }
        } else if (r > 203.5f && r <= 248.5f) {
            if (clockwise) {
                index = 9;
                if (isOut) {
                    if (r <= 225) {
                        retreatTexts();
                    } else {
                        advanceTexts();
                    }
                }
                return 225;
            } else {
                index = 11;
                if (isOut) {
                    if (r <= 225) {
                        advanceTexts();
                    } else {
                        retreatTexts();
                    }
                }
                return -225;
            }
        } else if (r > 248.5f && r <= 293.5f) {
            if (clockwise) {
                index = 8;
                if (isOut) {
                    if (r <= 270) {
                        retreatTexts();
                    } else {
                        advanceTexts();
                    }
                }
                return 270;
            } else {
                index = 4;
                if (isOut) {
                    if (r <= 270) {
                        advanceTexts();
                    } else {
                        retreatTexts();
                    }
                }
                return -270;
            }
        } else if (r > 293.5f && r <= 338.5f) {
            if (clockwise) {
                index = 7;
                if (isOut) {
                    if (r <= 315) {
                        retreatTexts();
                    } else {
                        advanceTexts();
                    }
                }
                return 315;
            } else {
                index = 5;
                if (isOut) {
                    if (r <= 315) {
                        advanceTexts();
                    } else {
                        retreatTexts();
                    }
                }
                return -315;
            }
        } else if (r > 338.5f) {
            if (clockwise) {
                index = 6;
                if (isOut) {
                    retreatTexts();
                } else {
                    advanceTexts();
                }
                return 360;
            } else {
                return -360f;
            }
        }
        return result;
    }

    /**
     * 松开手之后，图片归位
     */
    private void updateRotation() {
        if (angle == 0) return;
        // The first pass only finds the snap target; the second pass on the snapped angle sets
        // index and the caption positions. Example: angle 100 snaps to 90, then the second pass
        // sets index 4, and since r equals 90 it calls retreatTexts.
        float r = snapAngle(false, angle % 360);
        // Java's % keeps the sign, so a -360 result becomes 0 and -45 stays -45.
        angle = r % 360;
        snapAngle(true, angle);
        postInvalidate();
    }

    private float distance(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float angleBetween(PointF start, PointF target) {
        // 由余弦定理来算 cos(C) = (a ^ 2 + b ^ 2 - c ^ 2) / (2 * a * b)
        double a = distance(center, start);
        double c = distance(start, target);
        double b = distance(center, target);
        // Equal distances, including both points lying on the centre, return 0 before the
        // division.
        if (a == b) return 0;
        double cosC = (a * a + b * b - c * c) / (2 * a * b);
        // Rounding can push cosC just above 1, where acos would return NaN.
        if (cosC >= 1) cosC = 1;
        float delta = (float) toDegrees(Math.acos(cosC));
        // 由向量积(c x d)，判断两个向量相对位置
        PointF vStart = new PointF(start.x - center.x, start.y - center.y);
        PointF vTarget = new PointF(target.x - center.x, target.y - center.y);
        // The sign comes from the cross product's z value. Since y grows downward, a negative
        // value is a counterclockwise turn on screen. For example, going from (r, 0) to (0, r)
        // relative to the centre gives r*r > 0, a clockwise +90.
        if (vStart.x * vTarget.y - vStart.y * vTarget.x < 0) delta = -delta;
        return delta;
    }

    private boolean isInside(PointF p) {
        // radius stays 0 until the first measure pass.
        return distance(p, center) <= radius ? true : false;
    }

    private void advanceTexts() {
        // Slides the left caption by leftTextX + subTextWidth and the right caption by sideOffset
        // per 22.5 degrees of lastDelta; e.g. lastDelta 4.5 applies 0.2 of each step.
        currentX += (leftTextX + subTextWidth) * (lastDelta % 360) / 22.5f;
        rightX += sideOffset * (lastDelta % 360) / 22.5f;
    }

    private void retreatTexts() {
        // Uses the opposite pairing: sideOffset for the left caption, and the distance from the
        // title's right neighbourhood to the screen edge for the right one.
        currentX += sideOffset * (lastDelta % 360) / 22.5f;
        rightX += (App.screenWidth - centerTextX - sideOffset) * (lastDelta % 360) / 22.5f;
    }

    public int getIndex() {
        // Indexes 6 to 13 subtract 6 and lower values add 2, e.g. the default 6 gives 0, index 4
        // gives 6 and index 11 gives 5.
        int currentIndex = index - 6;
        if (index >= 6) {
            return currentIndex;
        }
        return index + 2;
    }

    public String getStringCurrentIndex() {
        int index = getIndex();
        return AppUtil.getStageName(stageNames[index]);
    }

    /**
     * Accepts 0 to 7 and turns counterclockwise 45 degrees per step before snapping. For example,
     * step 2 from angle 0 gives -90 and index 8, and getIndex then returns 2.
     */
    public void setIndx(int step) {
        if (step > 7 || step < 0) {
            return;
        }
        angle -= 45 * step;
        updateRotation();
        touching = false;
        // Makes the next onDraw rebuild the matrix from the new absolute angle instead of
        // post-rotating by lastDelta.
        needsInit = true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mainBitmap == null) {
            return;
        }
        if (needsInit) {
            needsInit = false;
            // Rotates about the bitmap's own centre in bitmap coordinates, then adds bitmapLeft to
            // the x translation, which reproduces the constructor's placement with the rotation
            // applied.
            matrix.setRotate(angle, diameter / 2, diameter / 2);
            // 平移到需要的位置
            float m[] = new float[9];
            matrix.getValues(m);
            m[Matrix.MTRANS_X] += bitmapLeft;
            matrix.setValues(m);
            // Resetting lastDelta and both caption positions returns the captions to their rest
            // layout.
            lastDelta = 0;
            currentX = -subTextWidth + sideOffset;
            rightX = App.screenWidth - sideOffset;
        } else {
            // 绕圆心旋转
            matrix.postRotate(lastDelta % 360, center.x, center.y);
            int currentIndx = index;
            // The previous index is kept so that a change of bucket can be detected after
            // snapAngle updates index and slides the captions.
            snapAngle(true, angle % 360);
            normalizeIndex();

            // When the centred caption changes, the side captions jump. On a clockwise drag the
            // left one moves fully off-screen and the right one moves to the title position; a
            // counterclockwise drag mirrors this.
            if (angle != 0) {
                if (lastDelta > 0) {
                    if (!stageTexts[index].equals(stageTexts[currentIndx])) {
                        currentX = -subTextWidth;
                        rightX = centerTextX;
                    }
                } else if (lastDelta < 0) {
                    if (!stageTexts[index].equals(stageTexts[currentIndx])) {
                        currentX = centerTextX;
                        rightX = App.screenWidth;
                    }
                }
            }

        }

        // Side captions are drawn first so the dial bitmaps are painted over them; they share the
        // baseline two gaps below textY.
        canvas.drawText(stageTexts[index - 1], currentX, textY + gapSize * 2, subPaint);
        canvas.drawText(stageTexts[index + 1], rightX, textY + gapSize * 2, subPaint);


        canvas.drawBitmap(mainBitmap, matrix, paint);
        // The text bitmap is drawn unrotated at x 0, one gap below the dial.
        canvas.drawBitmap(textBitmap, 0, textY + gapSize, paint);


        // The title is drawn last so it sits on top of everything else.
        canvas.drawText(stageTexts[index], centerTextX, textY + gapSize * 2, titlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 全屏宽度，高度为 offsetTop + diameter + gapSize
        int widthSize;
        int heightSize;

        int w;
        int h;

        w = App.screenWidth;
        // The view asks for the full screen width and offsetTop + diameter + gapSize in height.
        // EXACTLY takes the spec size and AT_MOST takes the smaller of the two, e.g. a desired 500
        // against AT_MOST 400 gives 400. UNSPECIFIED keeps the desired size.
        h = (int)(offsetTop + diameter + gapSize);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            w = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            w = Math.min(w, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            h = Math.min(h, heightSize);
        }

        //MUST CALL THIS
        setMeasuredDimension(w, h);
        // Read after setMeasuredDimension because it uses getMeasuredWidth; the shift by one
        // halves the padded width.
        radius = ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) >> 1);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                PointF p = new PointF(event.getX(), event.getY());
                // A touch that starts outside the circle leaves touching false, so its later moves
                // are ignored.
                touching = isInside(p);
                if (touching) {
                    downPoint.set(p.x, p.y);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                refreshDrawableState();
                if (touching) {
                    movePoint.set(event.getX(), event.getY());
                    // Measures from the previous finger position, so angle grows one step at a
                    // time.
                    lastDelta = angleBetween(downPoint, movePoint);
                    if (lastDelta == 0) break;
                    angle += lastDelta;
                    // Only a positive remainder replaces the angle: 370 becomes 10, while -370 and
                    // 360 stay as they are because their remainders, -10 and 0, are not positive.
                    angle = angle % 360 > 0 ? angle % 360 : angle;
                    postInvalidate();
                    // The next move measures from this point.
                    downPoint.set(movePoint);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touching) {
                    // A zero lastDelta means no move happened since the last rebuild, so the
                    // release counts as a tap. Subtracting the angle from topPoint to the tap
                    // turns the tapped spot toward the top; e.g. a tap at the right gives +90, so
                    // angle drops by 90.
                    if (lastDelta == 0) {
                        movePoint.set(event.getX(), event.getY());
                        angle -= angleBetween(topPoint, movePoint);
                    }
                }
                // This runs for every release, including touches that started outside the circle.
                updateRotation();
                touching = false;
                needsInit = true;
                break;
            }
        }
        // Returning true consumes every event, including those outside the circle.
        return true;
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Used to convert the acos result in angleBetween.
     */
    public static double toDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }

}
