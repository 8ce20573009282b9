// Stand-in for the RongIM SDK: a group's id and name, as the app's GroupInfoProvider returns them
// (the avatar is not kept: nothing shows it).
package io.rong.imlib.model;

import android.net.Uri;

public class Group {
    private final String id;
    private final String name;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
