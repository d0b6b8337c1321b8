package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK (see VivoUnionSDK): only what the vivo channel calls.
 */
public interface VivoAccountCallback {
    void onVivoAccountLogin(String msg, String openId, String authToken);

    void onVivoAccountLogout(int loginOut);

    void onVivoAccountLoginCancel();
}
