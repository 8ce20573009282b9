/*
 * Callback contract for a network request: start, success with the response text, failure with a
 * message, and cancel.
 */
package com.nordarel.quicklyask_doctor.inter;

public interface INetworkCallBack {
    void onStartWork();
    void onSuccess(String response);
    void onFailure(String msg);
    void onCancel();
}
