/*
 * Stand-in for the QQ open SDK's result listener (com.tencent.tauth.IUiListener), which no registry
 * serves: a share ends in exactly one of these three calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
