package com.custom.keyboard;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, from the size set in its layout, until its text fits its
 * width.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Smallest size the text shrinks to. Text still wider than its row at this size stays at this
     * size and runs past the edge.
     */
    private static final float MIN_TEXT_SIZE_PX = 8;

    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size set in the layout, read once. Every fit starts again from it, so text that gets
        // shorter grows back.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int width) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first layout (and while the constructor runs) there is no width to fit.
        if (availableWidth <= 0) {
            return;
        }
        // Measures with a copy, so trying sizes doesn't change the size the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        String text = getText().toString();
        // Shrinks one pixel at a time. For example, 24px down to 8px takes at most 16
        // measurements.
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(text) > availableWidth) {
            size--;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
