// Stand-in for the QQ Connect SDK (the QQ app cannot be had): told how a QQ action ended.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
