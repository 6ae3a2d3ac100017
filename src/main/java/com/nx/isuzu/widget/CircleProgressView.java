/*
 * A custom View that draws a ring of 30 bitmap ticks, one every 10 degrees, each shown gray or
 * white depending on an animated value. setValue resets progress and runs a one-second ease-out
 * animation from 0 to maxValue. Each update turns the value into a count of lit ticks, one per 50
 * units, and invalidates only when that count grows. onDraw re-reads the view size and places and
 * rotates each tick on a circle through circleX/circleY. onMeasure falls back to 400 px when the
 * parent gives no exact size.
 */
package com.nx.isuzu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.nx.isuzu.R;
import com.nx.kv.baselibrary.log.L;
import com.nx.kv.commonutils.DensityUtil;

import java.text.DecimalFormat;

public class CircleProgressView extends View {

    /**
     * Serves as the default for both width and height in measure(): the full size under
     * UNSPECIFIED and the cap under AT_MOST.
     */
    private static final int DEFAULT_MIN_WIDTH = 400;
    private int width;
    private int height;
    private int[] doughnutColors = {0xFFA51693, 0xFF5266D6, 0xFF5266D6, 0xFFA51693};
    private int circleColor;
    private float currentValue = 0;
    private Paint paint = new Paint();
    /**
     * Number of ticks drawn white, equal to the animated value divided by 50 and truncated, so a
     * value of 1500 or more lights all 30.
     */
    private int CurrentProgress = 0;

    private int diameter = 500;

    /**
     * Field initialisers run after the View super constructor, so getContext() already returns the
     * context passed in.
     */
    private final int DEGREE_PROGRESS_DISTANCE = dipToPx(8);
    private float progressWidth = dipToPx(10);

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void resetParams() {
        width = getWidth();
        height = getHeight();
    }

    private void initPaint() {
        paint.reset();
        paint.setAntiAlias(true);
    }


    public void setValue(float maxValue, float currentValue, int circleColor) {
        // Both counters reset so a second call replays from zero. No invalidate happens here, so
        // the old ticks stay on screen until an update crosses the first 50-unit step.
        this.currentValue = 0;
        CurrentProgress = 0;
        this.circleColor = circleColor;

        //开始动画
        ValueAnimator anim = ValueAnimator.ofFloat(0, maxValue);
        anim.setDuration(1000);
        anim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // Ease-out cubic: at x = 0.5, f = 0.5 and the result is 1 - 0.125 = 0.875, so most
                // of the rise happens early.
                float f = 1 - x;
                return 1 - (f * f * f);// y=1-(1-x)^3
            }

        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                CircleProgressView.this.currentValue = (float) valueAnimator.getAnimatedValue();
                // Redraws only when the whole number of 50-unit steps grows. Going from 149 to 151
                // raises the count from 2 to 3 and triggers one invalidate, while 151 to 199
                // triggers none. If maxValue is below 50, the count stays 0 and no redraw is
                // requested.
                if ((int) (CircleProgressView.this.currentValue / 50) > CurrentProgress) {
                    CircleProgressView.this.CurrentProgress = (int) (CircleProgressView.this.currentValue / 50);
                    CircleProgressView.this.invalidate();
                }

            }
        });
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int mProgressRadius = DensityUtil.getScreenWidth(getContext()) * 25 / 1080;

        DecimalFormat df = new DecimalFormat("0.0");

        // Size is re-read on every draw so circleX/circleY use the current layout.
        resetParams();
        int stateheight = height / 2;
        int statewidth = width / 2;
        initPaint();

        // The gray bitmap marks ticks not yet reached and the white one marks lit ticks.
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.gray_progress);
        Bitmap mBitmap1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.white_progress);

        Matrix ma = new Matrix();

        int radius = Math.min(width, height) / 2;
        for (int i = 0; i < 30; i++) {
            // The translation puts the bitmap's top-left corner on the circle point. For i = 9 the
            // angle is 90, giving roughly (width/2, height/2 + radius).
            ma.setTranslate(circleX(i * 10), circleY(i * 10));
            L.i("x" + circleX(i * 10));
            L.i("y" + circleY(i * 10));
            // preRotate is applied before the translation, so the tick turns about its own centre
            // by the same angle that placed it.
            ma.preRotate(i * 10, mBitmap1.getWidth() / 2.0F, mBitmap1.getHeight() / 2.0F);
            // Indices below CurrentProgress use the white bitmap, so index 0 lights first once the
            // value reaches 50.
            canvas.drawBitmap(i < CurrentProgress ? mBitmap1 : mBitmap, ma, paint);
        }


    }


    /**
     * 测量此控件的宽高
     * MeasureSpec 测量详细说明类，由模式和尺寸组成，其中模式有三类
     * EXACTLY 确切的,表示设置了精确的值，一般当childView设置其宽、高为精确值、match_parent时，ViewGroup会将其设置为EXACTLY；
     * AT_MOST 最大,表示子布局被限制在一个最大值内，一般当childView设置其宽、高为wrap_content时，ViewGroup会将其设置为AT_MOST；
     * UNSPECIFIED 未指定,表示子布局想要多大就多大，一般出现在相对自身大小来说的，如ScrollView中的childView一般会出现；
     * 可通过MeasureSpec.getMode(widthMeasureSpec)得到详细模式
     * 可通过MeasureSpec.getSize(widthMeasureSpec)得到详细尺寸
     **/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measure(widthMeasureSpec);
        int measuredHeight = measure(heightMeasureSpec);

        // 最终将转化的值设置进去
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * 转化测量模式，为了防止无限扩大的情况
     */
    private int measure(int sizeMeasureSpect) {
        int result = 0;
        int mode = MeasureSpec.getMode(sizeMeasureSpect);
        int size = MeasureSpec.getSize(sizeMeasureSpect);
        switch (mode) {
            //Mode=EXACTLY时，一般是设置了明确的值或者是MATCH_PARENT
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            //Mode=AT_MOST时，一般是设置为WRAP_CONTENT
            //此时设置的大小为最大值，所以不能大于自身设置的值
            case MeasureSpec.AT_MOST:
                // Under wrap_content, a parent offering 300 px gives 300, while one offering 800
                // px gives 400.
                result = Math.min(DEFAULT_MIN_WIDTH, size);
                break;
            //MeasureSpec.UNSPECIFIED未指明的
            default:
                result = DEFAULT_MIN_WIDTH;
        }
        return result;
    }

    //dp转px
    private int dipToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, truncated to
        // 28 px.
        return (int) (dp * density + (dp >= 0 ? 1 : -1) * 0.5f);
    }


    /**
     * Point on a circle of radius half the smaller side, centred in the view; for a 600 px view,
     * angle 0 gives (600, 300).
     */
    private float circleX(int angle) {
        return (float) (width / 2.0 + Math.min(width, height) / 2.0 * Math.cos(3.14 * angle / 180));
    }

    /**
     * Same circle as circleX but with sine. Screen y grows downward, so increasing angles run
     * clockwise.
     */
    private float circleY(int angle) {
        return (float) (height / 2.0 + Math.min(width, height) / 2.0 * Math.sin(3.14 * angle / 180));
    }
}
