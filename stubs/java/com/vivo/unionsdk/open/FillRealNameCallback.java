package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK (see VivoUnionSDK): only what the vivo channel calls.
 */
public interface FillRealNameCallback {
    void onRealNameStatus(int authenticateStatus);
}
