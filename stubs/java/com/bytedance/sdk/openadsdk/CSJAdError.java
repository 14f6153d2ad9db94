/*
 * Stand-in for the CSJ splash ad SDK (com.bytedance.sdk.openadsdk); ad services are not rebuilt.
 */
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final String msg;

    public CSJAdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
