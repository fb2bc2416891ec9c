/*
 * Shows the given mode names, one per row, with the platform's one-line list item layout.
 */
package com.galdarix.TABcleanrobot.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 清扫模式列表
 */
public class ModeAdapter extends ArrayAdapter<String> {

    public ModeAdapter(Context context, String[] modes) {
        super(context, android.R.layout.simple_list_item_1, modes);
    }
}
