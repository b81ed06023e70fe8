/*
 * Lists Android runtime permissions and filters the app's manifest requests down to them.
 * getRunPermissions fills a static list once and hands back that same shared list on later calls.
 * getAllPermissions uses it to pick, in manifest order, the declared permissions that appear in
 * it. Below API 23 all three methods return empty lists, since every entry is added only behind a
 * Build.VERSION_CODES.M check.
 */
package prj.iyinghun.unity.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class BnPermissionManager {

    /**
     * Filled lazily by getRunPermissions. Callers receive this list itself, not a copy, so any
     * change they make shows up in every later call.
     */
    private static List<String> runPermissions = new ArrayList<String>();

    /**
     * Builds a new list on each call: nine permission group names on API 23 and above, and none
     * below it.
     */
    public static List<String> getAllGroup(){
        List<String> permissionGroups = new ArrayList<String>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            permissionGroups.add("android.permission-group.CALENDAR");
            permissionGroups.add("android.permission-group.CAMERA");
            permissionGroups.add("android.permission-group.CONTACTS");
            permissionGroups.add("android.permission-group.LOCATION");
            permissionGroups.add("android.permission-group.MICROPHONE");
            permissionGroups.add("android.permission-group.PHONE");
            permissionGroups.add("android.permission-group.SENSORS");
            permissionGroups.add("android.permission-group.SMS");
            permissionGroups.add("android.permission-group.STORAGE");
        }
        return permissionGroups;
    }

    public static List<String> getRunPermissions(){
        // A non-empty list means the entries were already added, so they are added only once.
        // Below API 23 the list stays empty, so this check fails on every call and nothing is ever
        // added.
        if(runPermissions!=null&&runPermissions.size()>0){
            return runPermissions;
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Adds 23 permission names, one blank-line block per permission group.
                runPermissions.add("android.permission.READ_CALENDAR");
                runPermissions.add("android.permission.WRITE_CALENDAR");

                runPermissions.add("android.permission.CAMERA");

                runPermissions.add("android.permission.READ_CONTACTS");
                runPermissions.add("android.permission.WRITE_CONTACTS");
                runPermissions.add("android.permission.GET_ACCOUNTS");

                runPermissions.add("android.permission.RECORD_AUDIO");

                runPermissions.add("android.permission.READ_PHONE_STATE");
                runPermissions.add("android.permission.CALL_PHONE");
                runPermissions.add("android.permission.READ_CALL_LOG");
                runPermissions.add("android.permission.WRITE_CALL_LOG");
                runPermissions.add("com.android.voicemail.permission.ADD_VOICEMAIL");
                runPermissions.add("android.permission.USE_SIP");
                runPermissions.add("android.permission.PROCESS_OUTGOING_CALLS");

                runPermissions.add("android.permission.BODY_SENSORS");

                runPermissions.add("android.permission.SEND_SMS");
                runPermissions.add("android.permission.RECEIVE_SMS");
                runPermissions.add("android.permission.READ_SMS");
                runPermissions.add("android.permission.RECEIVE_WAP_PUSH");
                runPermissions.add("android.permission.RECEIVE_MMS");
                runPermissions.add("android.permission.READ_CELL_BROADCASTS");

                runPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
                runPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
        return runPermissions;
    }

    public static List<String> getAllPermissions(Context context){
        List<String> allPermissions = new ArrayList<String>();
        try {
            // The GET_PERMISSIONS flag makes requestedPermissions hold the manifest's
            // uses-permission entries.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            List<String> runPermissions = getRunPermissions();
            // If the manifest declares no permissions, requestedPermissions is null and reading
            // its length throws. The catch below then returns an empty list.
            for(int i = 0 ; i < permissions.length; i++) {
                if(runPermissions.contains(permissions[i])){
                    allPermissions.add(permissions[i]);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return allPermissions;
    }
}
