/*
 * Immutable answer to the final verification request: whether it passed, and the message
 * RecognitionMainActivity shows in either case; a pass also closes that screen.
 */
package com.cynono.face.recognition.network;

/**
 * 人脸识别最终验证结果，由接入方根据服务端返回构建
 */
public class RecognitionResult {
    /**
     * 人脸与身份信息是否一致
     */
    private final boolean passed;
    /**
     * 展示给用户的提示
     */
    private final String message;

    public RecognitionResult(boolean passed, String message) {
        this.passed = passed;
        this.message = message;
    }

    public boolean isPassed() {
        return passed;
    }

    public String getMessage() {
        return message;
    }
}
