/*
 * Draws two strings on one button line: the left one at the left padding, the right one ending at
 * the right padding, both on the same vertically centred baseline in the current text colour.
 * setTexts stores them, with null as empty, and redraws.
 */
package com.mitario.duanjumodule.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The episode button: one text at the left (the episode and total) and one at the right (the
 * selector hint), both in the button's text colour.
 */
public class SJCustomButton extends Button {
    private String mLeftText = "";
    private String mRightText = "";
    /**
     * Separate paint so the right text can have its own size without changing the button's own
     * text size.
     */
    private final Paint mRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SJCustomButton(Context context) {
        super(context);
    }

    public SJCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets both texts; a right text size of 0 or less keeps the current one (pixels). */
    public void setTexts(String leftText, String rightText, int rightTextSize) {
        mLeftText = leftText == null ? "" : leftText;
        mRightText = rightText == null ? "" : rightText;
        if (rightTextSize > 0) {
            mRightPaint.setTextSize(rightTextSize);
        }
        // Both texts joined, so screen readers hear what is drawn.
        setContentDescription(mLeftText + " " + mRightText);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The button's own paint; its colour is set again on each draw so state colour changes
        // show.
        Paint left = getPaint();
        left.setColor(getCurrentTextColor());
        if (mRightPaint.getTextSize() <= 0) {
            mRightPaint.setTextSize(left.getTextSize());
        }
        mRightPaint.setColor(getCurrentTextColor());
        // ascent is negative, so this centres the text box: height 100, ascent -30 and descent 8
        // give baseline 61, with the text from 31 to 69 around the middle, 50.
        float baseline = (getHeight() - left.descent() - left.ascent()) / 2;
        canvas.drawText(mLeftText, getPaddingLeft(), baseline, left);
        float rightWidth = mRightPaint.measureText(mRightText);
        // x is chosen so the right text ends exactly at the right padding edge.
        canvas.drawText(mRightText, getWidth() - getPaddingRight() - rightWidth, baseline, mRightPaint);
    }
}
