/*
 * A plain ListView subclass that only forwards the XML constructor, so layouts can name it.
 */
package com.galdarix.TABcleanrobot.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 预约列表：每行是一个 SliderView，行尾带删除区
 */
public class SilderListView extends ListView {

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
