/*
 * An EditText that shows a clear icon as its right compound drawable. A tap released over that
 * icon empties the text and consumes the event; every other touch reaches normal EditText
 * handling.
 */
package com.galdarix.TABcleanrobot.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galdarix.TABcleanrobot.R;

/**
 * 带一键清除图标的输入框：图标显示时点击它清空内容。图标由使用者按焦点显示或隐藏。
 */
public class OneKeyClearEditText extends EditText {

    private final Drawable clearDrawable;

    public OneKeyClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-argument getDrawable needs API 21 or later; bounds are set by hand because
        // setCompoundDrawables does not size drawables.
        clearDrawable = getResources().getDrawable(R.drawable.clear, null);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearDrawableVisible(false);
    }

    public void setClearDrawableVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one, slot 2.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap counts only on release, only while the icon shows, and only to the right of
        // width minus total right padding; e.g. width 600 and total right padding 80 clear on x
        // above 520.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
