// Stand-in for the ShareSDK account store of a Platform: no sign-in succeeds here, so it holds no user.
package cn.sharesdk.framework;

public class PlatformDb {
    String userName;
    String userIcon;
    String userId;

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserId() {
        return userId;
    }
}
