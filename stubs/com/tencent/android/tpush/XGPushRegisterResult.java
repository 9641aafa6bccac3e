package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's XGPushRegisterResult: the token this device registered with.
 */
public class XGPushRegisterResult {

    private String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "token:" + token;
    }
}
