package prj.iyinghun.unity.sdk.iapi;

/**
 * The role and event reports that Unity makes.
 */
public interface BnUploadAction {
    void onUploadCreateRole(String roleInfoJson);

    void onLoginRoleInfo(String roleInfoJson);

    void onUpdateRoleInfo(String roleInfoJson);

    void onReportTaskEvent(String roleInfoJson, String taskName);

    void onBuyItem(String roleInfoJson, String buyItemInfoJson);
}
