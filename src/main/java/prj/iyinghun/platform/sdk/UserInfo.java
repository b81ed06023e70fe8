package prj.iyinghun.platform.sdk;

/**
 * The logged-in user: the platform uid set from the game server's token, the channel's uid and
 * session, and whether the channel verified the user's real name.
 */
public class UserInfo {
    private static final UserInfo instance = new UserInfo();
    private String uid = "";
    private String cUid = "";
    private String sessionID = "";
    private final RealNameInfo channelRealNameInfo = new RealNameInfo();

    public static class RealNameInfo {
        private boolean realName = false;

        public boolean isRealName() {
            return realName;
        }

        public void setRealName(boolean realName) {
            this.realName = realName;
        }
    }

    public static UserInfo getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** The platform's id of the user, the same as getUid. */
    public String getBnUid() {
        return uid;
    }

    public String getcUid() {
        return cUid;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public RealNameInfo getChannelRealNameInfo() {
        return channelRealNameInfo;
    }

    public void Logout() {
        uid = "";
        cUid = "";
        sessionID = "";
        channelRealNameInfo.setRealName(false);
    }
}
