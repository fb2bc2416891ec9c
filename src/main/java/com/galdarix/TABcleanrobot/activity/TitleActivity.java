/*
 * Base screen that puts a shared title bar above each subclass's content. onCreate sets the title
 * layout and caches its views. The overridden setContentView then inflates the subclass layout
 * into the body frame instead of replacing the whole window. Subclasses must call super.onCreate
 * before setContentView and before any title helper, because those use the views cached by
 * findView.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.TABcleanrobot.R;

public class TitleActivity extends Activity {

    /**
     * Views cached by findView; they stay null until onCreate has run.
     */
    private RelativeLayout mTitleLayout;
    private FrameLayout mBody;
    private ImageView mLeftBtn;
    private ImageButton mRightBtn;
    private TextView mTitle,mRightTV;
    private RelativeLayout leftLL,backgroundRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the base method directly, because the override below would inflate into mBody,
        // which does not exist yet.
        super.setContentView(R.layout.activity_title);
        findView();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Attaches the subclass layout as a child of the body frame, so the title bar stays above
        // it.
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }
    public void hideTitle(){
    	mTitleLayout.setVisibility(View.GONE);
    }
    private void findView() {
        mBody = (FrameLayout) findViewById(R.id.body);
        mLeftBtn = (ImageView) findViewById(R.id.title_left);
        mRightBtn = (ImageButton) findViewById(R.id.title_right);
        mRightTV = (TextView) findViewById(R.id.title_right_tv);

        mTitle = (TextView) findViewById(R.id.title);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mTitleLayout.setBackgroundColor(Color.WHITE);
        leftLL = (RelativeLayout) findViewById(R.id.ll_left);
        backgroundRL = (RelativeLayout) findViewById(R.id.title_background);
    }

    /**
     * 设置标题contentLayout类背景
     */
    public void setbackground(int id) {
        backgroundRL.setBackgroundResource(id);
    }

    /**
     * Shows the left icon with a click listener that does nothing.
     */
    public void showBackBtn() {
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 显示返回按钮，点击后关闭传入的activity
     *
     * @param activity
     */
    public void showBackBtn2(final Activity activity) {
        mLeftBtn.setImageResource(R.drawable.back);
        mLeftBtn.setVisibility(View.VISIBLE);
        // Both the wider left area and the icon finish the given activity, so a tap anywhere in
        // that area goes back.
        leftLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void showAddBtn(View.OnClickListener onClick) {
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setOnClickListener(onClick);
    }

    public void setLeftBtn(int resId, View.OnClickListener onClick) {
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setImageResource(resId);
        mLeftBtn.setOnClickListener(onClick);
        leftLL.setOnClickListener(onClick);
    }

    public void setRightBtn(int resId, View.OnClickListener onClick) {
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setImageResource(resId);
        mRightBtn.setOnClickListener(onClick);
    }

    /**
     * 隐藏右侧btn，显示文字
     *
     * @param content
     * @param onClick
     */
    public void setRightTV(String content, View.OnClickListener onClick) {
        // The image button and the text take the same right slot; this hides the button and shows
        // the text.
        mRightBtn.setVisibility(View.GONE);
        mRightTV.setVisibility(View.VISIBLE);
        mRightTV.setText(content);
        mRightTV.setOnClickListener(onClick);
    }

    public void hideRightBtn() {
        mRightBtn.setVisibility(View.GONE);
    }

    public void setTitlt(String text) {
        mTitle.setText(text);
    }

    public void setTitlt(int textID) {
        mTitle.setText(getResources().getString(textID));
    }

    /**
     * Builds the intent from the given context but starts it from this activity.
     */
    public void toActivity(Context context, Class T) {
        Intent intent = new Intent();
        intent.setClass(context, T);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
