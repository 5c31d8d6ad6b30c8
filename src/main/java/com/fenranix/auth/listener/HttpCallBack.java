package com.fenranix.auth.listener;

/**
 * data is the parsed reply; each receiver casts it to the type of its call.
 */
public interface HttpCallBack {
    void onSuccess(Object data);

    void onFail(String errorCode, String errorMsg);
}
