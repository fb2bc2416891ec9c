/*
 * Stand-in for the Hyphenate chat SDK (not served on Maven Central): accounts, sign-in and
 * sign-out of the chat service, in memory for this process.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {

    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;
    public static final int USER_AUTHENTICATION_FAILED = 202;

    private static final EMClient INSTANCE = new EMClient();

    private final Map<String, String> accounts = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser;
    private volatile Context context;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Starts the chat client; the other calls are refused before it. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private void checkInit() throws HyphenateException {
        if (context == null) {
            throw new HyphenateException(1, "chat client not initialized");
        }
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        checkInit();
        if (accounts.containsKey(username)) {
            throw new HyphenateException(USER_ALREADY_EXIST, "user already exist");
        }
        accounts.put(username, password);
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Answers from the in-memory accounts and calls back before returning, unlike the SDK, which
     * contacts its server asynchronously.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (context == null) {
            callback.onError(1, "chat client not initialized");
            return;
        }
        String known;
        synchronized (this) {
            known = accounts.get(username);
            if (known != null && known.equals(password)) {
                currentUser = username;
            }
        }
        if (known == null) {
            callback.onError(USER_NOT_FOUND, "user not found");
        } else if (!known.equals(password)) {
            callback.onError(USER_AUTHENTICATION_FAILED, "invalid password");
        } else {
            callback.onSuccess();
        }
    }

    /**
     * unbindToken is ignored and success is reported at once, without the server call the SDK
     * makes.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        callback.onSuccess();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
