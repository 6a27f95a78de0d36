// Stand-in for the Qiyu customer-service SDK (a chat server, not served).
package com.qiyukf.unicorn.api;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
