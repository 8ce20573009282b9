/*
 * One post in a category list: id, title, answer count text, author name, time text, picture
 * entries and is_video as a string. ZhengXingData extends this class, so any field added here also
 * appears in community list items.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

public class SingleZhengXingBodyData {
    private String _id;
    private String title;
    private String answer_num;
    private String user_name;
    private String time;
    private ArrayList<ZhengXingPictureInfo> pic;
    private String is_video;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswer_num() {
        return answer_num;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTime() {
        return time;
    }

    public ArrayList<ZhengXingPictureInfo> getPic() {
        return pic;
    }

    public String getIs_video() {
        return is_video;
    }
}
