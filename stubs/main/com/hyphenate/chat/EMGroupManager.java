/*
 * Stand-in for the Hyphenate chat SDK (not served on Maven Central): groups; this app uses none,
 * so loading them finds the signed-in user's empty list.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private final List<String> groups = new ArrayList<>();

    public synchronized List<String> loadAllGroups() {
        return new ArrayList<>(groups);
    }
}
