// Stand-in for the QQ open SDK's IUiListener (the QQ SDK is not served here; see README).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
