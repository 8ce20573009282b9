// Stand-in for xUtils 3 (org.xutils): RequestParams, the URL and body fields of an x.http() POST.
package org.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    final String uri;
    final Map<String, String> bodyParams = new LinkedHashMap<>();
    final Map<String, File> fileParams = new LinkedHashMap<>();
    boolean multipart;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    /** 有文件时总是 multipart */
    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File value) {
        fileParams.put(name, value);
    }
}
