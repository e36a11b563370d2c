// Stand-in for the QQ Connect SDK (the QQ app cannot be had): why a QQ action failed.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
