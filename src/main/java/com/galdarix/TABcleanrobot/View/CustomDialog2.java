/*
 * Adds nothing to CustomDialog.Builder; it builds the same CustomDialog through the same calls.
 */
package com.galdarix.TABcleanrobot.View;

import android.content.Context;

/**
 * 只有一个按钮的进度对话框（布局 dialog_custom），由 CustomDialog 的构建器生成
 */
public class CustomDialog2 {

    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
