/*
 * Response to a new post; the nested static Data is read as getData().get_id().
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 发帖接口的返回, data里是新帖子的id
 */
public class Post {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String _id;

        public String get_id() {
            return _id;
        }
    }
}
