/*
 * A FrameLayout that holds exactly one content view, filling the width and sized to the content's
 * height.
 */
package com.galdarix.TABcleanrobot.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 列表中的一行：承载行内容（内容布局里带删除区 holder）
 */
public class SliderView extends FrameLayout {

    public SliderView(Context context) {
        super(context);
    }

    public void setContentView(View content) {
        // Clears earlier children first, so calling this again replaces the row content instead of
        // stacking it.
        removeAllViews();
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
