/*
 * A chat screen for one conversation with a single peer: the "userId" extra if given, otherwise
 * the fixed help-desk id. Send posts a text message through the chat SDK; on success the input is
 * cleared and the whole conversation is redrawn into one TextView, and on error a toast shows the
 * SDK's message. The history is read only when the chat client reports a login from before.
 */
package com.galdarix.TABcleanrobot.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.TABcleanrobot.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * 嗒嗒家园：与客服（或 userId 指定的用户）聊天
 */
public class TaTaHomeActivity extends TitleActivity {

    /**
     * The conversation id used when the caller passes no "userId" extra.
     */
    private static final String HELP_DESK = "helpdesk.demo.01";

    private String userId;
    private TextView messagesTV;
    private EditText messageET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tatahome);
        setTitlt("嗒嗒家园");
        showBackBtn2(this);
        // Every send and history read below uses this id as the peer.
        userId = getIntent().getStringExtra("userId");
        if (userId == null) {
            userId = HELP_DESK;
        }
        messagesTV = (TextView) findViewById(R.id.tatahome_tv_messages);
        messageET = (EditText) findViewById(R.id.tatahome_et_message);
        findViewById(R.id.tatahome_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(messageET.getText().toString());
            }
        });
        showMessages();
    }

    private void send(String text) {
        // Blank or all-whitespace input is dropped without sending; non-blank text is sent with
        // its spaces kept.
        if (text.trim().isEmpty()) {
            return;
        }
        // The callbacks come from the chat SDK, which may deliver them off the main thread.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, userId), new EMCallBack() {
            @Override
            public void onSuccess() {
                // The input is cleared only on success, so a failed send keeps the text for
                // another try.
                messageET.setText("");
                showMessages();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String error) {
                Toast.makeText(getApplicationContext(), "发送失败：" + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showMessages() {
        StringBuilder text = new StringBuilder();
        // Without an earlier login the history is skipped and the view is cleared to empty.
        if (EMClient.getInstance().isLoggedInBefore()) {
            for (EMMessage message : EMClient.getInstance().chatManager().getConversation(userId).getAllMessages()) {
                text.append(message.getFrom()).append("：").append(message.getText()).append('\n');
            }
        }
        messagesTV.setText(text);
    }
}
