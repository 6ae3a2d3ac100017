/*
 * Turns an EditText into a fixed-length numeric code field. The constructor reads the cell count,
 * spacing, line height and colours, caps the length at the cell count, and hides the cursor and
 * the default background. onDraw does not call the superclass, so it draws each entered character
 * itself, centred in its cell over its own bottom line. onTextChanged passes every change on to
 * the page's listener and reports completion when the length reaches the cell count.
 */
package com.nx.kv.cc.vcedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.nx.kv.cc.R;

/**
 * A code input of a fixed number of figures (vcet_figures, 4 by default), each drawn in its own cell over
 * a bottom line; the line of the next cell to fill takes the selected colour.
 */
public class VerificationCodeEditText extends EditText implements VerificationAction {

    /**
     * Cell count; it also sets the input length limit and the completion length.
     */
    private final int figures;
    private final int cellMargin;
    private final int lineHeight;
    private int bottomNormalColor;
    private int bottomSelectedColor;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnVerificationCodeChangedListener listener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeEditText, defStyleAttr, 0);
        figures = a.getInteger(R.styleable.VerificationCodeEditText_vcet_figures, 4);
        cellMargin = a.getDimensionPixelSize(R.styleable.VerificationCodeEditText_vcet_margin, Math.round(12 * density));
        lineHeight = a.getDimensionPixelSize(R.styleable.VerificationCodeEditText_vcet_bottomLineHeight, Math.round(2 * density));
        bottomNormalColor = a.getColor(R.styleable.VerificationCodeEditText_vcet_bottomLineNormalColor, Color.GRAY);
        bottomSelectedColor = a.getColor(R.styleable.VerificationCodeEditText_vcet_bottomLineSelectedColor, Color.WHITE);
        a.recycle();
        // The length cap keeps the text from going past figures, so the completion check at
        // equality is enough.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setLongClickable(false);
        // A clear background removes the EditText underline, leaving only the lines drawn in
        // onDraw.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setBottomSelectedColor(@ColorRes int bottomSelectedColor) {
        // Takes a colour resource id and resolves it here, unlike the constructor, which reads
        // colour values.
        this.bottomSelectedColor = ContextCompat.getColor(getContext(), bottomSelectedColor);
        postInvalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // EditText reports its first text from inside its own constructor, before this class is set up.
        if (listener == null) {
            return;
        }
        listener.onVerCodeChanged(text, start, lengthBefore, lengthAfter);
        // Fires on any change that leaves exactly figures characters, including a replacement in a
        // full field.
        if (text.length() == figures) {
            listener.onInputCompleted(text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Spreads cells across the padded width, e.g. width 400, margin 24, 4 figures: (400 - 72)
        // / 4 = 82 px per cell.
        float cellWidth = (width - cellMargin * (figures - 1)) / (float) figures;
        CharSequence text = getText();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the text's ascent-to-descent span is centred vertically in the
        // view.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < figures; i++) {
            float left = getPaddingLeft() + i * (cellWidth + cellMargin);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, left + cellWidth / 2f, baseline, textPaint);
            }
            // The cell at index text.length() is the next one to fill; when all figures are
            // entered no cell matches, so every line uses the normal colour.
            linePaint.setColor(i == text.length() ? bottomSelectedColor : bottomNormalColor);
            canvas.drawRect(left, getHeight() - lineHeight, left + cellWidth, getHeight(), linePaint);
        }
    }
}
