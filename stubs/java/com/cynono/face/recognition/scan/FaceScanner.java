package com.cynono.face.recognition.scan;

import com.cynono.face.recognition.network.ICallback;

/**
 * Stand-in for the face-scan device (the camera scan that the real-name flow needs). It does not
 * scan: for a certify id it answers a verify token made from that id, and fails without one.
 */
public class FaceScanner {

    public static void scan(String certifyId, ICallback<String> callback) {
        if (certifyId == null || certifyId.isEmpty()) {
            callback.onFail("no certify id");
        } else {
            callback.onSuccess("verify-" + certifyId);
        }
    }
}
