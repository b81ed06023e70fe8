// Stand-in for the ad-tracking SDK: it logs each action and keeps it in `actions`.
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GDTAction {
    public static final List<String> actions = new ArrayList<>();

    public static void init(Context context, String userActionSetId, String appSecretKey, String channelId) {
        record("init " + userActionSetId + " " + channelId);
    }

    public static void setUserUniqueId(String uid) {
        record("uid " + uid);
    }

    public static void logAction(String actionType) {
        record(actionType);
    }

    public static void logAction(String actionType, JSONObject params) {
        record(actionType + " " + params);
    }

    /**
     * Nothing is sent: the ad-tracking SDK reports actions to its server, while this stub only
     * keeps them.
     */
    static void record(String action) {
        System.out.println("[GDTAction] " + action);
        actions.add(action);
    }
}
