// Stand-in for WheelPicker (cn.aigestudio.wheelpicker:WheelPicker, package com.aigestudio.wheelpicker,
// not served): the members the app calls. A vertical wheel that keeps its data and the selected
// position, draws the items around the selection, and tells its listener when a drag picks an item.
package com.aigestudio.wheelpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int currentItemPosition;
    private OnItemSelectedListener listener;
    private boolean curved;
    private int visibleItemCount = 7;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private int itemTextSize;
    private int selectedItemTextSize;
    private Typeface typeface = Typeface.DEFAULT;
    private Typeface selectedTypeface = Typeface.DEFAULT;
    private float downY;
    private float dragOffset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTextSize = (int) (16 * context.getResources().getDisplayMetrics().scaledDensity);
        selectedItemTextSize = itemTextSize;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        currentItemPosition = clamp(currentItemPosition);
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        currentItemPosition = clamp(position);
        dragOffset = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public int getSelectedItemTextColor() {
        return selectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        requestLayout();
    }

    public int getSelectedItemTextSize() {
        return selectedItemTextSize;
    }

    public void setSelectedItemTextSize(int size) {
        selectedItemTextSize = size;
        requestLayout();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        invalidate();
    }

    public void setSelectedTypeface(Typeface typeface) {
        this.selectedTypeface = typeface;
        invalidate();
    }

    private int clamp(int position) {
        if (data.isEmpty()) return 0;
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private int itemHeight() {
        return (int) (Math.max(itemTextSize, selectedItemTextSize) * 1.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(Math.max(itemTextSize, selectedItemTextSize));
        float widest = 0;
        for (Object item : data) widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) return;
        int itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int half = visibleItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = currentItemPosition + i;
            if (position < 0 || position >= data.size()) continue;
            float offset = i * itemHeight + dragOffset;
            boolean selected = Math.abs(offset) < itemHeight / 2f;
            float scale = 1f;
            // Curved mode here only shrinks each item's text by the cosine of its distance from
            // the centre. The library's WheelPicker instead rotates each item in 3D with a Camera
            // and Matrix.
            if (curved) {
                double angle = Math.min(Math.PI / 2, Math.abs(offset) / (itemHeight * (half + 1f)) * Math.PI / 2);
                scale = (float) Math.cos(angle);
            }
            paint.setColor(selected ? selectedItemTextColor : itemTextColor);
            paint.setTypeface(selected ? selectedTypeface : typeface);
            paint.setTextSize((selected ? selectedItemTextSize : itemTextSize) * scale);
            float baseline = centerY + offset * scale - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(String.valueOf(data.get(position)), centerX, baseline, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragOffset = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            // On release, the wheel jumps straight to the nearest whole row dragged, with no fling
            // or settle animation. Only an ACTION_UP that changes the row calls the listener. The
            // library's WheelPicker flings with the release velocity through a Scroller and
            // reports the selection once the scroll has settled on an item.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps = Math.round(-(event.getY() - downY) / itemHeight());
                dragOffset = 0;
                int position = clamp(currentItemPosition + steps);
                boolean changed = position != currentItemPosition;
                currentItemPosition = position;
                invalidate();
                if (changed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    notifySelected();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Tells the listener which item is selected now. */
    protected void notifySelected() {
        if (listener != null && !data.isEmpty()) {
            listener.onItemSelected(this, data.get(currentItemPosition), currentItemPosition);
        }
    }
}
