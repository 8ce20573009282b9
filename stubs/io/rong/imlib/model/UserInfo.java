// Stand-in for the RongIM SDK: a user's id and name, as the app's UserInfoProvider returns them
// (the avatar is not kept: nothing shows it).
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String userId;
    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
