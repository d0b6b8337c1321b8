package com.cynono.face.recognition.network;

/**
 * 接口回调
 * @param <T> 成功时返回的数据类型
 */
public interface ICallback<T> {
    void onSuccess(T data);

    void onFail(String errMsg);
}
