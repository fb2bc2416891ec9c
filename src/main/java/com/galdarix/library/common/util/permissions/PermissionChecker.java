/*
 * Lazily created singleton that reports which of the requested permissions the calling process or
 * this app lacks, in a PermissionResult.
 */
package com.galdarix.library.common.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * 运行时权限检查
 */
public class PermissionChecker {

    private static class Holder {
        private static PermissionChecker INSTANCE = new PermissionChecker();
    }

    public static PermissionChecker getInstance() {
        return Holder.INSTANCE;
    }

    private PermissionChecker() {
    }

    /**
     * 检查权限，granted 仅在全部授予时为 true，permissions/reasons 列出未授予的权限
     */
    public PermissionResult check(Context context, String[] permissions) {
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            // checkCallingOrSelfPermission also covers a caller across IPC, not only this process.
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        PermissionResult result = new PermissionResult();
        // An empty input array gives granted=true and empty arrays.
        result.granted = denied.isEmpty();
        result.permissions = denied.toArray(new String[denied.size()]);
        result.reasons = new String[denied.size()];
        // reasons lines up with permissions by index. For example, one denied permission X gives
        // permissions [X] and reasons ["X not granted"].
        for (int i = 0; i < denied.size(); i++) {
            result.reasons[i] = denied.get(i) + " not granted";
        }
        return result;
    }
}
