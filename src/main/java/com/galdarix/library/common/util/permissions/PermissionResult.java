/*
 * Result of PermissionChecker.check; granted is set when nothing was denied.
 */
package com.galdarix.library.common.util.permissions;

/**
 * 权限检查结果：未授予的权限及其原因
 */
public class PermissionResult {
    public boolean granted;
    public String[] permissions;
    public String[] reasons;
}
