/*
 * A SecurityException carrying two permission-name arrays. Neither constructor fills them, so they
 * stay null unless same-package code or a subclass assigns the protected fields.
 */
package com.galdarix.uhome.usdk.api;

public class uSDKSecurityException extends SecurityException {
    protected String[] notGratendPermissions;
    protected String[] failedGratendPermissions;

    public uSDKSecurityException() {
        super();
    }

    public uSDKSecurityException(String message) {
        super(message);
    }

    public String[] getNotGratendPermissions() {
        return notGratendPermissions;
    }

    public String[] getFailedGratendPermissions() {
        return failedGratendPermissions;
    }
}
