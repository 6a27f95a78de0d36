// Stand-in for the Tencent player SDK (native renderer, not served).
package com.tencent.rtmp;

import java.util.Map;

public class TXVodPlayConfig {
    private Map<String, String> headers;

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
