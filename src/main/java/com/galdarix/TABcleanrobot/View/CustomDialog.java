/*
 * Builds a dialog from any layout, filling only the views that layout contains. The Builder
 * collects a title, an initial input text and two button labels with listeners. create inflates
 * the layout, looks up the title, input and button ids, and wires each view it finds. After
 * create, getName reads the live input box instead of the stored text.
 */
package com.galdarix.TABcleanrobot.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.TABcleanrobot.R;

/**
 * 自定义对话框：标题、输入框与两个按钮，布局中有哪些控件就设置哪些
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder so calls can be chained before create.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private String name;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * Assigned by create; it holds the input view of the last dialog built, or null if that
         * layout has none.
         */
        private EditText nameEdit;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        /** 输入框的初始内容 */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /** 输入框当前的内容 */
        public String getName() {
            // Before create, or when the layout has no input box, this returns the text given to
            // setName; afterwards it returns what the user typed.
            return nameEdit == null ? name : nameEdit.getText().toString();
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(text);
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            // Resolves the resource id to text here, then shares the CharSequence overload.
            return setPositiveButton(context.getText(text), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * The layout id is passed here and not to the builder, so one builder can build dialogs
         * from different layouts.
         */
        public CustomDialog create(int layout) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(layout);
            TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
            if (titleView != null && title != null) {
                titleView.setText(title);
            }
            // A layout without dialog_edit leaves nameEdit null, and getName falls back to the
            // stored name.
            nameEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
            if (nameEdit != null) {
                nameEdit.setText(name);
            }
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        /**
         * A button the layout lacks is ignored; a button with no label set is hidden; otherwise it
         * shows the label and closes the dialog on click.
         */
        private void bind(final CustomDialog dialog, Button button, CharSequence text,
                final DialogInterface.OnClickListener listener, final int which) {
            if (button == null) {
                return;
            }
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // The dialog closes after the listener returns, whether or not a listener was
                    // given, so listeners can still read getName.
                    dialog.dismiss();
                }
            });
        }
    }
}
