/*
 * Stand-in for the Hyphenate chat SDK (not served on Maven Central): conversations and messages
 * of the users of this process, in memory.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    /** Conversations by owner, then by the other user. */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();

    public synchronized void loadAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        if (user != null && !conversations.containsKey(user)) {
            conversations.put(user, new HashMap<String, EMConversation>());
        }
    }

    private synchronized EMConversation conversation(String owner, String other) {
        Map<String, EMConversation> own = conversations.get(owner);
        if (own == null) {
            own = new HashMap<>();
            conversations.put(owner, own);
        }
        EMConversation conversation = own.get(other);
        if (conversation == null) {
            conversation = new EMConversation();
            own.put(other, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversation with another user. */
    public EMConversation getConversation(String username) {
        return conversation(EMClient.getInstance().getCurrentUser(), username);
    }

    /** Delivers a message to both sides' conversations; refused when nobody is signed in. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        if (message.getFrom() == null) {
            callback.onError(201, "not logged in");
            return;
        }
        conversation(message.getFrom(), message.getTo()).add(message);
        conversation(message.getTo(), message.getFrom()).add(message);
        callback.onSuccess();
    }
}
