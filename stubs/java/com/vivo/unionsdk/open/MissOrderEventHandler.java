package com.vivo.unionsdk.open;

import java.util.List;

/**
 * Stand-in for the vivo union SDK (see VivoUnionSDK): only what the vivo channel calls.
 */
public interface MissOrderEventHandler {
    void process(List orderResultInfos);
}
