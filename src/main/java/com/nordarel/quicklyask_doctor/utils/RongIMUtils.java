/*
 * Collects a user's id, display name and portrait URI into a KJFrame string parameter set,
 * alongside a KJHttp client.
 */
package com.nordarel.quicklyask_doctor.utils;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;

public class RongIMUtils {

    /**
     * Arguments map one-to-one onto the userId, name and portraitUri parameters.
     */
    public static void getInitToken(String uid, String name, String img) {

        KJHttp kjh = new KJHttp();


        KJStringParams params = new KJStringParams();



        params.put("userId", uid);


        params.put("name", name);


        params.put("portraitUri", img);

    }

}
