// Stand-in for the Qiyu customer-service SDK (a chat server, not served).
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String authToken;
    public String data;
}
