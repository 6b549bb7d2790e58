/*
 * Callback that receives a result code, a message and typed data.
 */
package com.baidu.game.unisdk;

public interface IResponse<T> {
    void onResponse(int code, String msg, T data);
}
