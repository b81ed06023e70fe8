// Stand-in for the ad-tracking SDK's event helpers: each event is logged and kept in
// GDTAction.actions.
package com.qq.gdt.action;

public class ActionUtils {

    public static void onLogin(String method, boolean success) {
        GDTAction.record("LOGIN " + method + " " + success);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.record("CREATE_ROLE " + roleName);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.record("UPDATE_LEVEL " + level);
    }
}
